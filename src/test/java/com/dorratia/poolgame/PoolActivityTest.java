/*
 * Tests the dashboard after login and as a guest. It checks who holds each board and the colour of
 * each board's ball, the detail dialog, and locking a board with its ten-minute expiry through
 * UpdateStatusService. It also checks redeeming points for a discount and sharing the referral
 * code. Several tests change the server first with club.answer, as another device would, and then
 * check how the dashboard reacts; statusOnServer reads back what the server holds.
 */
package com.dorratia.poolgame;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PoolActivityTest extends AppTest {

    static int ball(PoolActivity pool, int id) {
        // The ball is the left compound drawable of a status text, compared by its resource id.
        return shadowOf(((TextView) pool.findViewById(id)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    // the status of a board as the club's server holds it
    int statusOnServer(int gameId) throws Exception {
        // Assumes the server lists boards in id order starting at 1, so id n sits at index n-1;
        // board 3, for example, is read from index 2.
        return new JSONObject(club.answer("GetGames", Map.of())).getJSONArray("Games").getJSONObject(gameId - 1).getInt("Status");
    }

    @Test
    public void boardsShowWhoHoldsThemAndTheUser() throws Exception {
        PoolActivity pool = login(MEMBER);
        // The greeting shows the first name, while the drawer header shows the full name and the
        // number.
        assertEquals("Ravi", text(pool, R.id.nameSet));
        assertEquals("120", text(pool, R.id.userPointsDisplay));
        assertEquals("Ravi Kumar", text(pool, R.id.profilename));
        assertEquals(MEMBER, text(pool, R.id.profilemobilenumber));
        assertEquals("Mini Snooker 1", text(pool, R.id.statusrighttop));
        assertEquals("Priya", text(pool, R.id.textrighttop));
        // A red ball marks a board another user holds and a green ball a vacant one, and a vacant
        // board shows no holder text.
        assertEquals(R.drawable.redballcue, ball(pool, R.id.statusrighttop));
        assertEquals(R.drawable.greenballcue, ball(pool, R.id.statuslefttop));
        assertEquals(View.GONE, pool.findViewById(R.id.textlefttop).getVisibility());
    }

    @Test
    public void guestSeesGuest() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.guestButton).performClick();
        PoolActivity pool = next(main, PoolActivity.class);
        assertEquals("GUEST", text(pool, R.id.nameSet));
        assertEquals("GUEST", text(pool, R.id.profilename));
        // A guest gets no share button, and a board's dialog offers only OK, never lock.
        assertEquals(View.GONE, pool.findViewById(R.id.sharebutton).getVisibility());
        pool.findViewById(R.id.relativelefttop).performClick();
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.okButton).getVisibility());
        assertEquals(View.GONE, dialog().findViewById(R.id.lockButton).getVisibility());
    }

    @Test
    public void boardDetailsOfferLockOnlyOnAVacantBoard() throws Exception {
        PoolActivity pool = login(MEMBER);
        pool.findViewById(R.id.relativelefttop).performClick();
        assertEquals("American Pool", dialogText(R.id.pooldisplaytitle));
        assertEquals("Rs. 5/min", dialogText(R.id.amountDisplay));
        assertEquals("10", dialogText(R.id.earnPointsDisplay));
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.lockButton).getVisibility());
        // A vacant board offers lock and no OK; a board held by another user offers the reverse.
        assertEquals(View.GONE, dialog().findViewById(R.id.okButton).getVisibility());
        // Dismissing first makes dialog() below return the new dialog.
        dialog().dismiss();
        pool.findViewById(R.id.relativerighttop).performClick(); // played by Priya
        assertEquals(View.GONE, dialog().findViewById(R.id.lockButton).getVisibility());
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.okButton).getVisibility());
    }

    static void lock(PoolActivity pool, int board) {
        pool.findViewById(board).performClick();
        // Presses lock in the dialog just opened; the server call is still running when this
        // returns.
        dialog().findViewById(R.id.lockButton).performClick();
    }

    @Test
    public void lockingMarksTheBoardAndRefusesASecond() throws Exception {
        PoolActivity pool = login(MEMBER);
        lock(pool, R.id.relativelefttop);
        // The success dialog appears only after the server's lock answer.
        waitFor(() -> dialog().findViewById(R.id.lockSuccessfulmessage) != null);
        assertEquals("American Pool is locked for you", dialogText(R.id.lockSuccessfulmessage));
        assertTrue(dialogText(R.id.lockwarningmessage).contains("10 minutes"));
        // A yellow ball and the user's own name mark a board this user holds, and the server holds
        // status 3 for it.
        assertEquals(R.drawable.yellowballcue, ball(pool, R.id.statuslefttop));
        assertEquals("Ravi", text(pool, R.id.textlefttop));
        assertEquals(3, statusOnServer(1));
        assertEquals("ravi.png", BaseClass.getGameById(1, ((Cache) pool.getApplication()).getGames()).get("profileUrl")); // as the server names it
        dialog().dismiss();

        // A second lock by the same user is refused, and the server keeps the other board at
        // status 2.
        lock(pool, R.id.relativeleftmiddle);
        assertEquals("You have already booked a board", dialogText(R.id.okmessageText));
        assertEquals(2, statusOnServer(3));
    }

    @Test
    public void lockRefusedOrBrokenOffLeavesTheBoardVacant() throws Exception {
        PoolActivity pool = login(MEMBER);
        // With a lock already made on board 5 for this user, the lock on board 1 is expected to be
        // refused.
        club.answer("LockBoard", Map.of("userId", "1", "gameId", "5")); // from another phone
        lock(pool, R.id.relativelefttop);
        waitFor(() -> dialog().findViewById(R.id.okmessageText) != null);
        assertEquals("Lock is Disabled at this time. Try after some time", dialogText(R.id.okmessageText));
        // A refused lock leaves the ball green.
        assertEquals(R.drawable.greenballcue, ball(pool, R.id.statuslefttop));

        dialog().dismiss();
        // Then a cut-off answer: the loading dialog closes and the board stays vacant.
        cutAnswers();
        lock(pool, R.id.relativelefttop);
        waitFor(() -> !pool.loading.isShowing());
        assertEquals(R.drawable.greenballcue, ball(pool, R.id.statuslefttop));
    }

    @Test
    public void lockRunsOutAfterTenMinutes() throws Exception {
        PoolActivity pool = login(MEMBER);
        lock(pool, R.id.relativelefttop);
        waitFor(() -> ball(pool, R.id.statuslefttop) == R.drawable.yellowballcue);
        // Moving the main looper's clock on by ten minutes fires the expiry, which starts
        // UpdateStatusService.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Intent service = shadowOf(pool).getNextStartedService();
        assertEquals(UpdateStatusService.class.getName(), service.getComponent().getClassName());
        // The service is run by hand, because Robolectric only records started services.
        Robolectric.buildIntentService(UpdateStatusService.class, service).create().handleIntent();
        waitFor(() -> ball(pool, R.id.statuslefttop) == R.drawable.greenballcue);
        // The status is back to 2 both in Cache and on the server.
        assertEquals("2", BaseClass.getGameById(1, ((Cache) pool.getApplication()).getGames()).get("Status"));
        assertEquals(2, statusOnServer(1));
    }

    static void openRedeem(PoolActivity pool, int steps) throws InterruptedException {
        pool.onNavigationItemSelected(drawerItem(pool, R.id.redeem_menu));
        waitFor(() -> dialog().findViewById(R.id.walletpoints) != null);
        for (int i = 0; i < steps; i++) {
            // Each press of increase adds one step to the points chosen.
            dialog().findViewById(R.id.increase).performClick();
        }
    }

    @Test
    public void redeemingMovesPointsToADiscount() throws Exception {
        PoolActivity pool = login(MEMBER);
        openRedeem(pool, 2);
        assertEquals("120", dialogText(R.id.walletpoints));
        // Two steps reach Rs. 100 against the wallet of 120, and increase is disabled because one
        // more step would go past it.
        assertEquals("Rs. 100", dialogText(R.id.giftAmount));
        assertFalse(dialog().findViewById(R.id.increase).isEnabled());
        dialog().findViewById(R.id.redeemnowbutton).performClick();
        // The points shown drop to 20, and the stored points with them.
        waitFor(() -> text(pool, R.id.userPointsDisplay).equals("20"));
        assertEquals(20, pool.getSharedPreferences("myloginapp", Context.MODE_PRIVATE).getInt("points", 0));
        assertTrue(dialogText(R.id.okmessageText).contains("for 6 hours playing"));
        // The server's own record shows the same 20 left.
        assertEquals(20, new JSONObject(club.answer("GetRedeemPointById", Map.of("userId", "1"))).getInt("userPoints"));
    }

    @Test
    public void redeemFailsWhenThePointsAreGone() throws Exception {
        PoolActivity pool = login(MEMBER);
        openRedeem(pool, 2);
        // Spending 50 of the 120 points on the server first leaves too few for the 100 chosen.
        club.answer("UpdateRedeemPointOfUser", Map.of("id", "0", "redeemPoint", "50", "userId", "1")); // spent elsewhere
        dialog().findViewById(R.id.redeemnowbutton).performClick();
        waitFor(() -> "Fail to redeem points. Please try again".equals(ShadowToast.getTextOfLatestToast()));
        // A failed redeem leaves the points shown at 120.
        assertEquals("120", text(pool, R.id.userPointsDisplay));
    }

    @Test
    public void shareSendsTheReferralCodeAndPicture() throws Exception {
        PoolActivity pool = login(MEMBER);
        pool.findViewById(R.id.sharebutton).performClick();
        assertEquals("RAVI50", dialogText(R.id.refercode));
        // Sharing starts a single chooser that wraps a send intent.
        dialog().findViewById(R.id.shareButtonclick).performClick();
        Intent chooser = shadowOf(pool).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertNull(shadowOf(pool).getNextStartedActivity()); // the chooser alone
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text carries the referral code, and the stream is a content URI as
        // BaseClass.saveImage returns it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("RAVI50"));
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://com.dorratia.poolgame.fileprovider/"));
    }
}
