/*
 * Tests the other games screen reached from the dashboard drawer. It covers the four boards shown
 * with the middle row hidden, the detail dialog, a board update arriving by broadcast, the loading
 * dialog closing when answers break, the receiver being unregistered on destroy, and the redeem
 * dialog for a member with no redeem record. open() logs in, picks the drawer item and waits until
 * Cache holds the six other games.
 */
package com.dorratia.poolgame;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OtherGamesActivityTest extends AppTest {

    static OtherGamesActivity open() throws InterruptedException {
        PoolActivity pool = login(MEMBER);
        pool.onNavigationItemSelected(drawerItem(pool, R.id.nav_othergame));
        OtherGamesActivity other = next(pool, OtherGamesActivity.class);
        // The six other games must be in Cache.otherGames before any check runs.
        waitFor(() -> ((Cache) other.getApplication()).getOtherGames().size() == 6);
        return other;
    }

    @Test
    public void showsTheOtherGamesWithoutTheMiddleRow() throws Exception {
        OtherGamesActivity other = open();
        assertEquals("Dart", text(other, R.id.statuslefttop));
        assertEquals("Carrom", text(other, R.id.statusrighttop));
        assertEquals("Chess", text(other, R.id.statusleftbottom));
        assertEquals("Soccer", text(other, R.id.statusrightbottom));
        assertEquals("Meena", text(other, R.id.textrighttop)); // holds the Carrom board
        // Both middle boards are hidden, so only four are shown.
        assertEquals(View.GONE, other.findViewById(R.id.relativeleftmiddle).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.relativerightmiddle).getVisibility());

        // The detail dialog for the bottom right board shows its title, its price and an OK
        // button.
        other.findViewById(R.id.relativebottomright).performClick();
        assertEquals("Soccer", dialogText(R.id.pooldisplaytitle));
        assertEquals("Rs. 3", dialogText(R.id.amountDisplay));
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.okButton).getVisibility());
    }

    @Test
    public void boardUpdateBroadcastReachesTheOtherGames() throws Exception {
        OtherGamesActivity other = open();
        Bundle game = new Bundle();
        // The extras are laid out as the board update carries them: board id, new status, holder's
        // name and id, all as strings.
        game.putString("gameid", "9");
        game.putString("gamestatusid", "1");
        game.putString("gameusername", "Priya Sharma");
        game.putString("gameuserid", "2");
        // The action must match the one the screen registers for.
        other.sendBroadcast(new Intent("ACTION_STRING_ACTIVITY").putExtra("gamedetails", game));
        // The screen shows only the holder's first name.
        waitFor(() -> "Priya".equals(text(other, R.id.textleftbottom)));
        // The broadcast also changes the board in Cache, found here by id 9.
        assertEquals("1", BaseClass.getGameById(9, ((Cache) other.getApplication()).getOtherGames()).get("Status"));
    }

    @Test
    public void brokenAnswerClosesTheDialogAndClosingLetsGoOfTheReceiver() throws Exception {
        // Answers are cut before the screen opens, so its first load gets a broken answer.
        cutAnswers();
        ActivityController<OtherGamesActivity> screen = Robolectric.buildActivity(OtherGamesActivity.class).setup();
        // The loading dialog must close even when the answer cannot be parsed.
        waitFor(() -> !screen.get().loading.isShowing());
        screen.destroy();
        // After destroy, no receiver for the board update action may remain registered with the
        // application.
        assertTrue(shadowOf(screen.get().getApplication()).getRegisteredReceivers().stream().noneMatch(r -> r.intentFilter.hasAction("ACTION_STRING_ACTIVITY")));
    }

    @Test
    public void redeemOpensForAMemberWithNoRedeemRecord() throws Exception {
        OtherGamesActivity other = open();
        other.onNavigationItemSelected(drawerItem(other, R.id.redeem_menu));
        // Redeem waits for a server answer before its dialog shows.
        waitFor(() -> dialog().findViewById(R.id.walletpoints) != null);
        assertEquals("120", dialogText(R.id.walletpoints));
        // With no earlier redeem record, the chosen points start at 0 while the wallet shows all
        // 120.
        assertEquals("0", dialogText(R.id.redeemPoints));
    }
}
