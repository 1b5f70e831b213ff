/*
 * Tests the drawer and the screens it leads to from a logged-in dashboard. It covers opening and
 * closing, moving between dashboard, other games and profile, and logout clearing every stored
 * detail except the picture path. It also covers the back button, a picked profile picture
 * reaching the dashboard, points read again on resume, and the version check dialog. Each test
 * logs in against the live ClubServer through AppTest's helpers.
 */
package com.dorratia.poolgame;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTest {

    // lets the drawer's slide run to its end: nothing draws here, so its scroll is computed by hand
    static boolean drawerOpen(Activity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // 50 steps of 20 ms cover one second of sliding; after each step computeScroll moves the
        // drawer by hand, and isDrawerOpen is read only at the end.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(Gravity.START);
    }

    @Test
    public void drawerOpensClosesAndNavigates() throws Exception {
        PoolActivity pool = login(MEMBER);
        // The menu button toggles the drawer: the first press opens it and the second closes it.
        pool.findViewById(R.id.navmenubutton).performClick();
        assertTrue(drawerOpen(pool));
        pool.findViewById(R.id.navmenubutton).performClick();
        assertFalse(drawerOpen(pool));

        // The listener is called directly with the drawer's menu item, so no drawer animation is
        // involved.
        pool.onNavigationItemSelected(drawerItem(pool, R.id.nav_othergame));
        OtherGamesActivity other = next(pool, OtherGamesActivity.class);
        other.onNavigationItemSelected(drawerItem(other, R.id.nav_updateprofile));
        next(other, UpdateProfileActivity.class);
        // From the other games screen, the home item must lead back to PoolActivity.
        other.onNavigationItemSelected(drawerItem(other, R.id.nav_home));
        next(other, PoolActivity.class);
    }

    @Test
    public void menuCardIsShown() throws Exception {
        PoolActivity pool = login(MEMBER);
        // On the dashboard this item opens the menu card, while the test above sees the same item
        // open the profile screen from the other games screen.
        pool.onNavigationItemSelected(drawerItem(pool, R.id.nav_updateprofile));
        MenuDisplay menu = next(pool, MenuDisplay.class);
        // The card is the first child of the content view and is identified by the resource id of
        // its drawable.
        ImageView card = (ImageView) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.menu_card, shadowOf(card.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void logoutKeepsOnlyThePicturePath() throws Exception {
        // Stored before login so the path is already there; logout must keep it.
        RuntimeEnvironment.getApplication().getSharedPreferences("myloginapp", Context.MODE_PRIVATE).edit().putString("localimgurl", "/pictures/me.png").commit();
        PoolActivity pool = login(MEMBER);
        pool.onNavigationItemSelected(drawerItem(pool, R.id.nav_logout));
        // Confirms the logout question.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the confirmation run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = pool.getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        assertEquals("/pictures/me.png", prefs.getString("localimgurl", null));
        // Exactly one entry left shows that every login key was removed.
        assertEquals(1, prefs.getAll().size());
        assertEquals("You have successfully been logged out", ShadowToast.getTextOfLatestToast());
        // Logout finishes the dashboard and starts the launcher.
        assertTrue(pool.isFinishing());
        next(pool, MainActivity.class);
    }

    @Test
    public void backClosesTheDrawerOrAsksToExit() throws Exception {
        PoolActivity pool = login(MEMBER);
        pool.findViewById(R.id.navmenubutton).performClick();
        assertTrue(drawerOpen(pool));
        // The first back press closes an open drawer and asks nothing.
        pool.onBackPressed();
        assertFalse(drawerOpen(pool));
        assertNull(ShadowDialog.getLatestDialog()); // no question yet

        // With the drawer closed, back asks before leaving; no keeps the screen open and ok
        // finishes it.
        pool.onBackPressed();
        assertEquals("Are you sure you want to exit?", dialogText(R.id.okmessageText));
        dialog().findViewById(R.id.noclick).performClick();
        assertFalse(pool.isFinishing());
        // Each back press shows a new dialog, so dialog() returns the fresh one.
        pool.onBackPressed();
        dialog().findViewById(R.id.okclick).performClick();
        assertTrue(pool.isFinishing());
    }

    @Test
    public void pickedProfilePictureShowsOnTheDashboard() throws Exception {
        PoolActivity pool = login(MEMBER);
        // Tapping the picture on the dashboard opens the profile screen.
        pool.findViewById(R.id.profileImageDash).performClick();
        UpdateProfileActivity profile = next(pool, UpdateProfileActivity.class);
        profile.findViewById(R.id.pickPicture).performClick();
        // The picker intent is only recorded, and receiveResult then plays back a chosen picture.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A PNG under the working directory serves as the chosen image.
        Uri picture = Uri.fromFile(new File("stubs/pictures/ravi.png").getAbsoluteFile());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        File kept = new File(profile.getSharedPreferences("myloginapp", Context.MODE_PRIVATE).getString("localimgurl", ""));
        // The name follows BaseClass.localImageName for user id 1.
        assertEquals(MEMBER + "_1.png", kept.getName());
        PoolActivity dashboard = next(profile, PoolActivity.class);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) dashboard.findViewById(R.id.profileImageDash)).getDrawable();
        // The width checks that the new dashboard shows a bitmap decoded from the kept file.
        assertEquals(48, shown.getBitmap().getWidth());
    }

    @Test
    public void pointsAreReadAgainOnReturn() throws Exception {
        PoolActivity pool = login(MEMBER);
        // The stored points are changed behind the screen, so onResume must read them again rather
        // than keep the value from creation.
        pool.getSharedPreferences("myloginapp", Context.MODE_PRIVATE).edit().putInt("points", 70).commit();
        pool.onResume();
        assertEquals("70", text(pool, R.id.userPointsDisplay));
    }

    @Test
    public void updateCheckShowsTheDialogOnlyForAnotherVersion() throws Exception {
        PoolActivity pool = login(MEMBER);
        // Clears any dialog left from login, so a null below means this check showed none.
        ShadowAlertDialog.reset();
        // latestVersion is set by hand and onPostExecute is called directly, so no background work
        // runs.
        pool.latestVersion = "1.0";
        // The same version as the one given shows no dialog.
        pool.new ForceUpdateAsync("1.0", pool).onPostExecute(new JSONObject());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        pool.latestVersion = "2.0";
        pool.new ForceUpdateAsync("1.0", pool).onPostExecute(new JSONObject());
        // A different version shows the update dialog.
        assertEquals(pool.getString(R.string.youAreNotUpdatedTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the app's store page.
        assertEquals("market://details?id=com.dorratia.poolgame", shadowOf(pool).getNextStartedActivity().getDataString());
    }
}
