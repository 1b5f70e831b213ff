/*
 * Shows one static layout and keeps no state; everything on screen comes from
 * activity_menu_display.
 */
package com.dorratia.poolgame;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

//Shows the club's menu card
public class MenuDisplay extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_display);
    }
}
