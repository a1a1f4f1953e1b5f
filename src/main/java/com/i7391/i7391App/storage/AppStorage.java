/*
 * Holds the app's folder path on external storage, fixed at class load.
 */
package com.i7391.i7391App.storage;

import android.os.Environment;

public class AppStorage {
    public static final String appDirectory= Environment.getExternalStorageDirectory().getPath() + "/CardShopAPP";
}
