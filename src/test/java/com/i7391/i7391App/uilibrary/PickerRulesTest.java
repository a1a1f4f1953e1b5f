/*
 * Drives the option and date pickers inside a Robolectric activity. Each test builds a picker with
 * a listener that stores what it reports, then shows the picker. It then finds the WheelView
 * children in the latest dialog's view tree, simulates finger drags on them, and calls returnData
 * so the picker reports its current selection. The one-element arrays let the anonymous listeners
 * write results that the test method then reads. The wheels are looked up only after show, because
 * they live in the dialog that show opens.
 */
package com.i7391.i7391App.uilibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.i7391.i7391App.uilibrary.picker.OptionsPickerView;
import com.i7391.i7391App.uilibrary.picker.TimePickerView;
import com.i7391.i7391App.uilibrary.picker.WheelView;
import com.i7391.i7391App.uilibrary.picker.listener.CustomLayoutListener;
import com.i7391.i7391App.uilibrary.picker.model.PickerViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The selections the pickers hand back to the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerRulesTest {

    /**
     * Robolectric runs the activity through its start-up lifecycle; JUnit creates a new test
     * instance per test method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Smallest PickerViewItem: the wheel row shows the given name.
     */
    private static class Bank implements PickerViewItem {
        private final String name;

        Bank(String name) {
            this.name = name;
        }

        @Override
        public String getPickerViewText() {
            return name;
        }
    }

    @Test
    public void optionsPickerReturnsTheRowTheWheelWasDraggedTo() {
        final int[] picked = {-1};
        final View[] custom = {null};
        // setSelectOptions(1) preselects the middle row B, so the first returnData, before any
        // drag, is expected to report index 1.
        OptionsPickerView picker = new OptionsPickerView.OptionsPickerBuilder(activity, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                picked[0] = options1;
            }
        }).setLayoutRes(android.R.layout.simple_list_item_1, new CustomLayoutListener() {
            @Override
            public void customLayout(View v) {
                custom[0] = v;
            }
        }).setSelectOptions(1).build();
        picker.setPicker(Arrays.asList(new Bank("A"), new Bank("B"), new Bank("C")));
        picker.show();
        // Checks that the custom layout listener has been handed a view by the time show returns.
        assertNotNull(custom[0]);
        WheelView wheel = findWheels(dialogRoot()).get(0);

        picker.returnData();
        assertEquals(1, picked[0]);

        // Moves the finger one and a half rows up; with three items the wheel is expected to
        // settle on index 2, the last row C.
        drag(wheel, -1.5f);
        picker.returnData();
        assertEquals(2, picked[0]);
        picker.dismiss();
    }

    @Test
    public void timePickerKeepsTheDayInTheMonthAndTheDateInTheRange() {
        final Date[] picked = {null};
        Calendar date = Calendar.getInstance();
        // January 31 is chosen so that moving to February must shorten the day; 2020 and 2000 are
        // both leap years, hence the expected 29.
        date.set(2020, Calendar.JANUARY, 31, 10, 20, 0);
        Calendar start = Calendar.getInstance();
        start.set(2000, Calendar.FEBRUARY, 23, 0, 0, 0);
        Calendar end = Calendar.getInstance();
        end.set(2024, Calendar.DECEMBER, 31, 0, 0, 0);
        // The type array turns on only the first three wheels, so the dialog holds exactly three;
        // the later assertions show that index 0 changes the year and index 1 the month.
        TimePickerView picker = new TimePickerView.Builder(activity, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date d, View v) {
                picked[0] = d;
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).setDate(date).setRangeDate(start, end).build();
        picker.show();
        picker.returnData();
        Calendar result = Calendar.getInstance();
        result.setTime(picked[0]);
        assertEquals("2020-1-31", result.get(Calendar.YEAR) + "-" + (result.get(Calendar.MONTH) + 1) + "-" + result.get(Calendar.DAY_OF_MONTH));

        List<WheelView> wheels = findWheels(dialogRoot());
        assertEquals(3, wheels.size());
        // One row up moves January to February; day 31 does not exist there, so the day is
        // expected to drop to 29.
        drag(wheels.get(1), -1f);
        picker.returnData();
        result.setTime(picked[0]);
        assertEquals("2020-2-29", result.get(Calendar.YEAR) + "-" + (result.get(Calendar.MONTH) + 1) + "-" + result.get(Calendar.DAY_OF_MONTH));

        // Thirty rows down asks for a year before the range; the year is expected to stop at 2000,
        // the range start, keeping February 29.
        drag(wheels.get(0), 30f);
        picker.returnData();
        result.setTime(picked[0]);
        assertEquals("2000-2-29", result.get(Calendar.YEAR) + "-" + (result.get(Calendar.MONTH) + 1) + "-" + result.get(Calendar.DAY_OF_MONTH));

        // One row down on the month would reach January 2000, before the range start of February
        // 23; the picker is expected to return that start date itself.
        drag(wheels.get(1), 1f);
        picker.returnData();
        result.setTime(picked[0]);
        assertEquals("2000-2-23", result.get(Calendar.YEAR) + "-" + (result.get(Calendar.MONTH) + 1) + "-" + result.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The picker is expected to be shown in a dialog, and the latest dialog Robolectric recorded
     * is the one just shown.
     */
    private static View dialogRoot() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Depth-first walk that visits children by index, so wheels come back in layout order; the
     * tests index into this list.
     */
    private static List<WheelView> findWheels(View view) {
        List<WheelView> wheels = new ArrayList<>();
        if (view instanceof WheelView) {
            wheels.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels.addAll(findWheels(((ViewGroup) view).getChildAt(i)));
            }
        }
        return wheels;
    }

    /**
     * Drags the wheel by the given number of rows (negative is up) and lets go.
     */
    private static void drag(WheelView wheel, float rows) {
        wheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Row height is taken as one seventh of the measured height, so rows times h is the finger
        // travel in pixels; for example, -1.5 rows ends 1.5h above y = 100.
        float h = wheel.getMeasuredHeight() / 7f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share the down time and step 10 ms apart; move and up end at the same
        // point, so the finger lets go where the move stopped.
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 100 + rows * h, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 100 + rows * h, 0));
    }
}
