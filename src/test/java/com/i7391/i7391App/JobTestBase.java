package com.i7391.i7391App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.activity.MainActivity;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.util.PrefsHelper;
import com.lzy.okgo.OkGo;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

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

/** The job tests' common part: the stand-in server, a signed-in user, and screens opened, typed into and pressed as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class JobTestBase {
    protected StandInServer server;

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

    /** The user as the login screen leaves him: token, user id and currency in the prefs, his info as the user centre answers it (returned). */
    protected UserInfor signIn(int uid) {
        User u = server.state().userById(uid);
        ShopApplication.setAccessToken(server.state().login(u));
        PrefsHelper.put(RuntimeEnvironment.getApplication(), "ACCESS_UID", uid);
        PrefsHelper.put(RuntimeEnvironment.getApplication(), "CURRENCY_TYPE", u.type);
        return loadUserInfo();
    }

    /** The stand-in server's usercenter answer for the signed-in user, kept as the app keeps it (the Me tab loads it so). */
    protected UserInfor loadUserInfo() {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(server.baseUrl() + "/api/usercenter?access_token="
                + ShopApplication.getAccessToken()).openStream(), "UTF-8")) {
            UserInfor info = new UserInfor(new org.json.JSONObject(in.useDelimiter("\\A").next()).getJSONObject("data").toString());
            ShopApplication.setUserInfor(info);
            return info;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Signed in as buyer or seller. */
    protected void signIn(int uid, boolean seller) {
        signIn(uid);
        ShopApplication.setSeller(seller);
    }

    protected Map<String, Object> order(String no) {
        for (Map<String, Object> o : server.state().orders) {
            if (o.get("vcOrderNo").equals(no)) {
                return o;
            }
        }
        return null;
    }

    /** Runs the main looper, its clock going on as a phone's, until no HTTP call has been running or waiting for a while (at most 10 s). */
    protected static void settle() throws InterruptedException {
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 4; i++) {
            idleFor(50);
            boolean idle = OkGo.getInstance().client().dispatcher().runningCallsCount() == 0
                    && OkGo.getInstance().client().dispatcher().queuedCallsCount() == 0;
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run on as a user waits: the screens' delayed steps run. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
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

    /** Creates, starts and resumes the screen, then lets its server calls finish. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** The main screen as the launcher leaves it, then the tab of this navigation button tapped (its inner layout takes the tap). */
    protected static MainActivity mainTab(int naviButton) throws Exception {
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        tap(main.findViewById(naviButton).findViewById(R.id.navibutton_rlayout));
        return main;
    }

    /** The screen of the intent, opened. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws Exception {
        return (T) open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The screen the activity started last, opened as Android would. */
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return launch(intent);
    }

    /** The screen the activity started last, which must be the expected one, opened. */
    protected static <T extends Activity> T next(Activity from, Class<?> expected) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    /** Taps the view (or the first ancestor that takes taps) and opens the screen it starts. */
    protected static <T extends Activity> T open(Activity from, View view) throws Exception {
        click(view);
        return next(from);
    }

    protected static <T extends Activity> T open(Activity from, String text) throws Exception {
        return open(from, withText(from.getWindow().getDecorView(), text));
    }

    /** A tap, later than the app's 300 ms double-tap guard (by the wall clock and the looper's), then the answers it waits for. */
    protected static void tap(View view) throws Exception {
        assertTrue("no finger can tap " + view + ": not shown or 0 px", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        Thread.sleep(310);
        idleFor(310);
        view.performClick();
        settle();
    }

    protected static void tap(Activity activity, int id) throws Exception {
        tap(activity.findViewById(id));
    }

    /** A tap on the view or, where it takes none, on the first ancestor that does. */
    protected static void click(View view) throws Exception {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** A finger pulling the list up at its last row, as it does to load the next page. */
    protected static void pullUp(ListView list) throws Exception {
        assertTrue("no finger can pull " + list, list.isShown() && list.getHeight() > 0);
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getBottom() - 10;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 200, 0));
        settle();
    }

    protected static void type(Activity activity, int id, String text) {
        type((TextView) activity.findViewById(id), text);
    }

    /** Types into the field, which must be shown, have a size and take input, as a user's keyboard needs. */
    protected static void type(TextView field, String text) {
        assertTrue("no one can type into " + field + ": not shown, 0 px or disabled",
                field.isShown() && field.getWidth() > 0 && field.getHeight() > 0 && field.isEnabled());
        field.setText(text);
    }

    /** The view whose text is this. */
    protected static View withText(View view, String text) {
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

    /** All texts of the view tree, shown or not, one per line. */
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

    /** The texts of the view tree that are visible in it, one per line. */
    protected static String shownTexts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Whether a text visible in the view tree contains this. */
    protected static boolean shows(View view, String text) {
        return shownTexts(view).contains(text);
    }

    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The visible texts of the dialog shown last (null when none was). */
    protected static String dialogText() {
        return dialog() == null ? null : shownTexts(dialog().getWindow().getDecorView());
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

    /** The list of 20 rows pulled up once while the connection fails, then again: the rows it then lists. */
    protected static int rowsAfterAFailedPull(ListView rows) throws Exception {
        assertEquals(20, rows.getCount() - rows.getFooterViewsCount());
        String serverUrl = System.getProperty(OkGo.SERVER_PROPERTY);
        System.setProperty(OkGo.SERVER_PROPERTY, "http://127.0.0.1:9");
        pullUp(rows);
        System.setProperty(OkGo.SERVER_PROPERTY, serverUrl);
        pullUp(rows);
        return rows.getCount() - rows.getFooterViewsCount();
    }
}
