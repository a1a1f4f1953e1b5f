/*
 * Drives the login screen's Facebook entry, with the SDK's answer set through the
 * LoginManager.USER_ID_PROPERTY system property. A bound id logs its user in; an unbound one
 * reaches FacebookBindingActivity1, where the test picks either binding to an account or
 * registering. Each path then follows the app's screens in order, reading captchas and SMS codes
 * from server.state(), and ends by checking that the server maps the Facebook id to a user. The
 * property is cleared after every test, so a later test never inherits a Facebook id.
 */
package com.i7391.i7391App.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.facebook.login.LoginManager;
import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric runs the activities inside the JVM; app signing, logout and the helpers come from
 * AccountScreens.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends AccountScreens {

    @After
    public void noFacebookUser() {
        System.clearProperty(LoginManager.USER_ID_PROPERTY);
    }

    /** Me tab → 登入 → the Facebook entry, the Facebook SDK answering with the id. */
    private static LoginNewActivity facebookLogin(String facebookId) throws Exception {
        // The property is set before the Facebook entry is tapped, because the SDK's answer comes
        // from it.
        System.setProperty(LoginManager.USER_ID_PROPERTY, facebookId);
        LoginNewActivity login = loginScreen();
        tap(login, R.id.layout_facebook_login);
        return login;
    }

    /** An unbound Facebook id: the screen of the choice between binding and registering, the way picked. */
    private static FacebookBindingActivity1 choose(String facebookId, int way) throws Exception {
        LoginNewActivity login = facebookLogin(facebookId);
        // The choice screen is started only after the server answers, so the clock runs until it
        // appears.
        waitForNext(login);
        FacebookBindingActivity1 choice = next(login, FacebookBindingActivity1.class);
        // The way is a radio button id; tapping next then moves on to that path's screen.
        tap(choice, way);
        tap(choice, R.id.next);
        return choice;
    }

    /** A Facebook id bound to twuser logs twuser in. */
    @Test
    public void logInWithFacebook() throws Exception {
        // Id 10001 is bound to user 1001. The test passes once the server shows that user online
        // and the app holds a non-empty access token.
        facebookLogin("10001");
        waitFor(() -> server.state().isOnline(server.state().userById(1001)));
        waitFor(() -> ShopApplication.getAccessToken() != null && !ShopApplication.getAccessToken().isEmpty());
    }

    /** An unbound Facebook id → bind → log in to twuser → SMS code → bound. */
    @Test
    public void bindFacebookToExistingAccount() throws Exception {
        FacebookBindingActivity1 choice = choose("20002", R.id.radio_bind_b);

        FacebookBindingActivity2 account = next(choice, FacebookBindingActivity2.class);
        waitFor(() -> !server.state().captchas.isEmpty());
        type(account, R.id.et_account, "twuser");
        type(account, R.id.et_password, "tw123456");
        type(account, R.id.et_verify_code, server.state().captchas.values().iterator().next());
        tap(account, R.id.bt_login);
        waitForNext(account);

        FacebookBindingActivity3_1 sms = next(account, FacebookBindingActivity3_1.class);
        // Waiting for the account's phone number on the SMS screen makes sure the user info has
        // loaded before the code is requested.
        waitFor(() -> "0912345678".equals(((android.widget.TextView) sms.findViewById(R.id.tv_facebook_bind_userinfo)).getText().toString()));
        tap(sms, R.id.tv_facebook_resend_code);
        // The bind code is stored under "fbbind:" plus the user id, here 1001.
        waitFor(() -> server.state().smsCodes.containsKey("fbbind:1001"));
        type(sms, R.id.et_facebook_code, server.state().smsCodes.get("fbbind:1001"));
        tap(sms, R.id.bnt_facebook_code_input);
        waitFor(() -> server.state().facebookIds.containsKey("20002"));
        // The new binding maps id 20002 to user 1001.
        assertEquals(Integer.valueOf(1001), server.state().facebookIds.get("20002"));
    }

    /** An unbound Facebook id → register → Taiwan → phone and SMS code → name, ID, password: a new user bound to it. */
    @Test
    public void registerThroughFacebook() throws Exception {
        FacebookBindingActivity1 choice = choose("30003", R.id.radio_register_b);
        RegisterActivity areas = next(choice, RegisterActivity.class);
        // chooseTaiwan taps the fourth area row, at index 3.
        chooseTaiwan(areas);

        FacebookBindingActivity4 phone = next(areas, FacebookBindingActivity4.class);
        type(phone, R.id.facebook_binding_phone_edit4, "0933444555");
        tap(phone, R.id.facebook_binding_code_button4);
        // The sign-up code's key is "reg:" plus the area code and the number as typed: 886 +
        // 0933444555 gives reg:8860933444555.
        waitFor(() -> server.state().smsCodes.containsKey("reg:8860933444555"));
        type(phone, R.id.facebook_binding_code_edit4, server.state().smsCodes.get("reg:8860933444555"));
        tap(phone, R.id.facebook_confirm_button4);
        waitForNext(phone);

        FacebookBindingActivity5 form = next(phone, FacebookBindingActivity5.class);
        type(form, R.id.et_password, "abc12345");
        type(form, R.id.et_password_confirm, "abc12345");
        type(form, R.id.et_user, "林小美");
        type(form, R.id.et_id_card, "A223456789");
        tap(form, R.id.btn_com);
        waitFor(() -> server.state().facebookIds.containsKey("30003"));
        // The user bound to 30003 is the one just created, with the phone number typed above.
        assertEquals("0933444555", server.state().userById(server.state().facebookIds.get("30003")).mobile);
    }

    /** An unbound Facebook id → register → other region (area 5, Malaysia +60) → phone: the sign-up code goes to the +60 number. */
    @Test
    public void facebookSignUpCodeGoesToTheOtherRegionsNumber() throws Exception {
        FacebookBindingActivity1 choice = choose("40004", R.id.radio_register_b);
        RegisterActivity areas = next(choice, RegisterActivity.class);
        android.widget.ListView list = areas.findViewById(R.id.lcv_register_area);
        // Index 4 is the fifth area row.
        tap(list.getChildAt(4).findViewById(R.id.ll_area_item_root));
        tap(areas, R.id.btn_homepage_next);

        FacebookBindingActivity4 phone = next(areas, FacebookBindingActivity4.class);
        type(phone, R.id.facebook_binding_phone_edit4, "0198765432");
        tap(phone, R.id.facebook_binding_code_button4);
        // With area code 60 the key is reg:600198765432, so the code went to the +60 number, with
        // its leading zero kept.
        waitFor(() -> server.state().smsCodes.containsKey("reg:600198765432"));
    }
}
