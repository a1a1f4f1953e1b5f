/*
 * Thin wrappers over android.util.Log for debug, error and info messages, all switched by one
 * shared static flag; every method except logInfoWithTag uses the fixed tag "tag".
 */
package com.i7391.i7391App.util;

import android.util.Log;

public class AppLog {

    /**
     * Public and mutable, so any caller can silence every method here at runtime by setting it to
     * false.
     */
    public static boolean bDebug = true;

    /**
     * 記錄除錯訊息
     *
     * @param str
     *            訊息內容
     */
    public static void logDebug(String str) {
        if (bDebug) {
            Log.d("tag", str);
        }
    }

    /**
     * 記錄錯誤訊息
     *
     * @param str
     *            訊息內容
     */
    public static void logError(String str) {
        if (bDebug) {
            Log.e("tag", str);
        }
    }

    public static void logInfoWithTag(String tag, String str) {
        if (bDebug) {
            Log.i(tag, str);
        }
    }

    public static void logInfo(String str) {
        if (bDebug) {
            Log.i("tag", str);
        }
    }

}
