/*
 * Tests the path from the launcher through the number check to a stored login. It covers the
 * boards loading at start, the refusal of an empty or short number, a member's details landing in
 * the myloginapp preferences, a non-member sent back to the launcher after an information dialog,
 * and a toast that ends the wait when the server is down or an answer is cut off.
 */
package com.dorratia.poolgame;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void startLoadsTheBoardsAndOffersLoginAndGuest() throws Exception {
        MainActivity main = startApp();
        // Six boards are seeded on the server; asking for id 2 also exercises getGameById's string
        // comparison.
        assertEquals(6, ((Cache) main.getApplication()).getGames().size());
        assertEquals("Mini Snooker 1", BaseClass.getGameById(2, ((Cache) main.getApplication()).getGames()).get("Title"));
        // A guest needs no login, so the launcher opens the boards directly.
        main.findViewById(R.id.guestButton).performClick();
        next(main, PoolActivity.class);
    }

    @Test
    public void emptyOrShortNumberIsRefused() {
        // No server answer is awaited here; the refusal shows up as an error on the field itself.
        VerifyOtp verify = Robolectric.buildActivity(VerifyOtp.class).setup().get();
        EditText number = verify.findViewById(R.id.mobilenumberlogin);
        verify.findViewById(R.id.loginmobile).performClick();
        assertEquals("Invalid Mobile Number", number.getError());
        // Five digits are still refused; setError(null) clears the first error, so the second
        // assertion cannot pass on the old one.
        number.setText("98765");
        number.setError(null);
        verify.findViewById(R.id.loginmobile).performClick();
        assertEquals("Invalid Mobile Number", number.getError());
    }

    @Test
    public void memberIsSavedAndTakenToTheBoards() throws Exception {
        // Once PoolActivity is open, the preferences must hold the member's details as
        // saveSharedData writes them.
        PoolActivity pool = login(MEMBER);
        SharedPreferences prefs = pool.getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        assertEquals("Ravi Kumar", prefs.getString("user", null));
        assertEquals(MEMBER, prefs.getString("mobile", null));
        assertEquals(1, prefs.getInt("userid", 0));
        assertEquals(120, prefs.getInt("points", 0));
        assertEquals("RAVI50", prefs.getString("referral", null));
        assertTrue(prefs.getBoolean("loggedin", false));
    }

    @Test
    public void nonMemberGetsTheInformationDialogAndReturns() throws Exception {
        VerifyOtp verify = typeNumber("9000000003"); // Arjun, IsMemberOfClub false
        // The dialog appears only after the server's answer, hence the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Information", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the dialog must bring back the launcher.
        next(verify, MainActivity.class);
    }

    @Test
    public void unreachableServerOrBrokenAnswerEndsTheWait() throws Exception {
        MainActivity main = startApp();
        // The boards are already loaded, but with the server stopped the login call cannot
        // connect.
        club.stop();
        main.findViewById(R.id.loginButton).performClick();
        VerifyOtp verify = next(main, VerifyOtp.class);
        ((EditText) verify.findViewById(R.id.mobilenumberlogin)).setText(MEMBER);
        verify.findViewById(R.id.loginmobile).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // A failed connection and a cut-off answer must produce different toasts.
        assertEquals("Network Timeout", ShadowToast.getTextOfLatestToast());

        // From here on every HTTP answer is cut short after one byte.
        cutAnswers();
        // The reset makes the wait below see only the new toast.
        ShadowToast.reset();
        verify.findViewById(R.id.loginmobile).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Oops. Timeout error!", ShadowToast.getTextOfLatestToast());
        // The progress bar must be hidden again after the failure.
        assertEquals(View.GONE, verify.findViewById(R.id.progressBar).getVisibility());
    }
}
