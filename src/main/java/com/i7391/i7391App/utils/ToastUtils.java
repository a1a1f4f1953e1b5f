package com.i7391.i7391App.utils;

import android.widget.Toast;

import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.util.AppLog;

/**
 * Short messages for the user, and developer messages that only debug builds show or log.
 */
public class ToastUtils {

    public static void show(String message) {
        Toast.makeText(ShopApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    /** Shows the message only while AppLog's debug switch is on. */
    public static void showDebug(String message) {
        if (AppLog.bDebug) {
            show(message);
        }
    }

    /** Writes the message to the debug log. */
    public static void log(String message) {
        AppLog.logDebug(message);
    }
}
