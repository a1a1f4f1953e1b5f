/*
 * Sets the list's width to its widest row when the parent does not fix the width. Each row is
 * built with adapter.getView and measured with no limit. The widest measured width plus left and
 * right padding becomes an exact width for ListView's own measuring.
 */
package com.i7391.i7391App.uilibrary.popuwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list as wide as its widest row, for drop-down menus in a wrap-content popup.
 */
public class ListViewAdaptWidth extends ListView {

    public ListViewAdaptWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ListAdapter adapter = getAdapter();
        // An exact width from the parent is kept as given.
        if (adapter != null && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, this);
                row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                width = Math.max(width, row.getMeasuredWidth());
            }
            // With no rows the width is the padding alone.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width + getPaddingLeft() + getPaddingRight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
