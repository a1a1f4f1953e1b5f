package com.i7391.i7391App.activity.register;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** The account screens' tests: the stand-in server, and screens opened, typed into and pressed as a user does. */
public abstract class AccountScreens {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer().start();
        System.setProperty(OkGo.SERVER_PROPERTY, server.baseUrl());
        // An installed app is signed; the login screen reads its signature.
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[] {new android.content.pm.Signature("00")};
    }

    @After
    public void stopServer() {
        System.clearProperty(OkGo.SERVER_PROPERTY);
        server.stop();
        // The app's session and home switches are static: the next test starts logged out.
        com.i7391.i7391App.ShopApplication.setAccessToken("");
        com.i7391.i7391App.uilibrary.util.SessionManager.clear();
        com.i7391.i7391App.ShopApplication.setExtraData(null);
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen the activity started last, opened with the activity's intent. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return open(screen, intent);
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** A tap, later than the app's 300 ms double-tap guard. */
    protected static void tap(View v) throws Exception {
        Thread.sleep(310);
        v.performClick();
        idle();
    }

    protected static void tap(Activity a, int id) throws Exception {
        tap(a.findViewById(id));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the server's answers arrive there). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    /** Waits, the clock going on, until the activity has started another screen (some start it after a delay). */
    protected static void waitForNext(Activity from) throws Exception {
        waitFor(() -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return shadowOf(from).peekNextStartedActivity() != null;
        });
    }

    /** The text of the dialog shown last. */
    protected static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : texts(d.getWindow().getDecorView());
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((android.view.ViewGroup) v).getChildAt(i))).append(' ');
            }
        }
        return sb.toString();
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
        java.net.URL url = new java.net.URL(server.baseUrl() + "/api/usercenter?access_token=" + com.i7391.i7391App.ShopApplication.getAccessToken());
        try (java.util.Scanner in = new java.util.Scanner(url.openStream(), "UTF-8")) {
            String body = in.useDelimiter("\\A").next();
            com.i7391.i7391App.ShopApplication.setUserInfor(new com.i7391.i7391App.model.UserInfor(
                    new org.json.JSONObject(body).getJSONObject("data").toString()));
        }
    }
}
