package com.i7391.i7391App.goodsmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.JobTestBase;
import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_GoodsList;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Type;

import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The goods-manager jobs' tests: the stand-in server, the seller 1005 signed in, and the app's own way from the goods-management menu to each screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public abstract class GoodsManagerScreens extends JobTestBase {

    @Before
    public void signInSeller() {
        signIn(1005).setbIsBailValid(1);
        ShopApplication.setSeller(true);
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
        tap(root.findViewById(id));
    }

    protected static String latestDialogText() {
        return texts(dialog().getWindow().getDecorView());
    }

    protected static void texts(View v, StringBuilder into) {
        into.append(texts(v));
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
