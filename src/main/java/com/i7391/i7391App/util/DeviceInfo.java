package com.i7391.i7391App.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * What the server is told about the phone at login and registration.
 */
public class DeviceInfo {

    public static String getModel() {
        return Build.MODEL;
    }

    /** The Android id of the device, which stays the same until a factory reset. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Maker, model and Android version in one line, e.g. "Google Pixel 7 Android 14". */
    public static String getInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
