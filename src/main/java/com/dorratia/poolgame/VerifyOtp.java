/*
 * Lets a user type a mobile number, checks its length, then looks the user up on the server
 * through the Volley queue held by the application object. The login click calls getData, whose
 * response listener parses the JSON reply. An id of 0 or a false membership flag shows a dialog
 * that leads back to MainActivity. Otherwise the raw reply is saved through BaseClass and
 * PoolActivity is opened with the number. The progress bar is shown when the request starts and
 * hidden in both the success and the error callback.
 */
package com.dorratia.poolgame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

import java.net.URLEncoder;

//Activity in which the user enters a mobile number; a club member is taken on to PoolActivity
public class VerifyOtp extends AppCompatActivity {
    EditText mobileNumber;
    Button login;
    /**
     * Set on each login click; getData encodes it into the query, and the member path passes it to
     * PoolActivity.
     */
    String _mobileNumber = "";
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);

        mobileNumber = findViewById(R.id.mobilenumberlogin);
        login = findViewById(R.id.loginmobile);
        progressBar = findViewById(R.id.progressBar);

        progressBar.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);

        // onclick on login button
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide keyboard
                BaseClass.hideKeyboard(view, VerifyOtp.this);
                _mobileNumber = mobileNumber.getText().toString();
                // Only length is checked: any text of 10 or more characters, such as an 11-digit
                // number, goes on to getData, while empty or shorter text sets an error on the
                // field instead.
                if (!TextUtils.isEmpty(_mobileNumber) && _mobileNumber.length() >= 10) {
                    //fetch data from server
                    getData();
                }
                else
                    mobileNumber.setError("Invalid Mobile Number");
            }
        });
    }

    //Fetches data from Server and proceeds if the result is valid
    public void getData()
    {
        try {
            progressBar.setVisibility(View.VISIBLE);

            // The application context must be a Cache, or this cast throws and the outer catch
            // shows the exception message.
            RequestQueue queue = ((Cache) getApplicationContext()).getRequestQueue();

            // Encoding keeps characters such as '+' or spaces intact in the query string; encode
            // can throw, which the outer catch also handles.
            final StringRequest request = new StringRequest(Request.Method.GET, "http://api.cuegame.example/Service/GetUserDetail?mobileNumber=" + URLEncoder.encode(_mobileNumber, "UTF-8"), new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {

                    try {
                        // Hidden before parsing, so the bar also disappears when the JSON is
                        // malformed and the catch below runs.
                        progressBar.setVisibility(View.GONE);
                        JSONObject jsonObject = new JSONObject(s);
                        // getJSONObject, getInt and getBoolean throw when the User object or a key
                        // is absent; the catch then toasts that exception's message.
                        int userId = jsonObject.getJSONObject("User").getInt("Id");
                        boolean isMemberOfClub = jsonObject.getJSONObject("User").getBoolean("IsMemberOfClub");

                        // if user is not a member of the club
                        if(userId ==0 || !isMemberOfClub)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(VerifyOtp.this);
                            builder.setTitle("Information")
                                    .setCancelable(false)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage("You do not have membership of Corner Pocket.\nEither Register with Corner Pocket or Login as a Guest")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                        // if user clicks OK
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            //returned to main activity

                                            finish();
                                            Intent returnToMainActivity = new Intent(VerifyOtp.this, MainActivity.class);
                                            startActivity(returnToMainActivity);
                                            overridePendingTransition(android.R.anim.slide_out_right, android.R.anim.slide_in_left);
                                        }
                                    }).show();
                        }
                        else
                        {
                            //if member of club then store data and take to next screen

                            BaseClass.saveSharedData(s,VerifyOtp.this);
                            Intent login = new Intent(VerifyOtp.this,PoolActivity.class);
                            login.putExtra("PhoneNumber",_mobileNumber);
                            startActivity(login);
                            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_in_left);
                            finish();
                        }
                    }
                    catch(Exception ex)
                    {
                        Toast.makeText(VerifyOtp.this,ex.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressBar.setVisibility(View.GONE);

                    // A timeout and a lost connection both show the same message.
                    if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                        Toast.makeText(VerifyOtp.this, "Network Timeout", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof AuthFailureError) {
                        Toast.makeText(VerifyOtp.this, "Authentication Failure", Toast.LENGTH_SHORT).show();
                    } else if (volleyError instanceof ServerError) {
                        Toast.makeText(VerifyOtp.this, "", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(VerifyOtp.this, "Oops. Timeout error!", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Each attempt waits up to 50000 ms, and retry rethrows the error at once, so a failed
            // attempt goes straight to the error listener without being repeated.
            request.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 50000;
                }

                @Override
                public void retry(VolleyError volleyError) throws VolleyError {
                    throw volleyError;
                }
            });
            // Adding to the queue sends the request asynchronously, so getData returns at once;
            // Volley runs the listeners later on the main thread.
            queue.add(request);
        }
        catch(Exception ex)
        {
            Toast.makeText(VerifyOtp.this,""+ex.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }
}
