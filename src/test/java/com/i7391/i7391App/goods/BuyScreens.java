package com.i7391.i7391App.goods;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.i7391.i7391App.JobTestBase;
import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.MainActivity;

/** The buy area's own steps: the main screen's tabs and home lists, list rows and goods details, reached by taps. */
public abstract class BuyScreens extends JobTestBase {

    /** The shown view under the root whose text is this (the view or the first ancestor taking taps is tapped by click). */
    static View shown(View root, String text) {
        View v = withText(root, text);
        assertNotNull("not on screen: " + text, v);
        return v;
    }

    /** The row of a list holding this text, laid out as scrolling shows it. */
    static View row(ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** Home, a tile of one of its lists (hot games, hot cards, recommended), then the goods list it opens. */
    static Activity homeList(int recycler, String tile) throws Exception {
        MainActivity main = mainTab(R.id.btn_NaviHome);
        return open(main, shown(main.findViewById(recycler), tile));
    }

    /** Home, the hot game or card tile, its goods list, then the detail of the goods row. */
    static Activity detail(int recycler, String tile, String goods) throws Exception {
        Activity list = homeList(recycler, tile);
        return open(list, shown(row(list.findViewById(R.id.listView_goods), goods), goods));
    }

    /** The 天堂M 鑽石 detail (G1001) as a user reaches it from home. */
    static Activity diamond() throws Exception {
        return detail(R.id.recycler_main_10_hot_game, "天堂M", " 天堂M 鑽石");
    }

    /** Whether the view lies within the window, as a user sees it without scrolling. */
    static boolean onScreen(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return v.isShown() && v.getHeight() > 0 && at[1] >= 0 && at[1] + v.getHeight() <= a.getWindow().getDecorView().getHeight();
    }
}
