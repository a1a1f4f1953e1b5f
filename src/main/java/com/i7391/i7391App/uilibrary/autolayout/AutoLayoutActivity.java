package com.i7391.i7391App.uilibrary.autolayout;

import android.support.v7.app.AppCompatActivity;

/**
 * The root of every screen of the app. Layouts are written in dp; fitting them to the screen's
 * size is left to AndroidAutoSize, which each screen configures through CustomAdapt.
 */
public class AutoLayoutActivity extends AppCompatActivity {
}
