package com.i7391.i7391App.uilibrary.util;

import com.i7391.i7391App.ShopApplication;

/**
 * Ends the signed-in session on this device. Callers clear the access token themselves; this
 * drops the stored profile of the user, so screens that read the user send it to login.
 */
public class SessionManager {

    public static void clear() {
        ShopApplication.setUserInfor(null);
    }
}
