/*
 * Runs on the IntentService worker thread. Each incoming intent supplies userId and gameId extras,
 * which are stored in fields and then used to send a GET unlock request to the server. When that
 * request succeeds, a broadcast carries the game id and a status id to receivers of
 * ACTION_STRING_ACTIVITY. Failures are only printed, and the connection is closed in every case.
 */
package com.dorratia.poolgame;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateStatusService extends IntentService
{
    /**
     * Overwritten by each intent before updateStatusToVacant builds its URL from them.
     */
    int userId=0, gameId=0;
    public UpdateStatusService()
    {
        super("update-service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        userId= intent.getExtras().getInt("userId");
        gameId= intent.getExtras().getInt("gameId");
        updateStatusToVacant();
    }

    // asks the server to unlock the board for this user and game
    public void updateStatusToVacant()
    {
        HttpURLConnection connection = null;
        String getURL = "http://api.cuegame.example/Service/UnlockBoard?userId=" + userId + "&gameId=" + gameId;
        try {
            URL url = new URL(getURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            // Reading the response is what completes the request; if this throws, the broadcast
            // below is skipped.
            connection.getInputStream();
            // the open screens show the board vacant again
            Bundle bundle = new Bundle();
            bundle.putString("gameid", String.valueOf(gameId));
            bundle.putString("gamestatusid", "2");
            sendBroadcast(new Intent("ACTION_STRING_ACTIVITY").putExtra("gamedetails", bundle));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            if(connection!=null)
                connection.disconnect();
        }
    }
}
