/*
 * Checks logout on both sides: the test server's push-token map empties and the app's stored
 * access token becomes empty.
 */
package com.i7391.i7391App.activity.setting;

import static org.junit.Assert.assertTrue;


import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.MainActivity;
import com.i7391.i7391App.activity.register.AccountScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends AccountScreens {

    /** Me tab → 設定 → log out → confirm: the device's push token is dropped and the app forgets the session. */
    @Test
    public void logOut() throws Exception {
        MainActivity main = loginAs("twuser", "tw123456");
        // A token is added for user 1001 by hand, so the logout has one to remove and the empty
        // check below means something.
        server.state().pushTokens.put("device-token", 1001);
        SettingActivity settings = open(main, meRow(main, "設定"));
        tap(settings, R.id.logoutButton);
        // The confirm button lives in a dialog, found as the latest dialog shown.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        waitFor(() -> server.state().pushTokens.isEmpty());
        waitFor(() -> ShopApplication.getAccessToken().isEmpty());
    }
}
