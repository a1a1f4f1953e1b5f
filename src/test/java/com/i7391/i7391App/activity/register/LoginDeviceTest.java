/*
 * Drives a login from a device the server has not recorded through the SMS rebinding screen. The
 * captcha and SMS code are read straight from the test server's state.
 */
package com.i7391.i7391App.activity.register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginDeviceTest extends AccountScreens {

    /** A login from another device → SMS code for the device change → logged in, this device remembered. */
    @Test
    public void confirmNewDeviceBySms() throws Exception {
        // Giving the account a stored device unlike this app's sends login down the device-change
        // path to the rebinding screen.
        server.state().userByName("twuser").device = "the-old-phone";
        LoginNewActivity login = loginScreen();
        waitFor(() -> !server.state().captchas.isEmpty());
        type(login, R.id.edittext_account, "twuser");
        type(login, R.id.edittext_password, "tw123456");
        // Takes the first captcha issued, which is right only while the login screen has requested
        // exactly one.
        type(login, R.id.edittext_captcha, server.state().captchas.values().iterator().next());
        tap(login, R.id.button_login);
        waitForNext(login);

        LoginRebindingEquipmentActivity confirm = next(login, LoginRebindingEquipmentActivity.class);
        tap(confirm, R.id.tv_resend_iv4);
        waitFor(() -> server.state().smsCodes.containsKey("twuser"));
        type(confirm, R.id.cet_iv4, server.state().smsCodes.get("twuser"));
        tap(confirm, R.id.btn_submit_iv4);
        waitFor(() -> server.state().isOnline(server.state().userByName("twuser")));
        // Once the SMS code is accepted, the stored device is this app's open UDID in place of the
        // old value.
        assertEquals(ShopApplication.getOpenUdid(), server.state().userByName("twuser").device);
    }
}
