package com.i7391.i7391App.activity.register;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.i7391.i7391App.JobTestBase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** The account screens' tests: a signed app, and the session gone after each test. */
public abstract class AccountScreens extends JobTestBase {

    @Before
    public void signTheApp() {
        // An installed app is signed; the login screen reads its signature.
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[] {new android.content.pm.Signature("00")};
    }

    @After
    public void loggedOut() {
        // The app's session and home switches are static: the next test starts logged out.
        com.i7391.i7391App.ShopApplication.setAccessToken("");
        com.i7391.i7391App.uilibrary.util.SessionManager.clear();
        com.i7391.i7391App.ShopApplication.setExtraData(null);
    }

    /** Waits, the clock going on, until the activity has started another screen (some start it after a delay). */
    protected static void waitForNext(Activity from) throws Exception {
        waitFor(() -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return shadowOf(from).peekNextStartedActivity() != null;
        });
    }

    /** Taiwan picked in the register screen's list of areas, then on. */
    protected static void chooseTaiwan(RegisterActivity areas) throws Exception {
        android.widget.ListView list = areas.findViewById(com.i7391.i7391App.R.id.lcv_register_area);
        tap(list.getChildAt(3).findViewById(com.i7391.i7391App.R.id.ll_area_item_root));
        tap(areas, com.i7391.i7391App.R.id.btn_homepage_next);
    }

    /** Logs in on the login screen, then loads the user centre's info as the Me tab does. */
    protected void loginAs(String name, String pwd) throws Exception {
        LoginNewActivity login = open(LoginNewActivity.class, new Intent());
        waitFor(() -> !server.state().captchas.isEmpty());
        type(login, com.i7391.i7391App.R.id.edittext_account, name);
        type(login, com.i7391.i7391App.R.id.edittext_password, pwd);
        type(login, com.i7391.i7391App.R.id.edittext_captcha, server.state().captchas.values().iterator().next());
        tap(login, com.i7391.i7391App.R.id.button_login);
        waitFor(() -> server.state().isOnline(server.state().userByName(name)));
        waitFor(() -> !com.i7391.i7391App.ShopApplication.getAccessToken().isEmpty());
        // The login screen leaves 1.1 s after its success dialog, finishing the screens open then.
        idleFor(1100);
        java.net.URL url = new java.net.URL(server.baseUrl() + "/api/usercenter?access_token=" + com.i7391.i7391App.ShopApplication.getAccessToken());
        try (java.util.Scanner in = new java.util.Scanner(url.openStream(), "UTF-8")) {
            String body = in.useDelimiter("\\A").next();
            com.i7391.i7391App.ShopApplication.setUserInfor(new com.i7391.i7391App.model.UserInfor(
                    new org.json.JSONObject(body).getJSONObject("data").toString()));
        }
    }
}
