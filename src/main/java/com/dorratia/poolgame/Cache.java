package com.dorratia.poolgame;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//Application that keeps the boards loaded from the server, and the queue of server calls, for every screen
public class Cache extends Application {
    private List<Map<String, String>> games = new ArrayList<>();
    private List<Map<String, String>> otherGames = new ArrayList<>();
    private boolean isLoggedIn = false;
    private RequestQueue requestQueue;

    // one request queue, with its dispatcher threads, for all the app's calls
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public List<Map<String, String>> getGames() {
        return games;
    }

    public void setGames(List<Map<String, String>> games) {
        this.games = games;
    }

    public List<Map<String, String>> getOtherGames() {
        return otherGames;
    }

    public void setOtherGames(List<Map<String, String>> otherGames) {
        this.otherGames = otherGames;
    }

    public void setIsLoggedIn(boolean isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
    }
}
