// Starts the app as its users run it here: the stand-in club server on a free local port as the JVM's
// HTTP proxy, then the launcher MainActivity under Robolectric; prints what the screen shows.
// Run by stubs/start; it is no test, and `mvn test` leaves it out.
package stubs;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorratia.poolgame.Cache;
import com.dorratia.poolgame.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ClubServer club = ClubServer.startAsProxy();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Cache cache = (Cache) activity.getApplication();
        for (int i = 0; i < 500 && cache.getGames().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("MainActivity is open; pool boards loaded from the club server: " + cache.getGames().size());
        print(activity.getWindow().getDecorView());
        club.stop();
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
