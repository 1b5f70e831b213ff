/*
 * Shows a board of six game tables, identified by the game ids 7 to 12, and keeps each table's
 * player name, status icon and avatar in step with the server and with live broadcasts. onCreate
 * binds the views, registers the broadcast receiver and starts the games request. It then reads
 * the login data from the "myloginapp" preferences and shows either the user's profile or a guest
 * view. Table data comes in two ways: getOtherGames hands its response to BaseClass.getGames, and
 * setInitialGames then reads the list back from the application's Cache; broadcasts go through
 * updateCacheAndSetPool, and both paths end in setPool. The drawer menu handles navigation, logout
 * and a three-step redeem flow, getRedeemPoints then calculateRedeemPoints then updateRedeemData,
 * which share redeemData, userPoints and the loading dialog.
 */
package com.dorratia.poolgame;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherGamesActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    static String lockTime = "10";
    private String imgLocalPath;
    private String referalCode;
    /**
     * Holds the status a game had just before the latest broadcast replaced it in
     * updateCacheAndSetPool; it is static, so the last value is kept across instances, and it
     * starts at "0".
     */
    static String initialStatus = "0";

    /**
     * Title of the table last opened in ShowDialog, stored statically so it outlives this
     * instance.
     */
    static String selectedGameTitle;
    /**
     * One progress dialog field shared by all three network calls; each call replaces it, and its
     * listeners dismiss it.
     */
    ProgressDialog loading;
    CircleImageView profileInDash;
    CircleImageView profileImage, boardLeftTop, boardRightTop, boardLeftMiddle, boardRightMiddle, boardLeftBottom, boardRightBottom;
    /**
     * Read from preferences in onCreate; only gates the update-profile menu item.
     */
    boolean isLoggedIn = false;
    Uri filePath;
    /**
     * Remote URL of the logged-in user's own picture, built in onCreate from imgurl; getLocalImage
     * falls back to it when the local file is missing.
     */
    String imagepath;
    TextView userImageSet, profileText, profileMobileNumber, textLeftTop, textLeftMiddle, textLeftBottom, textRightTop, textRightMiddle, textRightBottom,
            statusLeftTop, statusLeftMiddle, statusLeftBottom, statusRightTop, statusRightMiddle, statusRightBottom, pointInDashboard;
    String imgurl; String name; String mobileNumber;
    String email;
    RelativeLayout relativeLeftTop, relativeLeftMiddle, relativeLeftBottom, relativeRightTop, relativeRightMiddle, relativeRightBottom;
    /**
     * Zero means guest. A non-zero value is compared as a string with each table's UserId to
     * decide whose picture to show.
     */
    int loggedInUserId = 0;
    /**
     * Decoded local profile picture, kept so getLocalImage reuses it instead of decoding the file
     * again for every table.
     */
    Bitmap bitmap;
    /**
     * Current game entries, each a map with keys such as "Id", "Status", "Title", "Price" and
     * "Point", plus "UserName", "profileUrl" and "UserId" when a player is attached. Replaced by
     * setInitialGames and updateCacheAndSetPool.
     */
    List<Map<String, String>> gamesList;
    /**
     * Filled by getRedeemPoints with the keys "Id", "RedeemPoint" and "UserId";
     * calculateRedeemPoints and updateRedeemData unbox these values, so they depend on a
     * successful fetch first.
     */
    Map<String, Integer> redeemData;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Wallet points, loaded from preferences and refreshed by getRedeemPoints; the redeem menu
     * item needs at least 50.
     */
    int userPoints = 0;
    SharedPreferences sharedPrefrences;
    Button decrease, increase;
    TextView countDisplay;
    /**
     * increaseCount is the largest number of 50-point steps the user can afford;
     * increaseCountDisplay is the number of steps currently selected in the redeem dialog.
     */
    int increaseCount, increaseCountDisplay = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pool);
        shareButton = findViewById(R.id.sharebutton);
        textLeftTop = findViewById(R.id.textlefttop);
        textLeftMiddle = findViewById(R.id.textleftmiddle);
        textLeftBottom = findViewById(R.id.textleftbottom);
        textRightTop = findViewById(R.id.textrighttop);
        textRightMiddle = findViewById(R.id.textrightmiddle);
        textRightBottom = findViewById(R.id.textrightbottom);


        statusLeftTop = findViewById(R.id.statuslefttop);
        statusLeftMiddle = findViewById(R.id.statusleftmiddle);
        statusLeftBottom = findViewById(R.id.statusleftbottom);
        statusRightTop = findViewById(R.id.statusrighttop);
        statusRightMiddle = findViewById(R.id.statusrightmiddle);
        statusRightBottom = findViewById(R.id.statusrightbottom);

        relativeLeftTop = findViewById(R.id.relativelefttop);
        relativeLeftMiddle = findViewById(R.id.relativeleftmiddle);
        relativeLeftBottom = findViewById(R.id.relativeleftbottom);
        relativeRightTop = findViewById(R.id.relativerighttop);
        relativeRightMiddle = findViewById(R.id.relativerightmiddle);
        relativeRightBottom = findViewById(R.id.relativebottomright);


        boardLeftTop = findViewById(R.id.lefttoppool);
        boardRightTop = findViewById(R.id.righttoppool);
        boardLeftMiddle = findViewById(R.id.leftmiddlepool);
        boardRightMiddle = findViewById(R.id.rightmiddlepool);
        boardLeftBottom = findViewById(R.id.leftbottompool);
        boardRightBottom = findViewById(R.id.rightbottompool);
        profileInDash = findViewById(R.id.profileImageDash);
        pointInDashboard = findViewById(R.id.userPointsDisplay);
        userImageSet = findViewById(R.id.nameSet);
        // Hides the middle pair of tables (game ids 11 and 12); setPool still fills their views
        // when data for those ids arrives.
        relativeRightMiddle.setVisibility(View.GONE);
        relativeLeftMiddle.setVisibility(View.GONE);

        // activityReceiver is set by a field initializer, so it is already assigned here;
        // registering it for the "ACTION_STRING_ACTIVITY" action lets other components push
        // single-table updates while the screen is open.
        if (activityReceiver != null) {
            IntentFilter intentFilter = new IntentFilter(
                    "ACTION_STRING_ACTIVITY");
            registerReceiver(activityReceiver, intentFilter);
        }
        NavigationView navigationView = findViewById(R.id.nav_view);
        // Any exception during setup is caught and its message shown as a toast; the steps after
        // the throwing line are skipped, but views bound before it stay.
        try {

            final DrawerLayout drawer = findViewById(R.id.drawer_layout);
            imageButton = findViewById(R.id.navmenubutton);

            View header = navigationView.getHeaderView(0);
            profileText = header.findViewById(R.id.profilename);
            profileMobileNumber = header.findViewById(R.id.profilemobilenumber);
            profileImage = header.findViewById(R.id.profileViewCapture);

            navigationView.setNavigationItemSelectedListener(this);

            // The request starts before the login fields below are read, but Volley delivers
            // responses on the main thread, so the callback cannot run until onCreate returns.
            // loggedInUserId and imgLocalPath are therefore set before setPool uses them.
            getOtherGames();

            sharedPrefrences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
            name = sharedPrefrences.getString("user", null);
            mobileNumber = sharedPrefrences.getString("mobile", null);
            referalCode = sharedPrefrences.getString("referral", null);
            loggedInUserId = sharedPrefrences.getInt("userid", 0);
            isLoggedIn = sharedPrefrences.getBoolean("loggedin", false);
            email = sharedPrefrences.getString("email", "");
            imgurl = sharedPrefrences.getString("imgurl", "");
            imgLocalPath = sharedPrefrences.getString("localimgurl", "");
            userPoints = sharedPrefrences.getInt("points", 0);
            pointInDashboard.setText(String.valueOf(userPoints));

            // Joins the upload base URL with the stored image file name to form the user's remote
            // picture address.
            imagepath = String.format("http://uploads.example/CueAndCupUploads/%s", imgurl);

            // A non-zero stored id means logged in. Otherwise the guest view hides the dashboard
            // avatar, the share button and the mobile number, and disables the header picture.
            if (loggedInUserId != 0) {
                profileText.setText(name);
                // Only the first word of the stored name is shown, so "First Last" becomes
                // "First".
                userImageSet.setText(name.split(" ")[0]);
                profileMobileNumber.setVisibility(View.VISIBLE);
                profileMobileNumber.setText(mobileNumber);
                File file = new File(imgLocalPath);
                // The local file is used only if it exists and BaseClass.isOriginalUser accepts it
                // for this mobile number and id. Otherwise both avatars load from the server with
                // Picasso's memory and network caches bypassed, so a newly uploaded picture is not
                // hidden by a cached copy.
                if (file.exists() && BaseClass.isOriginalUser(file, mobileNumber, loggedInUserId)) {
                    bitmap = BaseClass.getCompressedBitmap(file);
                    profileImage.setImageBitmap(bitmap);
                    profileInDash.setImageBitmap(bitmap);
                } else {
                    Picasso.with(getApplicationContext())
                            .load(imagepath)
                            .placeholder(R.drawable.ic_profile_set)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(profileInDash);
                    Picasso.with(getApplicationContext())
                            .load(imagepath)
                            .placeholder(R.drawable.ic_profile_set)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(profileImage);
                }

            } else {
                profileInDash.setVisibility(View.GONE);
                profileText.setText("GUEST");
                userImageSet.setText("GUEST");
                shareButton.setVisibility(View.GONE);
                profileImage.setEnabled(false);
                profileMobileNumber.setVisibility(View.GONE);
            }


            // Toggles the navigation drawer from the menu button: it closes the drawer if it is
            // open and opens it otherwise.
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(Gravity.LEFT);
                    } else {
                        drawer.openDrawer(Gravity.LEFT);
                    }
                }
            });


            // Each table container opens ShowDialog with a fixed game id: left top 7, right top 8,
            // left middle 11, right middle 12, right bottom 10 and left bottom 9. These must match
            // the ids handled in setPool.
            relativeLeftTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowDialog(v, 7);
                }
            });
            relativeRightTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowDialog(v, 8);
                }
            });
            relativeLeftMiddle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowDialog(v, 11);
                }
            });
            relativeRightMiddle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowDialog(v, 12);
                }
            });
            relativeRightBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowDialog(v, 10);
                }
            });
            relativeLeftBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowDialog(v, 9);
                }
            });
            // Both avatars open the profile screen.
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToProfileActivity();
                }
            });
            profileInDash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToProfileActivity();
                }
            });

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so the receiver stops getting
        // broadcasts once the activity is gone.
        unregisterReceiver(activityReceiver);
    }

    /**
     * Redraws every table from the list held in the application's Cache. Each entry's "Status" is
     * parsed as an int, so a missing or non-numeric value throws. An entry with status 2 is drawn
     * with an empty name, an empty image URL and a null user id, so no player appears on that
     * table. Example: {"Id":"8","Status":"1","UserId":"5","profileUrl":"a.png",...} becomes
     * setPool("8", name, 1, base URL + "a.png", "5").
     */
    public void setInitialGames() {

        gamesList = ((Cache) this.getApplication()).getOtherGames();

        for (Map<String, String> data : gamesList) {
            String status = data.get("Status");
            String id = data.get("Id");
            int statusId = Integer.parseInt(status);
            String imgUrl = "";
            String userName = "", userId = null;
            if (statusId != 2) {
                String profileImg = data.get("profileUrl");
               userId = data.get("UserId");
                // Without a "profileUrl" the image URL stays empty, while the name and user id are
                // still passed on.
                if (profileImg != null)
                    imgUrl = String.format("http://uploads.example/CueAndCupUploads/%s", profileImg);
                userName = data.get("UserName");

            }
            setPool(id, userName, statusId, imgUrl, userId);

        }

    }


    public void getOtherGames() {
        // The last argument makes the progress dialog non-cancelable, so the screen is blocked
        // until the response or error listener dismisses it.
        loading = ProgressDialog.show(OtherGamesActivity.this, null, "Fetching Other Games...", true, false);
        RequestQueue requestQueue = ((Cache) getApplicationContext()).getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.example/Service/GetOtherGames", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing. A JSONException is only printed, which
                // leaves the tables as they were.
                loading.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The parsed response goes to BaseClass.getGames with this activity and the
                    // flag true; setInitialGames then reads the games back from the Cache.
                    BaseClass.getGames(jsonObject, OtherGamesActivity.this, true);
                    setInitialGames();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Toast.makeText(OtherGamesActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Each attempt gets a 10-second timeout. Because retry() rethrows the error, Volley
        // reports the first failure to the error listener instead of retrying, whatever the retry
        // count says.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 10000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.add(request);
    }


    /**
     * Looks up the tapped game in gamesList with BaseClass.getGameById and shows its title, its
     * price prefixed with the R.string.Rs text, and the points it earns. If it is tapped before
     * the games request completes, gamesList is still null and is passed as is. The dialog ignores
     * outside touches, and its transparent window background lets the layout's own shape show;
     * both the close icon and OK only dismiss it.
     */
    public void ShowDialog(View v, int gameId) {

        Map<String, String> selectedPool = BaseClass.getGameById(gameId, gamesList);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View poolDetailView = layoutInflater.inflate(R.layout.pooldetail, null);
        final AlertDialog loginDialog = new AlertDialog.Builder(this).create();

        loginDialog.setView(poolDetailView);
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView pooltitle = poolDetailView.findViewById(R.id.pooldisplaytitle);
        TextView amount = poolDetailView.findViewById(R.id.amountDisplay);
        TextView point = poolDetailView.findViewById(R.id.earnPointsDisplay);
        ImageView closebutton = poolDetailView.findViewById(R.id.closeButtonboard);
        Button buttonok = poolDetailView.findViewById(R.id.okButton);
        selectedGameTitle = selectedPool.get("Title");
        String pointEarned = selectedPool.get("Point");
        pooltitle.setText(selectedGameTitle);
        amount.setText(getResources().getString(R.string.Rs) + selectedPool.get("Price"));
        point.setText(pointEarned);
        closebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });

        buttonok.setVisibility(View.VISIBLE);
        buttonok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });


        loginDialog.show();

    }

    /**
     * Handles a single-table update. The intent must carry a "gamedetails" bundle with the string
     * keys gameid, gamestatusid, gameusername, gameuserprofile and gameuserid; without the bundle,
     * getString is called on null and throws.
     */
    private BroadcastReceiver activityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getBundleExtra("gamedetails");
            String gameId = bundle.getString("gameid");
            String status = bundle.getString("gamestatusid");
            String userName = bundle.getString("gameusername");
            String profileUrl = bundle.getString("gameuserprofile");
            String userId = bundle.getString("gameuserid");

            // A full image URL is built only when a profile file name was sent; otherwise the
            // empty string is passed on.
            String profileImgUrl = profileUrl != null && !profileUrl.isEmpty() ?
                    String.format("http://uploads.example/CueAndCupUploads/%s", profileUrl) : "";

            updateCacheAndSetPool(gameId, userName, status, profileImgUrl, userId);

        }
    };

    /**
     * Applies one table change to the cached list and redraws that table. The new list holds the
     * same map objects, and each one whose "Id" matches gameId is edited in place: its old status
     * is saved to initialStatus, then the status is replaced and the old player keys are dropped.
     * Those keys are added back from the broadcast values only when the new status is not 2. If no
     * id matches, the list is stored back unchanged and setPool still runs. An entry without "Id"
     * makes equals throw.
     */
    private void updateCacheAndSetPool(String gameId, String userName, String status, String profileImgUrl, String userId) {

        // Parsed before the loop, so a non-numeric status throws before any cached map is changed.
        int statusId = Integer.parseInt(status);

        List<Map<String, String>> updatedList = new ArrayList<>();
        for (Map<String, String> data : ((Cache) this.getApplicationContext()).getOtherGames()) {
            String id = data.get("Id");

            if (id.equals(gameId)) {
                initialStatus = data.get("Status");
                data.remove("Status");
                data.put("Status", status);
                if (data.containsKey("UserName"))
                    data.remove("UserName");
                if (data.containsKey("profileUrl"))
                    data.remove("profileUrl");
                if (data.containsKey("UserId"))
                    data.remove("UserId");
                if (statusId != 2) {
                    data.put("UserName", userName);
                    data.put("profileUrl", profileImgUrl);
                    data.put("UserId", userId);
                }
            }
            updatedList.add(data);
        }
        ((Cache) this.getApplicationContext()).setOtherGames(updatedList);
        gamesList = updatedList;
        setPool(gameId, userName, statusId, profileImgUrl, userId);
    }

    /**
     * Shows the logged-in user's own picture through getLocalImage only when the table's userId
     * equals loggedInUserId as a string. Any other player, or no player at all, is loaded by Glide
     * from profileImgUrl with a placeholder. Example: with loggedInUserId 5, a userId of "5" uses
     * the local image, while "7" or null uses Glide.
     */
    private void poolSet(String userId, CircleImageView board, String profileImgUrl) {

        if (userId == null || userId.isEmpty() || !userId.equals(String.valueOf(loggedInUserId))) {
            Glide.with(getBaseContext()).load(profileImgUrl).asBitmap().placeholder(R.drawable.ic_profile_set).into(board);

        } else {
            getLocalImage(board);

        }
    }

    /**
     * Prefers the saved local picture file and decodes it only if bitmap is still null. When the
     * file is missing, it loads the remote imagepath with Glide.
     */
    private void getLocalImage(CircleImageView imageSet) {
        File file = new File(imgLocalPath);
        if (file.exists()) {
            if (bitmap == null) {
                bitmap = BaseClass.getCompressedBitmap(file);
            }
            imageSet.setImageBitmap(bitmap);

        } else {
            Glide.with(getBaseContext()).load(imagepath).placeholder(R.drawable.ic_profile_set).into(imageSet);
        }
    }

    /**
     * Maps a game id string to that table's name label, status view and avatar. An id other than 7
     * to 12 matches no case and changes nothing. Each case shows the player's first name or hides
     * an empty label, sets the status icon, loads the avatar and then writes a fixed game label: 7
     * Dart, 8 Carrom, 9 and 11 Chess, 10 and 12 Soccer.
     */
    private void setPool(String gameId, String userName, int status, String profileImgUrl, String userId) {

        switch (gameId) {
            case "7":
                // A null or empty name hides the label and clears it, so a table freed by a
                // status-2 update loses the previous player's name.
                if (userName != null && !userName.isEmpty()) {
                    textLeftTop.setVisibility(View.VISIBLE);
                    textLeftTop.setText(userName.split(" ")[0]);
                } else {
                    textLeftTop.setVisibility(View.GONE);
                    textLeftTop.setText("");
                }
                setTextDrawable(statusLeftTop, status);
                poolSet(userId, boardLeftTop, profileImgUrl);
                // setText changes only the text, so the status icon set a few lines earlier stays
                // in place.
                statusLeftTop.setText("Dart");


                break;
            case "8":
                if (userName != null && !userName.isEmpty()) {
                    textRightTop.setVisibility(View.VISIBLE);
                    textRightTop.setText(userName.split(" ")[0]);
                } else {
                    textRightTop.setVisibility(View.GONE);
                    textRightTop.setText("");
                }
                setTextDrawable(statusRightTop, status);
                poolSet(userId, boardRightTop, profileImgUrl);
                statusRightTop.setText("Carrom");
                break;
            case "11":
                if (userName != null && !userName.isEmpty()) {
                    textLeftMiddle.setVisibility(View.VISIBLE);
                    textLeftMiddle.setText(userName.split(" ")[0]);
                } else {
                    textLeftMiddle.setVisibility(View.GONE);
                    textLeftMiddle.setText("");
                }
                setTextDrawable(statusLeftMiddle, status);
                poolSet(userId, boardLeftMiddle, profileImgUrl);
                statusLeftMiddle.setText("Chess");

                break;
            case "12":
                if (userName != null && !userName.isEmpty()) {
                    textRightMiddle.setVisibility(View.VISIBLE);
                    textRightMiddle.setText(userName.split(" ")[0]);
                } else {
                    textRightMiddle.setVisibility(View.GONE);
                    textRightMiddle.setText("");
                }
                setTextDrawable(statusRightMiddle, status);
                poolSet(userId, boardRightMiddle, profileImgUrl);
                statusRightMiddle.setText("Soccer");

                break;
            case "9":
                if (userName != null && !userName.isEmpty()) {
                    textLeftBottom.setVisibility(View.VISIBLE);
                    textLeftBottom.setText(userName.split(" ")[0]);
                } else {
                    textLeftBottom.setVisibility(View.GONE);
                    textLeftBottom.setText("");
                }
                setTextDrawable(statusLeftBottom, status);
                poolSet(userId, boardLeftBottom, profileImgUrl);
                statusLeftBottom.setText("Chess");

                break;
            case "10":
                if (userName != null && !userName.isEmpty()) {
                    textRightBottom.setVisibility(View.VISIBLE);
                    textRightBottom.setText(userName.split(" ")[0]);
                } else {
                    textRightBottom.setVisibility(View.GONE);
                    textRightBottom.setText("");
                }
                setTextDrawable(statusRightBottom, status);
                poolSet(userId, boardRightBottom, profileImgUrl);
                statusRightBottom.setText("Soccer");

                break;
        }

    }

    /**
     * Shows the stored referral code in a dialog. The share button formats R.string.share_message
     * with the code, gets an image Uri from BaseClass.saveImage, and sends both through an
     * ACTION_SEND chooser as image/png. FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read
     * that Uri.
     */
    public void ShowShareDialog(View view) {

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View shareView = layoutInflater.inflate(R.layout.sharelayout, null);

        final AlertDialog loginDialog = new AlertDialog.Builder(this).create();
        loginDialog.setView(shareView);
        loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView referCode = shareView.findViewById(R.id.refercode);
        TextView shareInButton = shareView.findViewById(R.id.shareButtonclick);
        ImageView closeDialog = shareView.findViewById(R.id.closeButton);
        referCode.setText(referalCode);

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });

        shareInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();

                String message = String.format(getResources().getString(R.string.share_message), referalCode);
                Uri uri = Uri.parse(BaseClass.saveImage(OtherGamesActivity.this));
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(
                        android.content.Intent.EXTRA_TEXT, message);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sharingIntent.setType("image/png");
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(sharingIntent, "share using"));


            }
        });

        loginDialog.show();


    }

    private void navigateToProfileActivity() {

        Intent intent = new Intent(this, UpdateProfileActivity.class);
        startActivity(intent);
        // Uses the platform's stock slide animations for the transition, as the drawer navigations
        // do.
        overridePendingTransition(android.R.anim.slide_out_right, android.R.anim.slide_in_left);
    }

    /**
     * Maps status 1 to the red icon, 2 to green and 3 to yellow. Any other value leaves the view's
     * current icon untouched, so a table moving from 1 to an unlisted status keeps red.
     */
    private void setTextDrawable(TextView textView, int status) {

        if (status == 1) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.redballcue, 0, 0, 0);
        } else if (status == 2) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.greenballcue, 0, 0, 0);
        } else if (status == 3) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yellowballcue, 0, 0, 0);
        }
    }

    /**
     * Bound in onCreate: imageButton toggles the drawer, and shareButton is hidden for guests.
     */
    ImageButton imageButton, shareButton;


    /**
     * Handles drawer choices: home opens PoolActivity, update profile opens the profile screen
     * only when logged in, logout asks for confirmation first, and redeem starts the fetch only
     * with at least 50 points. Every path closes the drawer and returns true, which marks the item
     * as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.nav_home) {

            Intent intent = new Intent(OtherGamesActivity.this, PoolActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_out_right, android.R.anim.slide_in_left);

        } else if (id == R.id.nav_updateprofile) {
            if(isLoggedIn) {
                Intent intent = new Intent(OtherGamesActivity.this, UpdateProfileActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_out_right, android.R.anim.slide_in_left);
            }

        } else if (id == R.id.nav_logout) {

            new android.app.AlertDialog.Builder(this)
                    .setTitle("Logout")
                    .setCancelable(true).setMessage(getResources().getString(R.string.logout_msg))
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int which) {
                                    SharedPreferences sharedPrefrences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor loginEditor = sharedPrefrences.edit();
                                    // Clears every login preference and then writes the local
                                    // image path back, so the saved picture location survives
                                    // logout; the first commit makes the clear complete before the
                                    // re-put.
                                    loginEditor.clear();
                                    loginEditor.commit();
                                    loginEditor.putString("localimgurl", imgLocalPath);
                                    loginEditor.commit();
                                    ((Cache)getApplicationContext()).setIsLoggedIn(false);
                                    Toast.makeText(OtherGamesActivity.this,
                                            "You have successfully been logged out", Toast.LENGTH_SHORT)
                                            .show();
                                    // Finishes this screen before opening MainActivity, so back
                                    // navigation does not return to the logged-out board.
                                    finish();

                                    Intent intent = new Intent(OtherGamesActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(android.R.anim.slide_out_right, android.R.anim.slide_in_left);

                                }
                            }).setNegativeButton("No", null).show();

        }  else if (id == R.id.redeem_menu) {

            // 50 points is the smallest redeemable block, the same step used in
            // calculateRedeemPoints. Below it the menu item does nothing and shows no message.
            if (userPoints >= 50) {
                getRedeemPoints();

            }
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Fetches the user's redeem record and current points, then opens the redeem dialog. The JSON
     * may hold a "result" object with Id, RedeemPoint and UserId; without it those values default
     * to 0, 0 and loggedInUserId. "userPoints" is required, and its absence throws a JSONException
     * that is only printed, so no dialog opens. The new points are saved to preferences and
     * userPoints, but the dashboard text is not changed here.
     */
    public void getRedeemPoints() {

        loading = ProgressDialog.show(this, null, "Fetching Redeem Points", true, false);
        RequestQueue requestQueue = ((Cache) getApplicationContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.example/Service/GetRedeemPointById?userId=" + loggedInUserId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                try {
                    redeemData = new HashMap<>();
                    JSONObject jsonObject = new JSONObject(response);
                    int userId = loggedInUserId;
                    int redeemId = 0;
                    int redeemPoint = 0;
                    JSONObject redeemRecord = jsonObject.optJSONObject("result");
                    if (redeemRecord != null) {
                        redeemId = redeemRecord.getInt("Id");
                        redeemPoint = redeemRecord.getInt("RedeemPoint");
                        userId = redeemRecord.getInt("UserId");
                    }
                    userPoints = jsonObject.getInt("userPoints");
                    SharedPreferences.Editor sharedEditor = sharedPrefrences.edit();
                    sharedEditor.putInt("points", userPoints);
                    sharedEditor.commit();
                    redeemData.put("Id", redeemId);
                    redeemData.put("RedeemPoint", redeemPoint);
                    redeemData.put("UserId", userId);
                    calculateRedeemPoints();

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    Toast.makeText(OtherGamesActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Toast.makeText(OtherGamesActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Each attempt gets a 50-second timeout. As in getOtherGames, retry() rethrows, so the
        // first failure goes straight to the error listener.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Builds the redeem stepper dialog. The maximum step count is userPoints / 50 with integer
     * division, and each step is worth 50. For example, 175 points allow 3 steps, and two taps on
     * increase show 2 steps and a gift of 100 after the R.string.Rs text. With zero affordable
     * steps the increase button starts disabled. The starting enabled state of decrease and Redeem
     * Now comes from the layout.
     */
    public void calculateRedeemPoints() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View reedemView = layoutInflater.inflate(R.layout.activity_reedem_point, null);
        final AlertDialog loginDialog = new AlertDialog.Builder(this).create();
        loginDialog.setView(reedemView);
        loginDialog.setCanceledOnTouchOutside(false);
        countDisplay = reedemView.findViewById(R.id.amount);
        increase = reedemView.findViewById(R.id.increase);
        decrease = reedemView.findViewById(R.id.decrease);
        ImageView closeButton = reedemView.findViewById(R.id.closeButtonInReddem);
        TextView walletPoints = reedemView.findViewById(R.id.walletpoints);
        TextView redeemPointsView = reedemView.findViewById(R.id.redeemPoints);
        final TextView giftAmount = reedemView.findViewById(R.id.giftAmount);
        final Button redeemNow = reedemView.findViewById(R.id.redeemnowbutton);
        // Unboxed from redeemData, so getRedeemPoints must have filled the map.
        final int redeemPoint = redeemData.get("RedeemPoint");
        redeemPointsView.setText(String.valueOf(redeemPoint));
        walletPoints.setText(String.valueOf(userPoints));
        giftAmount.setText(getResources().getString(R.string.Rs) + "0");
        increaseCount = userPoints / 50;
        increaseCountDisplay = 0;
        if (increaseCount == 0) {

            increase.setEnabled(false);

        }

        increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseCountDisplay++;
                countDisplay.setText(String.valueOf(increaseCountDisplay));
                int amount = 50 * increaseCountDisplay;
                giftAmount.setText(getResources().getString(R.string.Rs) + String.valueOf(amount));
                // Increase turns off once the selected steps reach the affordable maximum, and any
                // positive count enables decrease and Redeem Now.
                if (increaseCount == increaseCountDisplay) {

                    increase.setEnabled(false);
                }
                if (increaseCountDisplay > 0) {
                    decrease.setEnabled(true);
                    redeemNow.setEnabled(true);

                }
            }
        });
        decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseCountDisplay--;
                countDisplay.setText(String.valueOf(increaseCountDisplay));
                // Decrease re-enables increase below the maximum. At zero it disables decrease and
                // Redeem Now, so a zero-amount redeem cannot be sent from the buttons.
                if (increaseCountDisplay < increaseCount) {

                    increase.setEnabled(true);
                }
                int amount = 50 * increaseCountDisplay;
                if (increaseCountDisplay == 0) {
                    decrease.setEnabled(false);
                    redeemNow.setEnabled(false);

                }
                giftAmount.setText(getResources().getString(R.string.Rs) + String.valueOf(amount));

            }
        });

        redeemNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount sent is 50 points per selected step, for example 3 steps give 150;
                // the dialog closes before the update request starts.
                int redeemForAmount = 50 * increaseCountDisplay;
                loginDialog.dismiss();
                updateRedeemData(redeemForAmount, redeemPoint);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });
        loginDialog.show();

    }

    /**
     * Sends a redeem of amountDeducted points for the record in redeemData, then shows the
     * discount hours earned. Success is a response body of exactly "true". On success, only the
     * dashboard text and the stored "points" preference go down; userPoints keeps its value until
     * getRedeemPoints reloads it. Any other body shows a failure toast.
     */
    public void updateRedeemData(final int amountDeducted, int redeemPoint) {

        loading = ProgressDialog.show(this, null, "Progressing Redeem", true, false);

        final int id = redeemData.get("Id");
        // every 50 redeemed points are worth three discounted hours
        int points = redeemPoint + amountDeducted;
        // Integer division drops the remainder. For example, a stored RedeemPoint of 30 plus 100
        // being redeemed gives 130, then 2 blocks, then 6 hours.
        int discount = (points / 50);
        final int hours = discount * 3;

        RequestQueue requestQueue = ((Cache) getApplicationContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "http://api.example/Service/UpdateRedeemPointOfUser?id=" + id + "&redeemPoint=" + amountDeducted + "&userId=" + loggedInUserId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response.equals("true")) {
                        loading.dismiss();
                        // Works from the number currently shown on the dashboard, which onCreate
                        // sets from userPoints, so that view must hold a plain integer.
                        int sp = Integer.parseInt(pointInDashboard.getText().toString());
                        sp -= amountDeducted;
                        pointInDashboard.setText(String.valueOf(sp));
                        SharedPreferences.Editor sharedEditor = sharedPrefrences.edit();
                        sharedEditor.putInt("points", sp);
                        sharedEditor.commit();
                        final String message = "Congratulations! you have earned 50% OFF on your bill for " + hours + " hours playing";
                        BaseClass.showDialogOK(message, OtherGamesActivity.this);

                    } else {
                        loading.dismiss();
                        Toast.makeText(OtherGamesActivity.this, "Fail to redeem points. Please try again", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Toast.makeText(OtherGamesActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Each attempt gets a 50-second timeout, and retry() rethrows, so the update is sent only
        // once.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        requestQueue.add(stringRequest);
    }
}
