/*
 * Lets the logged-in user choose a profile picture with the system content picker. The chosen
 * image is decoded and written again as a PNG into app-private storage, under the name from
 * BaseClass.localImageName. Its absolute path is then stored as localimgurl in the myloginapp
 * preferences, and the dashboard is reopened. On creation the stored picture is shown only if its
 * file exists and its name matches the current number and id, so a picture left by an earlier user
 * is not shown.
 */
package com.dorratia.poolgame;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

//Lets the user pick a profile picture, kept as a local file for this user
public class UpdateProfileActivity extends AppCompatActivity {
    /**
     * Request code checked in onActivityResult; results for any other code are ignored.
     */
    static final int PICK_PICTURE = 1;
    /**
     * Assigned in onCreate and read again in onActivityResult.
     */
    SharedPreferences sharedPrefrences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        CircleImageView profilePicture = findViewById(R.id.profilePicture);
        Button pickPicture = findViewById(R.id.pickPicture);
        sharedPrefrences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE);

        // Existence is checked first, so a path whose file is gone is skipped before any name is
        // compared.
        File file = new File(sharedPrefrences.getString("localimgurl", ""));
        if (file.exists() && BaseClass.isOriginalUser(file, sharedPrefrences.getString("mobile", null), sharedPrefrences.getInt("userid", 0))) {
            // The bitmap is downsampled to at most 256 pixels on its longer side, so a large photo
            // is not loaded at full size.
            profilePicture.setImageBitmap(BaseClass.getCompressedBitmap(file));
        }
        pickPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_PICTURE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other requests and results without a URI return here and leave the
        // stored picture as it was.
        if (requestCode != PICK_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The name depends only on number and id, so a new pick overwrites this user's earlier
        // picture.
        File file = new File(getFilesDir(), BaseClass.localImageName(sharedPrefrences.getString("mobile", null), sharedPrefrences.getInt("userid", 0)));
        // try-with-resources closes both streams whether or not the decode succeeds.
        try (InputStream in = getContentResolver().openInputStream(data.getData()); FileOutputStream out = new FileOutputStream(file)) {
            // decodeStream returns null for data it cannot decode, and the exception that follows
            // is caught below like an I/O error.
            BitmapFactory.decodeStream(in).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            // Returning here leaves localimgurl unchanged.
            return;
        }
        // commit is synchronous, so the new path is stored before the dashboard is created and
        // reads it.
        sharedPrefrences.edit().putString("localimgurl", file.getAbsolutePath()).commit();
        // the dashboard reads the picture when it is created
        Intent dashboard = new Intent(this, PoolActivity.class);
        // CLEAR_TOP removes the activities above an existing dashboard; with the standard launch
        // mode the dashboard is recreated, so it reads the picture again.
        dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(dashboard);
        finish();
    }
}
