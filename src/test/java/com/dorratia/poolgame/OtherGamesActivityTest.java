package com.dorratia.poolgame;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OtherGamesActivityTest extends AppTest {

    static OtherGamesActivity open() throws InterruptedException {
        PoolActivity pool = login(MEMBER);
        pool.onNavigationItemSelected(drawerItem(pool, R.id.nav_othergame));
        OtherGamesActivity other = next(pool, OtherGamesActivity.class);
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
        assertEquals(View.GONE, other.findViewById(R.id.relativeleftmiddle).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.relativerightmiddle).getVisibility());

        other.findViewById(R.id.relativebottomright).performClick();
        assertEquals("Soccer", dialogText(R.id.pooldisplaytitle));
        assertEquals("Rs. 3", dialogText(R.id.amountDisplay));
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.okButton).getVisibility());
    }

    @Test
    public void boardUpdateBroadcastReachesTheOtherGames() throws Exception {
        OtherGamesActivity other = open();
        Bundle game = new Bundle();
        game.putString("gameid", "9");
        game.putString("gamestatusid", "1");
        game.putString("gameusername", "Priya Sharma");
        game.putString("gameuserid", "2");
        other.sendBroadcast(new Intent("ACTION_STRING_ACTIVITY").putExtra("gamedetails", game));
        waitFor(() -> "Priya".equals(text(other, R.id.textleftbottom)));
        assertEquals("1", BaseClass.getGameById(9, ((Cache) other.getApplication()).getOtherGames()).get("Status"));
    }
}
