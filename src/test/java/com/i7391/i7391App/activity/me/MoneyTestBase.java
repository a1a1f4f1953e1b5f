package com.i7391.i7391App.activity.me;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.MainActivity;
import com.i7391.i7391App.util.PrefsHelper;
import com.lzy.okgo.OkGo;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;
import standin.server.User;

/** The money jobs' tests: the stand-in server, a signed-in user, and the app's own way from the Me tab to each screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public abstract class MoneyTestBase {
    protected StandInServer server;
    protected User user;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer().start();
        System.setProperty(OkGo.SERVER_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(OkGo.SERVER_PROPERTY);
        server.stop();
    }

    /** The main screen on its Me tab, signed in as the user (the token and currency type the login screen stores). */
    protected MainActivity meTab(int userId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        user = server.state().userById(userId);
        ShopApplication.setAccessToken(server.state().login(user));
        PrefsHelper.put(app, "CURRENCY_TYPE", user.type);
        PrefsHelper.put(app, "whatfragment", 4);
        return launch(new Intent(app, MainActivity.class));
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Taps the view (or the first ancestor that takes taps) and opens the screen it starts. */
    protected <T extends Activity> T open(Activity from, View view) throws Exception {
        click(view);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        return launch(next);
    }

    protected <T extends Activity> T open(Activity from, String text) throws Exception {
        return open(from, withText(from.getWindow().getDecorView(), text));
    }

    protected void click(View view) throws Exception {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        // The screens drop a tap that comes within 300 ms (wall clock) of the last one.
        Thread.sleep(310);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(310));
        view.performClick();
        settle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The shown view whose text is this. */
    protected View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All texts of the view tree, one per line. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the dialogs on screen. */
    protected static String dialogTexts() {
        StringBuilder sb = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                sb.append(texts(dialog.getWindow().getDecorView()));
            }
        }
        return sb.toString();
    }

    /** Runs the main looper until no HTTP call is running or waiting (at most 10 s). */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (i > 2 && OkGo.getInstance().client().dispatcher().runningCallsCount() == 0
                    && OkGo.getInstance().client().dispatcher().queuedCallsCount() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(50);
        }
    }
}
