/*
 * Runs the home screen of a pool-hall app: a grid of six boards, a side drawer, and dialogs for
 * locking a board, redeeming points and sharing a referral code. onCreate reads the login state
 * from the "myloginapp" preferences and draws every board from the game list held by the Cache
 * application object. A broadcast receiver and the lock flow both go through
 * updateCacheAndSetPool, which edits that shared list and redraws one board through setPool.
 * Network calls use Volley on the shared request queue, and each one shows a progress dialog that
 * its response or error listener dismisses. Once onCreate finishes, a background task compares the
 * installed version with the store page.
 */
package com.dorratia.poolgame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Board status is a string code kept in each game map: "2" is the only state that offers a lock
 * and carries no player, while "1" and "3" count as booked by the user whose id is stored with the
 * board.
 */
public class PoolActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Each board position has a clickable container, a first-name label, a status label with a
     * coloured cue icon, and a round player image.
     */
    RelativeLayout relativeLeftTop,relativeLeftMiddle,relativeLeftBottom,relativeRightMiddle,relativeRightTop,relativeRightBottom;
    TextView textLeftTop,textLeftMiddle,textLeftBottom;
    TextView textRightTop,textRightMiddle,textRightBottom;
    TextView countDisplay;
    TextView pointInDashboard;
    TextView statusLeftTop,statusLeftMiddle,statusLeftBottom;
    TextView statusRightTop,statusRightMiddle,statusRightBottom;
    CircleImageView boardLeftTop,boardLeftMiddle,boardLeftBottom;
    CircleImageView boardRightTop,boardRightMiddle,boardRightBottom,profileImage;
    CircleImageView profileInDash;
    TextView profileText,profileMobileNumber,userImageSet;
    ImageButton imageButton,shareButton;
    /**
     * File path of the user's own profile image on the device, read from preferences and kept even
     * across logout.
     */
    private String imgLocalPath;
    ProgressDialog loading;
    /**
     * Read from preferences; together with status "2" it decides whether the board dialog offers a
     * lock button.
     */
    boolean isLoggedIn=false;
    /**
     * loggedInUserId is 0 for a guest. increaseCount is the most 50-point steps the user can
     * redeem, and increaseCountDisplay is how many steps are chosen so far.
     */
    int loggedInUserId=0,userPoints=0,increaseCount,increaseCountDisplay=0;
    SharedPreferences sharedPrefrences;
    /**
     * imagepath is the full remote URL of the user's profile image, built in onCreate from the
     * image host prefix and the stored file name imgurl.
     */
    String name,mobileNumber,imgurl,email,imagepath;
    private String referalCode;
    /**
     * Local view of the Cache game list, where each map holds string keys such as Id, Status,
     * Title, Price, Point, UserName, UserId and profileUrl.
     */
    List<Map<String, String>> gamesList;
    /**
     * Static, set by ShowDialog from the chosen game's Title and read later by clickLock for the
     * success text, so a lock must start from ShowDialog.
     */
    static String selectedGameTitle;
    Button decrease,increase;
    Uri filePath;
    /**
     * Filled by getRedeemPoints with the keys Id, RedeemPoint and UserId before
     * calculateRedeemPoints reads it.
     */
    Map<String,Integer> redeemData;
    public String latestVersion;
    /**
     * Holds the Status a board had before the last change made by updateCacheAndSetPool.
     */
    static String initialStatus="0";
    /**
     * Text put into the lock rules message by clickLock.
     */
    static String lockTime="10";
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Decoded local profile image, kept so getLocalImage decodes the file only once.
     */
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views below must be looked up before the receiver is registered, because a broadcast
        // can arrive at any time and redraw them through setPool.
        setContentView(R.layout.activity_pool);
        shareButton= findViewById(R.id.sharebutton);
        textLeftTop= findViewById(R.id.textlefttop);
        textLeftMiddle= findViewById(R.id.textleftmiddle);
        textLeftBottom= findViewById(R.id.textleftbottom);
        textRightTop= findViewById(R.id.textrighttop);
        textRightMiddle= findViewById(R.id.textrightmiddle);
        textRightBottom= findViewById(R.id.textrightbottom);
        statusLeftTop= findViewById(R.id.statuslefttop);
        statusLeftMiddle= findViewById(R.id.statusleftmiddle);
        statusLeftBottom= findViewById(R.id.statusleftbottom);
        statusRightTop= findViewById(R.id.statusrighttop);
        statusRightMiddle= findViewById(R.id.statusrightmiddle);
        statusRightBottom= findViewById(R.id.statusrightbottom);
        relativeLeftTop= findViewById(R.id.relativelefttop);
        relativeLeftMiddle= findViewById(R.id.relativeleftmiddle);
        relativeLeftBottom= findViewById(R.id.relativeleftbottom);
        relativeRightTop= findViewById(R.id.relativerighttop);
        relativeRightMiddle= findViewById(R.id.relativerightmiddle);
        relativeRightBottom= findViewById(R.id.relativebottomright);
        boardLeftTop= findViewById(R.id.lefttoppool);
        boardRightTop= findViewById(R.id.righttoppool);
        boardLeftMiddle= findViewById(R.id.leftmiddlepool);
        boardRightMiddle= findViewById(R.id.rightmiddlepool);
        boardLeftBottom= findViewById(R.id.leftbottompool);
        boardRightBottom= findViewById(R.id.rightbottompool);
        profileInDash= findViewById(R.id.profileImageDash);
        pointInDashboard= findViewById(R.id.userPointsDisplay);
        userImageSet= findViewById(R.id.nameSet);

        // activityReceiver is assigned in its field initializer, which runs before onCreate, so
        // this check passes and onDestroy has a registration to undo.
        if(activityReceiver!=null){
            IntentFilter filter = new IntentFilter("ACTION_STRING_ACTIVITY");
            // From Android 13 (API 33) a receiver for a non-system broadcast must state whether it
            // is exported; this one takes broadcasts only from within the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(activityReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(activityReceiver,filter);
            }
        }

        final NavigationView navView = findViewById(R.id.nav_view);
        try {
            final DrawerLayout drawer = findViewById(R.id.drawer_layout);
            imageButton = findViewById(R.id.navmenubutton);
            // The name, mobile number and profile picture in the drawer live in the navigation
            // header, so they are found through the header view rather than the activity.
            View header = navView.getHeaderView(0);
            profileText = header.findViewById(R.id.profilename);
            profileMobileNumber = header.findViewById(R.id.profilemobilenumber);
            profileImage = header.findViewById(R.id.profileViewCapture);
            navView.setNavigationItemSelectedListener(this);

            sharedPrefrences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
            // A missing "user" key gives null, and later name.split would fail on it; the try
            // block turns such errors into a toast.
            name = sharedPrefrences.getString("user", null); // getting String
            mobileNumber = sharedPrefrences.getString("mobile", null);
            referalCode = sharedPrefrences.getString("referral", null);
            loggedInUserId= sharedPrefrences.getInt("userid", 0);
            isLoggedIn = sharedPrefrences.getBoolean("loggedin", false);
            email = sharedPrefrences.getString("email", "");
            imgurl = sharedPrefrences.getString("imgurl", "");
            imgLocalPath = sharedPrefrences.getString("localimgurl", "");
            userPoints = sharedPrefrences.getInt("points", 0);
            pointInDashboard.setText(String.valueOf(userPoints));
            // With an empty imgurl, the URL is just the Uploads prefix.
            imagepath = String.format("http://images.example/Uploads/%s", imgurl);

            // A user id of 0 means guest: the dashboard image, mobile number and share button are
            // hidden, and the profile image no longer opens the profile screen.
            if (loggedInUserId!=0) {
                profileText.setText(name);
                // Shows only the first word of the name, so a value such as "A B" appears as "A".
                userImageSet.setText(name.split(" ")[0]);
                profileMobileNumber.setVisibility(View.VISIBLE);
                profileMobileNumber.setText(mobileNumber);
                File f=new File(imgLocalPath);
                // Shows the on-device picture only when the file exists and
                // BaseClass.isOriginalUser accepts it for this mobile number and user id;
                // otherwise both images load the remote picture.
                if(f.exists() && BaseClass.isOriginalUser(f,mobileNumber,loggedInUserId)){
                    bitmap= BaseClass.getCompressedBitmap(f);
                    profileImage.setImageBitmap(bitmap);
                    profileInDash.setImageBitmap(bitmap);
                }else{
                    // NO_CACHE for memory and network makes Picasso fetch the picture again each
                    // time rather than show a stored copy, so an updated profile picture appears.
                    Picasso.with(getApplicationContext()).load(imagepath)
                            .placeholder(R.drawable.ic_profile_set)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(profileInDash);
                    Picasso.with(getApplicationContext()).load(imagepath)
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

            imageButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The drawer opens from the start edge. Gravity.LEFT is the same edge in a
                    // left-to-right layout.
                    if(drawer.isDrawerOpen(Gravity.START)){
                        drawer.closeDrawer(Gravity.LEFT);
                    }else{
                        drawer.openDrawer(Gravity.LEFT);
                    }
                }
            });

            // The number passed to ShowDialog is the board's game id. The left column holds the
            // odd ids 1, 3, 5 and the right column the even ids 2, 4, 6, top to bottom, which
            // matches the cases in setPool.
            relativeLeftTop.setOnClickListener(new RelativeLayout.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowDialog(v, 1);
                }
            });

            relativeRightTop.setOnClickListener(new RelativeLayout.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowDialog(v, 2);
                }
            });

            relativeLeftMiddle.setOnClickListener(new RelativeLayout.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowDialog(v, 3);
                }
            });

            relativeRightMiddle.setOnClickListener(new RelativeLayout.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowDialog(v, 4);
                }
            });

            relativeRightBottom.setOnClickListener(new RelativeLayout.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowDialog(v, 6);
                }
            });

            relativeLeftBottom.setOnClickListener(new RelativeLayout.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowDialog(v, 5);
                }
            });

            profileImage.setOnClickListener(new CircleImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToProfileActivity();
                }
            });

            profileInDash.setOnClickListener(new CircleImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToProfileActivity();
                }
            });

            // The game list must already be loaded into the Cache application object; each entry
            // gives a string Id and a numeric string Status.
            gamesList = ((Cache) getApplication()).getGames();
            for (Map<String, String> game : gamesList) {
                String status = game.get("Status");
                String id = game.get("Id");
                // A non-numeric Status throws NumberFormatException, which the catch below shows
                // as a toast, and then the remaining boards are not drawn.
                int statusId = Integer.parseInt(status);
                String userName="";
                String userId=null;
                String profileUrl="";

                // A free board (status 2) is drawn with an empty name, no image URL and a null
                // user id, so its label is hidden and its image shows the placeholder.
                if(statusId!=2){
                    String imageName = game.get("profileUrl");
                    userId = game.get("UserId");
                    if(imageName!=null) {
                        profileUrl = String.format("http://images.example/Uploads/%s", imageName);
                    }
                    userName = game.get("UserName");
                }
                setPool(id, userName, statusId,profileUrl,userId);
                }

        } catch (Exception e) {
            // Any failure while setting up the screen only shows the exception message, and the
            // screen stays up with whatever part was already set.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Runs even when setup failed, so the version check always starts.
        forceUpdate();
    }

    /**
     * Opens UpdateProfileActivity with a slide animation. It is reached only from the two profile
     * images, and the drawer one is disabled for guests.
     */
    private void navigateToProfileActivity() {
        Intent profile= new Intent(PoolActivity.this, UpdateProfileActivity.class);
        this.startActivity(profile);
        this.overridePendingTransition(android.R.anim.slide_out_right, android.R.anim.slide_in_left);//slide effect
    }

    /**
     * Puts the user's own picture into a board or header image: the on-device file when it exists
     * and passes BaseClass.isOriginalUser, decoded once into bitmap; otherwise the remote
     * imagepath through Glide with a placeholder.
     */
    private void getLocalImage(CircleImageView imageSet){
        File f=new File(imgLocalPath);
        if(f.exists() && BaseClass.isOriginalUser(f,mobileNumber,loggedInUserId)){
            if(bitmap==null) {
                bitmap = BaseClass.getCompressedBitmap(f);
            }
            imageSet.setImageBitmap(bitmap);
        }else{
            Glide.with(getBaseContext()).load(imagepath).placeholder(R.drawable.ic_profile_set).into(imageSet);
        }
    }


    /**
     * Sets the cue icon to the left of a status label: 1 red, 2 green, 3 yellow. Any other code
     * leaves the current icon unchanged.
     */
    private void setTextDrawable(TextView textView,int status){
        if(status==1) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.redballcue, 0, 0, 0);
        } else if(status==2) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.greenballcue, 0, 0, 0);
        } else if(status==3) {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yellowballcue,0,0,0);
        }
    }

    /**
     * Takes board updates sent by broadcast with the action "ACTION_STRING_ACTIVITY". The extras
     * sit in a "gamedetails" bundle, and a missing bundle would throw on the next line.
     */
    private BroadcastReceiver activityReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getBundleExtra("gamedetails");
            String gameId = bundle.getString("gameid");
            String status = bundle.getString("gamestatusid");
            String userName = bundle.getString("gameusername");
            String userImagurl = bundle.getString("gameuserprofile");
            String userId = bundle.getString("gameuserid");
            String path="";
            // Builds a full URL only when a file name was sent; otherwise the path stays empty and
            // the board falls back to Glide with that empty path.
            if((userImagurl!=null && !userImagurl.isEmpty()))
            {
                path=String.format("http://images.example/Uploads/%s", userImagurl);
            }
            updateCacheAndSetPool(gameId,userName ,status,path , userId);
        }
    };

    /**
     * Writes a board's new status and player into the shared Cache list, then redraws that board.
     * The map objects are changed in place, and the new list holds those same maps in the same
     * order.
     */
    private void updateCacheAndSetPool(String gameId, String userName, String status, String userImagePath, String userId){

        // status must be a numeric string; for example "3" becomes 3, which decides below whether
        // player fields are kept.
        int statusId = Integer.parseInt(status);

        List<Map<String, String>> finalList = new ArrayList<>();
        final List<Map<String, String>> data = ((Cache) getApplicationContext()).getGames();

        for(Map<String,String> singleData:data){
            String id=singleData.get("Id");
            // Every entry must have an Id; a map without one would throw here.
            if(id.equals(gameId)){
                initialStatus = singleData.get("Status");
                singleData.remove("Status");
                singleData.put("Status",status);

                // The player keys are removed first so that a board set to status 2 ends with no
                // UserName, profileUrl or UserId at all, which hasNoBookedBoard and onCreate rely
                // on.
                if(singleData.containsKey("UserName"))
                    singleData.remove("UserName");

                if(singleData.containsKey("profileUrl"))
                    singleData.remove("profileUrl");


                if(singleData.containsKey("UserId"))
                    singleData.remove("UserId");

                if(statusId!=2){
                    singleData.put("UserName", userName);
                    // Only the file name is kept: ".../Uploads/pic.png" is stored as "pic.png". An
                    // empty path has no '/', so lastIndexOf gives -1 and substring(0) stores "".
                    singleData.put("profileUrl", userImagePath.substring(userImagePath.lastIndexOf('/') + 1));
                    singleData.put("UserId", userId);
                }
            }

            finalList.add(singleData);
        }
        ((Cache)getApplicationContext()).setGames(finalList);
        gamesList=finalList;
        // The redraw gets the full image path, while the cache keeps only the file name.
        setPool(gameId, userName,statusId, userImagePath,userId);
    }


    /**
     * When the board belongs to the logged-in user, their own picture is used through
     * getLocalImage; any other player's picture is loaded by Glide from the given URL with a
     * placeholder.
     */
    private void poolSet(String userId,CircleImageView board,String userImagePath){
        if(userId!=null && !userId.isEmpty() && userId.equals(String.valueOf(loggedInUserId))){
           getLocalImage(board);
        }
        else {
                Glide.with(getBaseContext()).load(userImagePath).asBitmap().placeholder(R.drawable.ic_profile_set).into(board);
        }
    }

    /**
     * Maps game ids "1" to "6" to the six board positions and sets the first-name label, status
     * icon, player image and fixed board title. Any other id matches no case and changes nothing.
     */
    private void setPool(String gameId,String userName,int status,String profileUrl,String userId) {
        switch (gameId) {
            case "1":
                // A null or empty name hides the label and clears its text, which is how a free
                // board is drawn.
                if (userName != null && !userName.isEmpty()) {
                    textLeftTop.setVisibility(View.VISIBLE);
                    textLeftTop.setText(userName.split(" ")[0]);
                } else {
                    textLeftTop.setVisibility(View.GONE);
                    textLeftTop.setText("");
                }
                setTextDrawable( statusLeftTop, status);
                poolSet(userId, boardLeftTop, profileUrl);
                statusLeftTop.setText("American Pool");
                break;
            case "2":
                if (userName != null && !userName.isEmpty()) {
                    textRightTop.setVisibility(View.VISIBLE);
                    textRightTop.setText(userName.split(" ")[0]);
                } else {
                    textRightTop.setVisibility(View.GONE);
                    textRightTop.setText("");
                }
                setTextDrawable( statusRightTop, status);
                poolSet(userId, boardRightTop, profileUrl);
                statusRightTop.setText("Mini Snooker 1");
                break;
            case "3":
                if (userName != null && !userName.isEmpty()) {
                    textLeftMiddle.setVisibility(View.VISIBLE);
                    textLeftMiddle.setText(userName.split(" ")[0]);
                } else {
                    textLeftMiddle.setVisibility(View.GONE);
                    textLeftMiddle.setText("");
                }
                setTextDrawable( statusLeftMiddle, status);
                poolSet(userId, boardLeftMiddle, profileUrl);
                statusLeftMiddle.setText("Pool Board");
                break;
            case "4":
                if (userName != null && !userName.isEmpty()) {
                    textRightMiddle.setVisibility(View.VISIBLE);
                    textRightMiddle.setText(userName.split(" ")[0]);
                } else {
                    textRightMiddle.setVisibility(View.GONE);
                    textRightMiddle.setText("");
                }
                setTextDrawable( statusRightMiddle, status);
                poolSet(userId, boardRightMiddle, profileUrl);
                statusRightMiddle.setText("Mini Snooker 2");
                break;
            case "5":
                if (userName != null && !userName.isEmpty()) {
                    textLeftBottom.setVisibility(View.VISIBLE);
                    textLeftBottom.setText(userName.split(" ")[0]);
                } else {
                    textLeftBottom.setVisibility(View.GONE);
                    textLeftBottom.setText("");
                }
                setTextDrawable( statusLeftBottom, status);
                poolSet(userId, boardLeftBottom, profileUrl);
                statusLeftBottom.setText("Star Board");
                break;
            case "6":
                if (userName != null && !userName.isEmpty()) {
                    textRightBottom.setVisibility(View.VISIBLE);
                    textRightBottom.setText(userName.split(" ")[0]);
                } else {
                    textRightBottom.setVisibility(View.GONE);
                    textRightBottom.setText("");
                }
                setTextDrawable( statusRightBottom, status);
                poolSet(userId, boardRightBottom, profileUrl);
                statusRightBottom.setText("Mini Snooker 3");
                break;


        }
    }
    /**
     * Opens the redeem calculator. Points are redeemed in steps of 50, up to userPoints/50 steps;
     * for example 170 points allow 3 steps, so the gift amount runs from 0 to 150. redeemData must
     * already be filled by getRedeemPoints.
     */
    public void calculateRedeemPoints(){
        LayoutInflater inflater = LayoutInflater.from(this);
        View subView = inflater.inflate(R.layout.activity_reedem_point, null);
        final AlertDialog loginDialog = new AlertDialog.Builder(PoolActivity.this).create();
        loginDialog.setView(subView);
        loginDialog.setCanceledOnTouchOutside(false);
        countDisplay= subView.findViewById(R.id.amount);
        increase= subView.findViewById(R.id.increase);
        decrease= subView.findViewById(R.id.decrease);
        ImageView close= subView.findViewById(R.id.closeButtonInReddem);
        TextView walletPoint= subView.findViewById(R.id.walletpoints);
        final TextView redeempoint= subView.findViewById(R.id.redeemPoints);
        // Unboxing fails if redeemData has no "RedeemPoint" entry; getRedeemPoints always puts
        // one.
        final int redeemPoint=redeemData.get("RedeemPoint");
        final TextView giftAmount= subView.findViewById(R.id.giftAmount);
        redeempoint.setText(String.valueOf(redeemPoint));
        final Button redeemNow = subView.findViewById(R.id.redeemnowbutton);
        walletPoint.setText(String.valueOf(userPoints));
        giftAmount.setText(getResources().getString(R.string.Rs)+"0");
        increaseCount=userPoints/50;
        increaseCountDisplay=0;
        // With fewer than 50 points there is no step to add, so increase starts disabled.
        if(increaseCount==0){
            increase.setEnabled(false);
        }
        increase.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseCountDisplay++;
                countDisplay.setText(String.valueOf(increaseCountDisplay));
                int calculation=increaseCountDisplay*50;
                giftAmount.setText(getResources().getString(R.string.Rs) + String.valueOf(calculation));

                // Disables increase once the chosen steps reach the maximum; with 3 allowed steps,
                // the third click turns it off.
                if(increaseCount==increaseCountDisplay){
                    increase.setEnabled(false);
                }
                // Enabling decrease and redeem here, and disabling them at 0 in the decrease
                // handler, keeps the count from going below zero or redeeming nothing.
                if(increaseCountDisplay>0){
                    decrease.setEnabled(true);
                    redeemNow.setEnabled(true);
                }
            }
        });
        decrease.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                increaseCountDisplay--;
                countDisplay.setText(String.valueOf(increaseCountDisplay));
                // Stepping down from the maximum enables increase again.
                if(increaseCountDisplay<increaseCount)
                {
                    increase.setEnabled(true);
                }
                int calculation=increaseCountDisplay*50;
                if(increaseCountDisplay==0){
                    decrease.setEnabled(false);
                    redeemNow.setEnabled(false);
                }
                giftAmount.setText(getResources().getString(R.string.Rs)+String.valueOf(calculation));
            }
        });
        redeemNow.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The points to redeem are the chosen steps times 50, for example 2 steps give
                // 100.
                int calculation=increaseCountDisplay*50;
                loginDialog.dismiss();
                updateRedeemData(calculation,redeemPoint);
            }
        });
        close.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });
        loginDialog.show();
    }

    /**
     * Sends the redeem to the server and, on success, lowers the shown and stored points. The gift
     * is three hours per 50 points of the earlier RedeemPoint plus this amount: 50 earlier and 100
     * now give 150/50 = 3, so 9 hours.
     */
    public void updateRedeemData(final int amountDeducted,int redeemPoint){
        loading = ProgressDialog.show(this, null, "Progressing Redeem", true, false);
        final int id=redeemData.get("Id");
        // every 50 points earn 3 hours of discounted play
        final int countForGift=(redeemPoint+amountDeducted)/50;
        final int hoursToPlay=countForGift*3;
        RequestQueue requestQueue = ((Cache) getApplicationContext()).getRequestQueue();
        // All values go in the query string of a GET request; the server must answer with the
        // exact text "true" to count as success.
        StringRequest postRequest = new StringRequest(Request.Method.GET,"http://api.example/Service/UpdateRedeemPointOfUser?id="+id+"&redeemPoint="+amountDeducted+"&userId="+loggedInUserId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            if("true".equals(response)) {
                                loading.dismiss();
                                // The new balance comes from the dashboard text minus the redeemed
                                // amount, for example 170 - 100 = 70. The userPoints field is not
                                // changed here and is read again from preferences in onResume.
                                int value = (Integer.parseInt(pointInDashboard.getText().toString())) - amountDeducted;
                                pointInDashboard.setText(String.valueOf(value));

                                SharedPreferences.Editor editor = sharedPrefrences.edit();
                                editor.putInt("points", value);
                                // commit writes the preferences synchronously, so the new balance
                                // is saved before the dialog appears.
                                editor.commit();
                                BaseClass.showDialogOK("Congratulations! you have earned 50% OFF on your bill for " + hoursToPlay + " hours playing", PoolActivity.this);
                            } else{
                                loading.dismiss();
                                Toast.makeText(PoolActivity.this,"Fail to redeem points. Please try again",Toast.LENGTH_SHORT).show();

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Toast.makeText(PoolActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Volley reads the timeout in milliseconds, so 50000 waits 50 seconds. retry rethrows the
        // error it gets, so a failed attempt goes straight to the error listener without another
        // try.
        postRequest.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.add(postRequest);
    }
    /**
     * Shows the details of one board: title, price per minute and points. A logged-in user sees a
     * lock button only while the board's status is "2"; everyone else sees only an OK button. The
     * game is found through BaseClass.getGameById in the current gamesList.
     */
    public void ShowDialog(View view,final int gameId) {
        Map<String, String> gameData = BaseClass.getGameById(gameId, gamesList);
        LayoutInflater inflater = LayoutInflater.from(this);
        View subView = inflater.inflate(R.layout.pooldetail, null);
        final AlertDialog loginDialog = new AlertDialog.Builder(PoolActivity.this).create();
        loginDialog.setView(subView);
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView displayTitle = subView.findViewById(R.id.pooldisplaytitle);
        TextView displayAmount = subView.findViewById(R.id.amountDisplay);
        TextView displayPoint = subView.findViewById(R.id.earnPointsDisplay);
        Button lock = subView.findViewById(R.id.lockButton);
        ImageView close= subView.findViewById(R.id.closeButtonboard);
        Button ok= subView.findViewById(R.id.okButton);
        TextView lockWarning= subView.findViewById(R.id.lockwarningdisplay);
        ImageView infoLock= subView.findViewById(R.id.infolock);
        // Saved in the static field so clickLock can name the board after the lock succeeds.
        selectedGameTitle = gameData.get("Title");
        String points = gameData.get("Point");
        displayTitle.setText(selectedGameTitle);
        displayAmount.setText(getResources().getString(R.string.Rs)+gameData.get("Price")+"/min");
        displayPoint.setText(points);
        String status = gameData.get("Status");
        close.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });
        // status must not be null here, so every game map needs a Status entry.
        if (isLoggedIn && status.equalsIgnoreCase("2")) {
            lock.setVisibility(View.VISIBLE);
            lockWarning.setVisibility(View.VISIBLE);
            infoLock.setVisibility(View.VISIBLE);
            lock.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginDialog.dismiss();
                    // The list is read again from Cache at click time, so the booking check sees
                    // changes that arrived after the dialog opened.
                    gamesList = ((Cache) getApplication()).getGames();
                    // Only one booked board per user: if any board with status 1 or 3 carries this
                    // user's id, the lock request is not sent.
                    boolean canBook=hasNoBookedBoard(gamesList,loggedInUserId);
                    if(canBook) {
                        lockTheBoard(gameId);
                    }else{
                        BaseClass.showDialogOK("You have already booked a board",PoolActivity.this);
                    }
                }
            });
        } else {
            ok.setVisibility(View.VISIBLE);
            ok.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginDialog.dismiss();
                }
            });
        }
        loginDialog.show();
    }

    // true when the user has no board with status "1" or "3" under their id
    public boolean hasNoBookedBoard(List<Map<String,String>> gamesData,int userId){
        // The loop keeps going after a match, so the result is false if any entry matches. An
        // empty list gives true, and a booked entry with a non-numeric UserId would throw.
        boolean result=true;
        for(Map<String,String> data:gamesData){
            String status=data.get("Status");
            if((status.equals("1")||status.equals("3")) && data.containsKey("UserId") && Integer.parseInt(data.get("UserId"))==userId){
                result=false;
            }
        }

        return result;
    }

    /**
     * Asks the server to lock a board for the logged-in user. On the text "true" it marks the
     * board status "3" in the cache with the user's name and image, shows the lock rules, and
     * schedules the follow-up check. Any other answer shows a "lock disabled" message.
     */
    public void lockTheBoard(final int gameId) {
        loading = ProgressDialog.show(this, null, "Locking...", true, false);
        RequestQueue requestQueue = ((Cache) getApplicationContext()).getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "http://api.example/Service/LockBoard?userId=" + loggedInUserId + "&gameId=" + gameId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is dismissed before the response is checked, so it
                        // closes on both outcomes.
                        loading.dismiss();
                        if (response.equalsIgnoreCase("true")) {
                            // imagepath is the full URL, so the cache stores only its file name
                            // (imgurl), while the board redraw uses getLocalImage because the user
                            // id matches.
                            updateCacheAndSetPool(String.valueOf(gameId),name,"3",imagepath,String.valueOf(loggedInUserId));
                            clickLock();
                            checkBoardStatusForLock(gameId);
                        } else {
                            BaseClass.showDialogOK("Lock is Disabled at this time. Try after some time", PoolActivity.this);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Toast.makeText(PoolActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        postRequest.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.add(postRequest);
    }

    /**
     * 600000 ms is ten minutes. If the board is then still in status "3", UpdateStatusService is
     * started with the user and game ids; a board that has changed status by then starts nothing.
     */
    public void checkBoardStatusForLock(final int gameId){
        // The Handler is made on the thread that calls this method, here the main thread from the
        // Volley listener, so the Runnable runs there and can read the cache directly.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gamesList = ((Cache) getApplicationContext()).getGames();
                Map<String,String> gameData=BaseClass.getGameById(gameId,gamesList);
                String status=gameData.get("Status");
                if(status.equals("3")){
                    Intent service=new Intent(PoolActivity.this,UpdateStatusService.class);
                    service.putExtra("userId",loggedInUserId);
                    service.putExtra("gameId",gameId);
                    startService(service);
                }
            }
        }, 600000L);
    }

    /**
     * Shows the lock success dialog. The board title in the message comes from selectedGameTitle
     * and the rules text is filled with lockTime.
     */
    private void clickLock() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View subView = inflater.inflate(R.layout.lockwarning, null);
        final AlertDialog loginDialog = new AlertDialog.Builder(PoolActivity.this).create();
        loginDialog.setView(subView);
        loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView successMessage = subView.findViewById(R.id.lockSuccessfulmessage);
        String successfull=String.format(getResources().getString(R.string.lockSuccessful),selectedGameTitle);
        String lockRulesText=String.format(getResources().getString(R.string.PoolGameLockRules),lockTime);
        successMessage.setText(successfull);
        TextView message= subView.findViewById(R.id.lockwarningmessage);
        message.setText(lockRulesText);
        Button ok = subView.findViewById(R.id.okayLock);
        ok.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();

            }
        });
        loginDialog.show();
    }

    /**
     * A confirm dialog that reuses the OK layout with its hidden "no" button shown. "YES" calls
     * finishAffinity, which closes this activity and the ones below it in the task that share its
     * affinity.
     */
    private void showDialogYesNo(String message) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View subView = inflater.inflate(R.layout.ok_alert, null);
        final AlertDialog loginDialog = new AlertDialog.Builder(PoolActivity.this).create();
        loginDialog.setView(subView);
        loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView messageText = subView.findViewById(R.id.okmessageText);
        Button no = subView.findViewById(R.id.noclick);
        Button yes = subView.findViewById(R.id.okclick);
        no.setVisibility(View.VISIBLE);
        messageText.setText(message);
        yes.setText("YES");

        yes.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
                ActivityCompat.finishAffinity(PoolActivity.this);

            }
        });
        no.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });
        loginDialog.show();
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is closed does it ask whether to
        // exit.
        if(drawer.isDrawerOpen(Gravity.START)){
            drawer.closeDrawer(Gravity.START);
        }else{
            showDialogYesNo("Are you sure you want to exit?");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pool, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true marks the settings item as handled; no action is attached to it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the points again each time the screen returns to the front, so a balance saved by
        // the redeem flow or another screen shows on the dashboard and in userPoints.
        sharedPrefrences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
        userPoints = sharedPrefrences.getInt("points", 0);
        pointInDashboard.setText(String.valueOf(userPoints));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate; without it the system would report a leaked
        // receiver when the activity is destroyed.
        unregisterReceiver(activityReceiver);
    }

    /**
     * Reads the installed versionName and starts the store-page check in the background; the
     * result is handled in ForceUpdateAsync.onPostExecute.
     */
    public void forceUpdate(){
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String currentVersion = packageInfo.versionName;

        new ForceUpdateAsync(currentVersion,PoolActivity.this).execute();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer is closed before any choice is handled, so it is already shut when another
        // screen opens or a dialog appears.
        drawer.closeDrawer(Gravity.START);
        if (id == R.id.nav_home) {
            // already on the home screen
        } else if (id == R.id.nav_othergame) {
            Intent other_game= new Intent(PoolActivity.this,OtherGamesActivity.class);
            this.startActivity(other_game);
            this.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_in_left);
        } else if (id == R.id.nav_logout) {
            new android.app.AlertDialog.Builder(this)
                    .setTitle("Logout")
                    .setCancelable(true)
                    .setMessage(getResources().getString(R.string.logout_msg))
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Logout wipes all saved login values, then writes back only the local
                            // image path, so the picture file path survives for the next login on
                            // this device.
                            SharedPreferences pref = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.clear();
                            editor.commit();
                            editor.putString("localimgurl",imgLocalPath);
                            editor.commit();
                            ((Cache)getApplicationContext()).setIsLoggedIn(false);
                            Toast.makeText(PoolActivity.this, "You have successfully been logged out", Toast.LENGTH_SHORT).show();
                            PoolActivity.this.finish();
                            Intent mainActivity = new Intent(PoolActivity.this, MainActivity.class);
                            PoolActivity.this.startActivity(mainActivity);
                            PoolActivity.this.overridePendingTransition(android.R.anim.slide_out_right, android.R.anim.slide_in_left);
                        }
                    }).setNegativeButton("No", null).show();


        } else if (id == R.id.redeem_menu) {
            // Below 50 points this choice does nothing, since one redeem step needs 50 points.
            if(userPoints>=50) {
                getRedeemPoints();
            }
        } else if (id==R.id.nav_updateprofile){
            // This drawer item opens MenuDisplay.
            Intent menuCard = new Intent(PoolActivity.this, MenuDisplay.class);
            this.startActivity(menuCard);
            this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_in_left);
        }
        return true;
    }

    /**
     * Gets the user's redeem record and current points from the server, saves the points, fills
     * redeemData and opens the calculator. The calculator opens only after this response, so
     * redeemData is never read before it is filled.
     */
    public void getRedeemPoints() {
        loading = ProgressDialog.show(this, null, "Fetching Redeem Points", true, false);
        RequestQueue requestQueue = ((Cache) getApplicationContext()).getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.GET,"http://api.example/Service/GetRedeemPointById?userId="+loggedInUserId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        try{
                            redeemData=new HashMap<>();
                            int id,amount,redeemUserId;
                            JSONObject jsonResponse = new JSONObject(response);
                            // optJSONObject gives null when "result" is missing or not an object,
                            // and then defaults are used: Id 0, RedeemPoint 0 and the logged-in
                            // user id.
                            JSONObject data=jsonResponse.optJSONObject("result");
                            redeemUserId=loggedInUserId;
                            id=0;
                            amount=0;

                            if(data!=null)
                            {
                                id = data.getInt("Id");
                                amount = data.getInt("RedeemPoint");
                                redeemUserId = data.getInt("UserId");
                            }

                            // "userPoints" is required. If it is missing, getInt throws
                            // JSONException, which is only printed, and the calculator does not
                            // open.
                            userPoints=jsonResponse.getInt("userPoints");
                            SharedPreferences.Editor editor = sharedPrefrences.edit();
                            editor.putInt("points", userPoints);
                            editor.commit();
                            redeemData.put("Id",id);
                            redeemData.put("RedeemPoint",amount);
                            redeemData.put("UserId",redeemUserId);
                            calculateRedeemPoints();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e){
                            Toast.makeText(PoolActivity.this,""+e.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                Toast.makeText(PoolActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        postRequest.setRetryPolicy(new RetryPolicy() {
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
        requestQueue.add(postRequest);
    }

    /**
     * Shows the user's referral code and, on share, dismisses the dialog and sends the share text
     * with the code plus an image saved by BaseClass.saveImage through the system chooser.
     */
    public void ShowShareDialog(View view){
        LayoutInflater inflater = LayoutInflater.from(this);
        View subView = inflater.inflate(R.layout.sharelayout, null);
        final AlertDialog loginDialog = new AlertDialog.Builder(PoolActivity.this).create();
        loginDialog.setView(subView);
        loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView displayCode = subView.findViewById(R.id.refercode);
        TextView shareButton= subView.findViewById(R.id.shareButtonclick);
        ImageView close= subView.findViewById(R.id.closeButton);
        displayCode.setText(referalCode);
        close.setOnClickListener(new ImageView.OnClickListener(){

            @Override
            public void onClick(View view) {
                loginDialog.dismiss();

            }
        });
        shareButton.setOnClickListener(new TextView.OnClickListener(){

            @Override
            public void onClick(View view) {
                loginDialog.dismiss();
                String shareMessage=String.format(getResources().getString(R.string.share_message),referalCode);

                // BaseClass.saveImage returns a string that is parsed as the Uri of the shared
                // image.
                Uri uri = Uri.parse(BaseClass.saveImage(PoolActivity.this));

                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sharingIntent.setType("image/png");
                // Gives the receiving app read access to the image Uri; without it the target may
                // not be able to open the attached picture.
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    PoolActivity.this.startActivity(Intent.createChooser(sharingIntent, "share using"));
                } catch(ActivityNotFoundException ex) {
                    Toast.makeText(PoolActivity.this, ""+ex.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });

        loginDialog.show();
    }

    /**
     * Reads the app's store page in the background to find the published version, and on the main
     * thread offers a non-cancellable update dialog when it differs from the installed one. The
     * result passes through the outer field latestVersion, not the returned object.
     */
    public class ForceUpdateAsync extends AsyncTask<String,String,JSONObject> {
        private String currentVersion;
        private Context context;


        public ForceUpdateAsync(String currentVersion, Context context){
            this.currentVersion = currentVersion;
            this.context = context;
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            try {
                // Fetches the store page with a 30-second timeout and a desktop browser user
                // agent, then parses the HTML with Jsoup.
                Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en").timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                if (doc != null) {
                    // Finds elements whose own text contains "Current Version". latestVersion ends
                    // up as the text of the last sibling of the last match, because each pass
                    // overwrites it.
                    Elements labels = doc.getElementsContainingOwnText("Current Version");
                    for (Element label : labels) {
                        if(label.siblingElements() != null){
                            Elements siblings = label.siblingElements();
                            for (Element sibling : siblings) {
                                latestVersion = sibling.text();
                            }
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // The returned empty object carries no data; onPostExecute reads latestVersion
            // instead.
            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if(latestVersion != null) {
                // Versions are compared as plain text without case, so "1.2" and "1.2.0" count as
                // different and would show the dialog.
                if (!currentVersion.equalsIgnoreCase(latestVersion)) {
                    // Shows the dialog only into a PoolActivity that is not finishing, which keeps
                    // it from being attached to a closing window.
                    if(context instanceof PoolActivity) {
                        if(!((Activity) context).isFinishing()) {
                            showForceUpdateDialog();
                        }
                    }
                }
            }
            super.onPostExecute(jsonObject);
        }

        public void showForceUpdateDialog() {

            // The dialog cannot be cancelled, so the only way out is the update button, which
            // opens the store entry and then closes the dialog.
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);
            // Also shows the found version number as a toast before the dialog.
            Toast.makeText(context,""+latestVersion,Toast.LENGTH_SHORT).show();
            alertDialogBuilder.setTitle(context.getString(R.string.youAreNotUpdatedTitle));
            alertDialogBuilder
                    .setMessage(context.getString(R.string.youAreNotUpdatedMessage)+" "+latestVersion + context.getString(R.string.youAreNotUpdatedMessage1))
                    .setCancelable(false)
                    .setPositiveButton(R.string.update,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // open the store page of the app
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                            dialog.cancel();
                        }
                    });

            alertDialogBuilder.show();
        }
    }
}
