/*
 * Sends the first launch to Guide after recording KEY_GUIDE_SHOWN, and every later launch straight
 * to MainActivity.
 */
package com.i7391.i7391App.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.i7391.i7391App.util.PrefsHelper;

/**
 * 启动页：第一次启动进入引导页，之后直接进入主页面
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean guideShown = (boolean) PrefsHelper.get(this, "KEY_GUIDE_SHOWN", false);
        if (!guideShown)
            PrefsHelper.put(this, "KEY_GUIDE_SHOWN", true);
        startActivity(new Intent(this, guideShown ? MainActivity.class : Guide.class));
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
