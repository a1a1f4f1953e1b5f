package com.i7391.i7391App.goodsmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_GoodsList;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Type;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.util.PrefsHelper;
import com.lzy.okgo.OkGo;

import java.time.Duration;
import java.util.Map;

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

/** The goods-manager jobs' tests: the stand-in server, the seller 1005 signed in, and the app's own way from the goods-management menu to each screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public abstract class GoodsManagerScreens {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer().start();
        System.setProperty(OkGo.SERVER_PROPERTY, server.baseUrl());
        User u = server.state().userById(1005);
        ShopApplication.setAccessToken(server.state().login(u));
        PrefsHelper.put(RuntimeEnvironment.getApplication(), "ACCESS_UID", u.id);
        PrefsHelper.put(RuntimeEnvironment.getApplication(), "CURRENCY_TYPE", u.type);
        ShopApplication.setSeller(true);
        UserInfor info = new UserInfor();
        info.setTiUserType(u.type);
        info.setbIsValidateIDCard(1);
        info.setbIsBailValid(1);
        ShopApplication.setUserInfor(info);
    }

    @After
    public void stopServer() {
        System.clearProperty(OkGo.SERVER_PROPERTY);
        server.stop();
    }

    /** Runs the main looper in 50 ms steps (list scrolling keeps posting frames) until no HTTP call is running or waiting. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (i > 2 && OkGo.getInstance().client().dispatcher().runningCallsCount() == 0
                    && OkGo.getInstance().client().dispatcher().queuedCallsCount() == 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return;
            }
            Thread.sleep(50);
        }
    }

    protected static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return a;
    }

    /** The screen the activity started last, opened. */
    protected static Activity next(Activity from, Class<?> expected) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    /** The goods-management menu as the Me tab opens it, then its entry of the given row. */
    protected Activity menuEntry(int row, Class<?> expected) throws Exception {
        return menuRow(launch(new Intent(RuntimeEnvironment.getApplication(), GoodsManagerActivity_Type.class)), row, expected);
    }

    /** The screen that the goods-management menu's row opens. */
    protected static Activity menuRow(Activity menu, int row, Class<?> expected) throws Exception {
        ViewGroup list = menu.findViewById(R.id.activity_recycler_view_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        press(list.getChildAt(row), R.id.help_tools_frame_img);
        return next(menu, expected);
    }

    /** Presses the button with the given label in the row of the goods number. */
    protected static void pressRowButton(Activity goodsList, String goodsNo, int label) throws Exception {
        ListView rows = goodsList.findViewById(R.id.list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (goodsNo.equals(((TextView) row.findViewById(R.id.tv_order_no)).getText().toString())) {
                for (int id : new int[]{R.id.btn0, R.id.btn1, R.id.btn2}) {
                    View button = row.findViewById(id);
                    TextView text = button.findViewById(R.id.orderbutton_tv);
                    if (button.getVisibility() == View.VISIBLE && goodsList.getString(label).equals(text.getText().toString())) {
                        press(button, R.id.navibutton_rlayout);
                        return;
                    }
                }
            }
        }
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts(rows.getChildAt(i), seen);
        }
        throw new AssertionError("no button " + goodsList.getString(label) + " for " + goodsNo + " among " + rows.getChildCount() + "/" + rows.getAdapter().getCount() + " " + rows.getHeight() + ": " + seen);
    }

    /** Presses a button as a person does: not within the app's fast-click guard of the press before. */
    protected static void press(Activity a, int id) throws Exception {
        press(a.getWindow().getDecorView(), id);
    }

    protected static void press(View root, int id) throws Exception {
        Thread.sleep(300);
        root.findViewById(id).performClick();
        settle();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String latestDialogText() {
        StringBuilder sb = new StringBuilder();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    protected static void texts(View v, StringBuilder into) {
        if (v instanceof TextView) {
            into.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    /** The screen that the labelled button of a goods row opens from the goods list (after pressing the tab, if one is given). */
    protected Activity fromRow(int tab, String goodsNo, int label, Class<?> expected) throws Exception {
        Activity list = menuEntry(0, GoodsManagerActivity_GoodsList.class);
        if (tab != 0) {
            press(list.findViewById(tab), R.id.navibutton_rlayout);
        }
        pressRowButton(list, goodsNo, label);
        return next(list, expected);
    }

    /** The assign screen that a warehouse goods' exclusive-offer menu opens from the goods list. */
    protected Activity assignFromWarehouse(String goodsNo, Class<?> expected) throws Exception {
        goods(goodsNo).put("tiSellStatus", 1);
        Activity list = menuEntry(0, GoodsManagerActivity_GoodsList.class);
        press(list.findViewById(R.id.tab3), R.id.navibutton_rlayout);
        ListView rows = list.findViewById(R.id.list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView no = rows.getChildAt(i).findViewById(R.id.tv_order_no);
            if (no != null && goodsNo.equals(no.getText().toString())) {
                press(rows.getChildAt(i), R.id.conExclusive);
            }
        }
        press(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tv_content);
        return next(list, expected);
    }

    protected Map<String, Object> goods(String no) {
        return server.state().goods(no);
    }
}
