/*
 * Drives the app's start-up, main tabs, deep links, update check, customer-service page and QR
 * scanner under Robolectric, and checks each screen against what server.state() holds or records.
 * Tests sign in by logging a seeded user in on the server and handing the returned token to
 * ShopApplication before launching MainActivity, and launch() or an ActivityController brings
 * activities up. After a tab switch, click or new intent, settle() is called before asserting, so
 * queued work and server replies are done when the view tree is read. Started activities are read
 * back through Robolectric's shadows rather than being run.
 */
package com.i7391.i7391App.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.i7391.i7391App.JobTestBase;
import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.goods.GoodsDetailFragmentActivity;
import com.i7391.i7391App.activity.message.msgcenter.CustomerServiceActivity;
import com.i7391.i7391App.zxing.MipcaActivityCapture;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The start, the main tabs and their server data, against the stand-in server. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends JobTestBase {
    /**
     * Robolectric's application context, used to build explicit intents that target the app's own
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test so each one starts signed out, unless it sets a token itself.
     */
    @Before
    public void loggedOut() {
        ShopApplication.setAccessToken("");
    }

    private MainActivity loggedInMain() throws Exception {
        // Logs twuser in on the server and installs the returned token, so the MainActivity
        // launched next sends its requests as that user.
        ShopApplication.setAccessToken(server.state().login(server.state().userByName("twuser")));
        return (MainActivity) launch(new Intent(app, MainActivity.class));
    }

    @Test
    public void firstStartShowsGuideThenStartsReachMainWithHomeData() throws Exception {
        // The first splash launch must hand over to Guide; the second launch must hand over to
        // another activity, which this test then launches and expects to be MainActivity.
        Activity first = launch(new Intent(app, SplashActivity.class));
        assertEquals(Guide.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        Activity second = launch(new Intent(app, SplashActivity.class));
        Activity main = launch(shadowOf(second).getNextStartedActivity());
        assertTrue(main instanceof MainActivity);
        // Both strings come from the server's home data, so they only show once the home tab's
        // requests have been answered.
        assertTrue(shows(main, "系統維護公告"));
        assertTrue(shows(main, "天堂M"));
    }

    @Test
    public void eachTabShowsTheServersData() throws Exception {
        MainActivity main = loggedInMain();
        // Expected text per tab, indexed by tab - 1: for example tab 3 must show the order message
        // text, and tab 4 must show "NO.1001".
        String[] expected = {"MyCard 點數卡", "英雄聯盟", "賣家已發貨，請查收。", "NO.1001"};
        for (int tab = 1; tab <= 4; tab++) {
            main.setCurrentTab(tab);
            settle();
            // The expected text doubles as the failure message, so a failing run names the tab
            // that lacked it.
            assertTrue(expected[tab - 1], shows(main, expected[tab - 1]));
        }
    }

    @Test
    public void messagesBadgeCountsUnreadMessages() throws Exception {
        // Sums the unread system and order messages whose user is 1001; equals(1001) compares
        // against a boxed Integer, so a stored value of another numeric type would not count.
        int unread = 0;
        for (Map<String, Object> m : server.state().sysMessages) {
            unread += m.get("user").equals(1001) && m.get("bIsRead").equals(false) ? 1 : 0;
        }
        for (Map<String, Object> m : server.state().orderMessages) {
            unread += m.get("user").equals(1001) && m.get("bIsRead").equals(false) ? 1 : 0;
        }
        // Signs in only after counting, so the badge is checked against the server's state as it
        // was before the app read anything.
        MainActivity main = loggedInMain();
        TextView badge = main.findViewById(R.id.btn_NaviUser).findViewById(R.id.naviButton_badge);
        // The badge must show the sum as a decimal string: for example 2 unread system messages
        // and 1 unread order message give "3".
        assertEquals(String.valueOf(unread), badge.getText().toString());
    }

    @Test
    public void sessionTakenOverElsewhereSignsOutAndClearsTheBadge() throws Exception {
        ShopApplication.setAccessToken(server.state().login(server.state().userByName("twuser")));
        // A second login of the same user; the test expects this to make the token installed just
        // above stale, so the app meets a session that has been taken over when MainActivity
        // starts.
        server.state().login(server.state().userByName("twuser"));
        MainActivity main = (MainActivity) launch(new Intent(app, MainActivity.class));
        // The app must have wiped the stale token to "" on start.
        assertEquals("", ShopApplication.getAccessToken());
        TextView badge = main.findViewById(R.id.btn_NaviUser).findViewById(R.id.naviButton_badge);
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void dailySignInOnMeTabChangesServerAndScreen() throws Exception {
        MainActivity main = loggedInMain();
        main.setCurrentTab(4);
        settle();
        TextView sign = main.findViewById(R.id.tv_sign);
        // getOrDefault gives 0 when the user has no points entry yet, so the +10 check below still
        // holds for a first sign-in.
        int bonus = server.state().bonusPoints.getOrDefault(1001, 0);
        sign.performClick();
        settle();
        // The server must record today's date in LocalDate's ISO form, for example "2024-05-01".
        assertEquals(LocalDate.now().toString(), server.state().lastSignIn.get(1001));
        // One sign-in adds exactly 10 points: 40 before gives 50 after.
        assertEquals(bonus + 10, (int) server.state().bonusPoints.get(1001));
        assertEquals("已簽到", sign.getText().toString());
    }

    @Test
    public void cardSearchResultsOpenWithTheirGroupHeader() throws Exception {
        MainActivity main = mainTab(R.id.btn_NaviShopCar);
        View tab = main.findViewById(R.id.cart_fragment);
        // Typing into the cart tab's input starts a card search; settle() lets the results come
        // back before they are read.
        type((TextView) tab.findViewById(R.id.input_edittext), "點數");
        settle();
        // The first row of the result list must carry both the card name and the group header
        // "熱門點卡".
        View first = ((android.view.ViewGroup) tab.findViewById(R.id.card_search_gameName)).getChildAt(0);
        assertTrue(shows(first, "MyCard 點數卡"));
        assertTrue(shows(first, "熱門點卡"));
    }

    @Test
    public void loggedOutMeTabShowsTheWalletEntries() throws Exception {
        // With no token, the tab behind btn_NaviSearch must still show all three wallet entries.
        MainActivity main = mainTab(R.id.btn_NaviSearch);
        View wallet = main.findViewById(R.id.search_fragment).findViewById(R.id.gmgv_wallet);
        assertTrue(shows(wallet, "充值"));
        assertTrue(shows(wallet, "提現"));
        assertTrue(shows(wallet, "賬單"));
    }

    @Test
    public void updateCheckOffersTheServersNewerVersion() throws Exception {
        // No explicit action: launching MainActivity alone must trigger the update check, whose
        // dialog title comes from the server's version.
        launch(new Intent(app, MainActivity.class));
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_VersionTitle);
        assertEquals("V1.1版本更新啦！", title.getText().toString());
    }

    @Test
    public void deepLinkOpensTheScreenUriRouterNames() throws Exception {
        // A custom-scheme link with host "goods" and query gn; the screen it reaches must carry
        // the gn value as KEY_GOODS_NO.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("i7391app://goods?gn=G2024")).setClass(app, MainActivity.class);
        Intent next = shadowOf((Activity) launch(link)).getNextStartedActivity();
        assertEquals(GoodsDetailFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("G2024", next.getStringExtra("KEY_GOODS_NO"));
    }

    @Test
    public void reopenedOnAnotherTabShowsHomeAndTheTabOpensAgain() throws Exception {
        // setup() takes the activity through create, start and resume; the controller is kept so
        // that newIntent reaches this same instance.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        settle();
        MainActivity main = controller.get();
        // Moves to the tab behind btn_NaviSearch before the new intent, so the reset to home can
        // be seen.
        tap(main.findViewById(R.id.btn_NaviSearch).findViewById(R.id.navibutton_rlayout));
        controller.newIntent(new Intent(app, MainActivity.class));
        settle();
        // A plain new intent must bring the home tab back, while the activity stays alive.
        assertTrue(main.findViewById(R.id.home_fragment).isShown());
        // The same tab button, tapped again, must open its tab: the switch back to home must not
        // leave that tab counted as still selected.
        tap(main.findViewById(R.id.btn_NaviSearch).findViewById(R.id.navibutton_rlayout));
        assertTrue(main.findViewById(R.id.search_fragment).isShown());
    }

    @Test
    public void deepLinkToTheOpenMainScreenOpensTheScreenUriRouterNames() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        settle();
        // Drops the activities started during setup, so getNextStartedActivity below returns the
        // one the deep link starts.
        shadowOf(controller.get()).clearNextStartedActivities();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("i7391app://goods?gn=G2024")).setClass(app, MainActivity.class));
        settle();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(GoodsDetailFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("G2024", next.getStringExtra("KEY_GOODS_NO"));
    }

    @Test
    public void customerServiceOpensTheChatPageItIsGiven() throws Exception {
        // The chat URL is passed as an extra; the web view must load it unchanged.
        Intent chat = new Intent(app, CustomerServiceActivity.class).putExtra("KEY_WEBVIEW_LOADURL", "http://chat.example/m.php?cid=1");
        WebView page = launch(chat).findViewById(R.id.webView);
        assertEquals("http://chat.example/m.php?cid=1", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void scannerOpensTheScannedLink() throws Exception {
        MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        // Encodes a link as a 240×240 QR bit matrix that is used as the camera frame below.
        BitMatrix code = new QRCodeWriter().encode("i7391app://goods?gn=G77", BarcodeFormat.QR_CODE, 240, 240);
        // A YUV 4:2:0 preview frame: 240*240 luminance bytes plus half as many chroma bytes,
        // 240*240*3/2 = 86400 bytes in all.
        byte[] frame = new byte[240 * 240 * 3 / 2];
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Writes only the luminance plane, row by row at y*240+x: a dark module becomes 0
                // and a light one 255, and the chroma bytes stay 0.
                frame[y * 240 + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        Camera camera = Camera.open();
        Camera.Parameters size = camera.getParameters();
        // The preview size must match the frame's 240×240, because the scanner takes the frame's
        // width and height from the camera parameters.
        size.setPreviewSize(240, 240);
        camera.setParameters(size);
        // Hands the frame straight to the scanner's preview callback; the next started activity is
        // checked at once, with no settle() in between.
        scanner.onPreviewFrame(frame, camera);
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(GoodsDetailFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("G77", next.getStringExtra("KEY_GOODS_NO"));
    }
}
