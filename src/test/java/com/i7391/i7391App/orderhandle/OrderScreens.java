package com.i7391.i7391App.orderhandle;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.i7391.i7391App.JobTestBase;
import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.MainActivity;
import com.i7391.i7391App.fragment.main.MeMenuItem;


/** The orders area's steps: the Me tab (the main screen's btn_NaviSearch), its order tiles and rows, list rows and their buttons as shown. */
public abstract class OrderScreens extends JobTestBase {

    /** The Me tab's entry with this MeMenuItem id (order tile or lower row), found by its name; the grid is expanded when needed. */
    protected static Activity meEntry(int id) throws Exception {
        MainActivity main = mainTab(R.id.btn_NaviSearch);
        View entry = entry(main, id);
        if (entry == null) {
            tap(main.findViewById(R.id.ll_expand));
            entry = entry(main, id);
        }
        tap(entry);
        return next(main);
    }

    private static View entry(Activity main, int id) {
        String name = new MeMenuItem(id, 13, main).getNameStr();
        for (int list : new int[] {R.id.rv_order, R.id.rv_appeal}) {
            ViewGroup rows = main.findViewById(list);
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (shownTexts(rows.getChildAt(i)).startsWith(name)) {
                    View v = rows.getChildAt(i).findViewById(R.id.ll_menu_item);
                    return v != null ? v : rows.getChildAt(i).findViewById(R.id.ll_layout);
                }
            }
        }
        return null;
    }

    /** The row of the list showing this text, scrolled onto the screen. */
    protected static View row(Activity screen, int list, String text) {
        AbsListView rows = screen.findViewById(list);
        for (int i = 0; i < rows.getCount(); i++) {
            rows.setSelection(i);
            rows.getRootView().requestLayout();
            idleFor(20);
            View row = rows.getChildAt(i - rows.getFirstVisiblePosition());
            if (row != null && shows(row, text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The shown action button with this label in the order list's row of the order. */
    protected static View button(Activity orders, String orderNo, String label) {
        View row = row(orders, R.id.order_list, orderNo);
        for (int id : new int[] {R.id.operation_first_button, R.id.operation_second_button, R.id.operation_third_button, R.id.operation_fourth_button}) {
            View b = row.findViewById(id);
            if (b.isShown() && label.equals(((TextView) b.findViewById(R.id.orderbutton_tv)).getText().toString())) {
                return b.findViewById(R.id.navibutton_rlayout);
            }
        }
        throw new AssertionError("no button " + label + " in " + shownTexts(row));
    }
}
