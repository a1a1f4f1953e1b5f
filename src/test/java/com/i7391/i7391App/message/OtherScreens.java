package com.i7391.i7391App.message;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.i7391.i7391App.activity.MainActivity;
import com.i7391.i7391App.activity.register.AccountScreens;
import com.lzy.okgo.OkGo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The tests of messages, Q&A, promotions, settings and photos: each job reached from the main screen by taps. */
public abstract class OtherScreens extends AccountScreens {

    /** The tab, then the view with this text tapped: the screen it starts. */
    protected static <T extends Activity> T fromTab(int naviButton, String label) throws Exception {
        return open(mainTab(naviButton), label);
    }

    /** The view of this id in the dialogs on screen (the main screen may show its own on top). */
    protected static View inDialog(int id) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d.findViewById(id);
            }
        }
        return null;
    }

    /** The row of the list that shows this text, scrolled to as a user scrolls. */
    protected static View rowWith(Activity a, int list, String text) {
        ViewGroup rows = a.findViewById(list);
        int count = rows instanceof AbsListView ? ((AbsListView) rows).getCount() : 0;
        for (int p = -1; p < count; p++) {
            if (p >= 0) {
                ((AbsListView) rows).setSelection(p);
                idleFor(20);
            }
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (shows(rows.getChildAt(i), text)) {
                    return rows.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The row of the list at this position, as the screen shows it. */
    protected static View row(Activity a, int list, int i) {
        return ((ViewGroup) a.findViewById(list)).getChildAt(i);
    }

    /** The list the label on the tab opens, shown with this text, then left and come back to while the connection fails. */
    protected static <T extends Activity> T backOffline(MainActivity main, String label, Class<T> list, String text) throws Exception {
        click(withText(main.getWindow().getDecorView(), label));
        ActivityController<T> screen = Robolectric.buildActivity(list, shadowOf(main).getNextStartedActivity()).setup();
        settle();
        assertTrue(shows(screen.get(), text));
        System.setProperty(OkGo.SERVER_PROPERTY, "http://127.0.0.1:9");
        screen.pause().stop();
        screen.restart().start().resume();
        settle();
        return screen.get();
    }
}
