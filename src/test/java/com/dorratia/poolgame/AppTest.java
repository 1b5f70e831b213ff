/*
 * Base class for the app's Robolectric tests. Before each test it starts a ClubServer through
 * startAsProxy and stops it afterwards, and on request it can send all HTTP traffic to a local
 * socket that breaks every answer. The static helpers drive the real screens the way a user would:
 * startApp waits for the boards, typeNumber and login go from MainActivity through VerifyOtp to
 * PoolActivity, and next follows each started intent by building the target activity. Waiting
 * works by idling the main looper in a loop, because Volley does its network work on its own
 * threads and delivers results through that looper.
 */
package com.dorratia.poolgame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubs.ClubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

// The stand-in club server for each test, and the waiting for the app's answers
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The tests expect this member to come back with user id 1 and 120 points.
     */
    static final String MEMBER = "9876543210"; // Ravi Kumar, 120 points, seeded in stubs/club.json
    ClubServer club;
    /**
     * Set by cutAnswers, null until a test calls it, and closed in stopClub.
     */
    ServerSocket cut;

    @Before
    public void startClub() throws Exception {
        // A new server is started for each test and stopped in stopClub.
        club = ClubServer.startAsProxy();
    }

    @After
    public void stopClub() throws IOException {
        club.stop();
        // Closing the socket makes accept throw in the cutAnswers thread, which then returns.
        if (cut != null) {
            cut.close();
        }
    }

    // from now on every answer breaks off one byte into its body, as when the network fails mid-answer
    void cutAnswers() throws IOException {
        // Port 0 takes any free port, and binding to loopback keeps the socket local.
        cut = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Pointing http.proxyPort at this socket sends later HTTP calls here instead of to the
        // club server.
        System.setProperty("http.proxyPort", String.valueOf(cut.getLocalPort()));
        new Thread(() -> {
            // Calls are served one at a time until accept fails.
            while (true) {
                try (Socket call = cut.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(call.getInputStream()));
                    // Reads and drops the request headers up to the blank line; any request body
                    // is never read.
                    for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                    }
                    // Announces a chunk longer than the one byte it sends, and the socket closes
                    // after it, so the client gets a broken answer rather than a refused
                    // connection.
                    call.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n10\r\n{".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    // Any I/O error, including the close in stopClub, ends the thread.
                    return;
                }
            }
        }).start();
    }

    // idles the main looper, where Volley delivers, until the condition holds
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of about 10 ms give the 10 seconds named in the failure; the condition is
        // checked after each idle, so deliveries posted to the looper run first.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The sleep gives Volley's threads time to finish a network call between idles.
            Thread.sleep(10);
        }
        fail("the app did not get there in 10 seconds");
    }

    // the screen that an activity started, opened as the system would
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // Waiting is needed because a screen may start the next one only after a server answer.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so a second call does not see the
        // same start again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test if the screen started is not of the expected class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume with the same intent, as the system would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static MainActivity startApp() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns only after the boards are in Cache, so later steps do not race the GetGames
        // call.
        waitFor(() -> !((Cache) main.getApplication()).getGames().isEmpty());
        return main;
    }

    // the login screen with a number typed and sent
    static VerifyOtp typeNumber(String mobileNumber) throws InterruptedException {
        MainActivity main = startApp();
        main.findViewById(R.id.loginButton).performClick();
        VerifyOtp verify = next(main, VerifyOtp.class);
        ((TextView) verify.findViewById(R.id.mobilenumberlogin)).setText(mobileNumber);
        // The click sends the number; what follows depends on the server's answer.
        verify.findViewById(R.id.loginmobile).performClick();
        return verify;
    }

    static PoolActivity login(String mobileNumber) throws InterruptedException {
        // Waits until VerifyOtp opens PoolActivity, which happens after a member's login answer.
        return next(typeNumber(mobileNumber), PoolActivity.class);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static MenuItem drawerItem(Activity activity, int id) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    static String dialogText(int id) {
        // Reads from the most recent dialog only.
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        // The latest dialog of any kind, or null when none has been shown.
        return ShadowDialog.getLatestDialog();
    }
}
