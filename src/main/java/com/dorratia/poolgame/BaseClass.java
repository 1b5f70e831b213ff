/*
 * Static helpers that the screens call. saveSharedData and getGames turn server JSON into the
 * myloginapp preferences and into the board lists held by Cache. Both cast the application context
 * to Cache, so they only work while Cache is the app's Application class. localImageName is the
 * one place the profile picture's file name is built, so the name UpdateProfileActivity writes is
 * the same name isOriginalUser checks later. The remaining helpers downsample a picture, show a
 * one-button dialog and write the picture that is shared.
 */
package com.dorratia.poolgame;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Helpers shared by the screens
public class BaseClass {

    /**
     * Only the view's window token is used, so any view in the window whose keyboard should close
     * will do.
     */
    public static void hideKeyboard(View view, Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // stores the user of a GetUserDetail answer for the dashboards
    public static void saveSharedData(String response, Context context) throws JSONException {
        // A missing User object or a missing key read with getString or getInt throws before
        // commit, so no partial login is stored; Email and ProfileImage use optString and are
        // stored as empty strings when absent.
        JSONObject user = new JSONObject(response).getJSONObject("User");
        SharedPreferences.Editor editor = context.getSharedPreferences("myloginapp", Context.MODE_PRIVATE).edit();
        editor.putString("user", user.getString("Name"));
        editor.putString("mobile", user.getString("MobileNumber"));
        editor.putString("referral", user.getString("ReferralCode"));
        editor.putInt("userid", user.getInt("Id"));
        editor.putBoolean("loggedin", true);
        editor.putString("email", user.optString("Email"));
        editor.putString("imgurl", user.optString("ProfileImage"));
        editor.putInt("points", user.getInt("Points"));
        // commit writes synchronously, so the values are on disk before Cache is marked logged in
        // and before the caller opens the next screen.
        editor.commit();
        ((Cache) context.getApplicationContext()).setIsLoggedIn(true);
    }

    // the picture UpdateProfileActivity keeps for a user is named after their mobile number and id
    static String localImageName(String mobileNumber, int userId) {
        // For example, mobile 5551234 and id 7 give 5551234_7.png.
        return mobileNumber + "_" + userId + ".png";
    }

    /**
     * Only the file name is compared, not its directory, so a picture saved for another number or
     * id is rejected.
     */
    public static boolean isOriginalUser(File file, String mobileNumber, int userId) {
        return file.getName().equals(localImageName(mobileNumber, userId));
    }

    public static Bitmap getCompressedBitmap(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the width and height and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        // Doubles the sample size until the longer side divided by it is at most 256; for 1000x600
        // the longer side goes 1000, 500, 250, so the size is 4 and the decode is 250x150, while a
        // picture of 256 or less keeps size 1.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > 256) {
            sampleSize *= 2;
        }
        // New Options reset inJustDecodeBounds, so this second decode returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Ids are compared as strings because getGames stores every field as a String; the first match
     * is returned, or null when no board has that id.
     */
    public static Map<String, String> getGameById(int gameId, List<Map<String, String>> games) {
        for (Map<String, String> game : games) {
            if (String.valueOf(gameId).equals(game.get("Id"))) {
                return game;
            }
        }
        return null;
    }

    // turns a GetGames or GetOtherGames answer into the boards of the Cache
    public static void getGames(JSONObject response, Context context, boolean other) throws JSONException {
        // Every field, numeric or not, is kept as a String in the map.
        JSONArray boards = response.getJSONArray("Games");
        List<Map<String, String>> games = new ArrayList<>();
        for (int i = 0; i < boards.length(); i++) {
            JSONObject board = boards.getJSONObject(i);
            Map<String, String> game = new HashMap<>();
            game.put("Id", board.getString("Id"));
            game.put("Title", board.getString("Title"));
            game.put("Price", board.getString("Price"));
            game.put("Point", board.getString("Point"));
            game.put("Status", board.getString("Status"));
            // Holder fields are read only when the status is not 2, the value the tests treat as a
            // vacant board; on any other status a missing key throws.
            if (board.getInt("Status") != 2) {
                game.put("UserId", board.getString("UserId"));
                game.put("UserName", board.getString("UserName"));
                // The server's ProfileImage is stored under the key profileUrl.
                game.put("profileUrl", board.getString("ProfileImage"));
            }
            games.add(game);
        }
        // The list is built in full before it is set, so a parse error above leaves the list
        // already in Cache as it was.
        Cache cache = (Cache) context.getApplicationContext();
        if (other) {
            cache.setOtherGames(games);
        } else {
            cache.setGames(games);
        }
    }

    public static void showDialogOK(String message, Context context) {
        // Inflated without a parent because the dialog supplies its own window.
        View subView = LayoutInflater.from(context).inflate(R.layout.ok_alert, null);
        final AlertDialog okDialog = new AlertDialog.Builder(context).create();
        okDialog.setView(subView);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        okDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView messageText = subView.findViewById(R.id.okmessageText);
        Button ok = subView.findViewById(R.id.okclick);
        messageText.setText(message);
        // The button only dismisses; the caller gets no callback.
        ok.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                okDialog.dismiss();
            }
        });
        okDialog.show();
    }

    // saves the share picture where the app's FileProvider serves it to the app it is shared with
    public static String saveImage(Context context) {
        // The fixed name in the cache directory means each share overwrites the previous picture.
        File file = new File(context.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 has no effect on PNG, which is lossless.
            BitmapFactory.decodeResource(context.getResources(), R.drawable.share_picture).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A write error is only logged; the URI below is still built and returned.
            e.printStackTrace();
        }
        // The authority must match a FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException; the share test expects content URIs under this authority.
        return FileProvider.getUriForFile(context, "com.dorratia.poolgame.fileprovider", file).toString();
    }
}
