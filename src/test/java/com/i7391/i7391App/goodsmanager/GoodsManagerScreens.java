package com.i7391.i7391App.goodsmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.sell.SellScreens;
import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_GoodsList;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Type;

import java.util.Map;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** The goods-manager jobs' tests: the stand-in server, the seller 1005 signed in, and the app's own way from the goods-management menu to each screen. */
public abstract class GoodsManagerScreens extends SellScreens {

    @Before
    public void signInSeller() {
        signIn(1005);
    }

    /** The goods-management menu from the Me tab's cell, then its entry of the given row. */
    protected Activity menuEntry(int row, Class<?> expected) throws Exception {
        Activity menu = meCell(104);
        assertEquals(GoodsManagerActivity_Type.class, menu.getClass());
        return menuRow(menu, row, expected);
    }

    /** The screen that the goods-management menu's row opens. */
    protected static Activity menuRow(Activity menu, int row, Class<?> expected) throws Exception {
        ViewGroup list = menu.findViewById(R.id.activity_recycler_view_recycler_view);
        press(list.getChildAt(row), R.id.help_tools_frame_img);
        return next(menu, expected);
    }

    /** The goods list's row of the goods number, the list scrolled to it. */
    protected static View goodsRow(Activity goodsList, String goodsNo) {
        ListView rows = goodsList.findViewById(R.id.list);
        for (int position = 0; position < rows.getAdapter().getCount(); position++) {
            rows.setSelection(position);
            idleFor(20);
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView no = rows.getChildAt(i).findViewById(R.id.tv_order_no);
                if (no != null && goodsNo.equals(no.getText().toString())) {
                    return rows.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row of " + goodsNo + " in " + texts(rows));
    }

    /** Presses the button with the given label in the row of the goods number. */
    protected static void pressRowButton(Activity goodsList, String goodsNo, int label) throws Exception {
        View row = goodsRow(goodsList, goodsNo);
        for (int id : new int[]{R.id.btn0, R.id.btn1, R.id.btn2}) {
            View button = row.findViewById(id);
            TextView text = button.findViewById(R.id.orderbutton_tv);
            if (button.getVisibility() == View.VISIBLE && goodsList.getString(label).equals(text.getText().toString())) {
                press(button, R.id.navibutton_rlayout);
                return;
            }
        }
        throw new AssertionError("no button " + goodsList.getString(label) + " for " + goodsNo + ": " + texts(row));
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
        press(goodsRow(list, goodsNo), R.id.conExclusive);
        press(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tv_content);
        return next(list, expected);
    }

    protected Map<String, Object> goods(String no) {
        return server.state().goods(no);
    }
}
