package com.dorratia.poolgame;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//Application that keeps the boards loaded from the server for every screen
public class Cache extends Application {
    private List<Map<String, String>> games = new ArrayList<>();
    private List<Map<String, String>> otherGames = new ArrayList<>();
    private boolean isLoggedIn = false;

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
