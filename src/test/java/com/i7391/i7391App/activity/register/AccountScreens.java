package com.i7391.i7391App.activity.register;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.i7391.i7391App.JobTestBase;
import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** The account screens' tests: a signed app, reached from the Me tab by taps, and the session gone after each test. */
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

    /** The main screen as the launcher leaves it, its Me tab (會員中心) tapped. */
    protected static MainActivity meTab() throws Exception {
        return mainTab(R.id.btn_NaviSearch);
    }

    /** Me tab → 登入: the login screen. */
    protected static LoginNewActivity loginScreen() throws Exception {
        MainActivity main = meTab();
        return open(main, main.findViewById(R.id.btn_login));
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
        android.widget.ListView list = areas.findViewById(R.id.lcv_register_area);
        tap(list.getChildAt(3).findViewById(R.id.ll_area_item_root));
        tap(areas, R.id.btn_homepage_next);
    }

    /** Me tab → 登入 → account, password and the captcha shown: the main screen the app goes back to, on its Me tab. */
    protected MainActivity loginAs(String name, String pwd) throws Exception {
        LoginNewActivity login = loginScreen();
        waitFor(() -> !server.state().captchas.isEmpty());
        type(login, R.id.edittext_account, name);
        type(login, R.id.edittext_password, pwd);
        type(login, R.id.edittext_captcha, server.state().captchas.values().iterator().next());
        tap(login, R.id.button_login);
        waitFor(() -> server.state().isOnline(server.state().userByName(name)));
        waitForNext(login);
        MainActivity main = next(login, MainActivity.class);
        tap(main.findViewById(R.id.btn_NaviSearch).findViewById(R.id.navibutton_rlayout));
        waitFor(() -> com.i7391.i7391App.ShopApplication.loadUserInfor() != null);
        settle();
        return main;
    }

    /** The Me tab's row (service list) with this label: the view that takes its tap. */
    protected static View meRow(Activity main, String label) {
        RecyclerView rows = main.findViewById(R.id.rv_appeal);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shownTexts(rows.getChildAt(i)).contains(label)) {
                return rows.getChildAt(i).findViewById(R.id.ll_layout);
            }
        }
        throw new AssertionError("no row " + label + " on the Me tab");
    }
}
