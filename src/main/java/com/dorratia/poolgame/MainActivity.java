/*
 * Launcher screen that starts the board download as soon as it is created and offers two ways on:
 * login opens VerifyOtp, and guest opens PoolActivity with no login data. The download goes
 * through the app-wide Volley queue in Cache, and BaseClass.getGames parses the answer into
 * Cache's main board list. Nothing waits for the download, so either button can be pressed before
 * the boards arrive.
 */
package com.dorratia.poolgame;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

//Launcher: loads the pool boards and lets the user log in or go on as a guest
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or both buttons come back null.
        setContentView(R.layout.activity_main);
        Button login = findViewById(R.id.loginButton);
        Button guest = findViewById(R.id.guestButton);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, VerifyOtp.class));
            }
        });
        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PoolActivity.class));
            }
        });
        // Called from onCreate, so each recreation of this screen, such as after rotation, sends a
        // new request.
        getGames();
    }

    public void getGames() {
        // The queue lives in the Application, so it is not tied to this activity instance.
        RequestQueue requestQueue = ((Cache) getApplicationContext()).getRequestQueue();
        // The request is a POST with no parameters; Volley calls both listeners on the main
        // thread.
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.example/Service/GetGames", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // false sends the result to Cache.setGames rather than setOtherGames.
                    BaseClass.getGames(new JSONObject(response), MainActivity.this, false);
                } catch (JSONException e) {
                    // A malformed answer is only logged, and Cache keeps its previous boards,
                    // which are empty on a first start.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Concatenation makes the text non-null; an error without a message shows the word
                // null.
                Toast.makeText(MainActivity.this, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Adding returns at once, so onCreate ends before any answer arrives.
        requestQueue.add(request);
    }
}
