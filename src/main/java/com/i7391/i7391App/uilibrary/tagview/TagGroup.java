/*
 * Flows child views into wrapped rows. onMeasure and onLayout walk the children in the same order
 * and use the same wrap rule, so the rows counted in measure are the rows laid out. Each TextView
 * child gets a click handler that forwards its text at tap time.
 */
package com.i7391.i7391App.uilibrary.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Tags laid out left to right, wrapping to a new row when a row is full. A tap on a tag hands
 * its text to the TagClickListener.
 */
public class TagGroup extends ViewGroup {

    public interface TagClickListener {
        void onTagClick(String tag);
    }

    private TagClickListener listener;

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(TagClickListener listener) {
        this.listener = listener;
    }

    /**
     * Any click listener a TextView had before it was added is replaced. listener is read at tap
     * time, so setting it after the tags are added still works.
     */
    @Override
    public void onViewAdded(final View child) {
        super.onViewAdded(child);
        if (child instanceof TextView) {
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTagClick(((TextView) child).getText().toString());
                    }
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED spec, getSize may be 0, which puts every tag after the first on its
        // own row.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The x > 0 test keeps a tag wider than the row on the current row instead of leaving
            // an empty row. For example, with maxWidth 300 and tags 120, 120 and 100, the third
            // tag would end at 340, so it starts a second row.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            widest = Math.max(widest, x);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The last row is never added inside the loop, so it is added here along with the vertical
        // padding.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an EXACTLY spec override the content size and caps the size under
        // AT_MOST.
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Same wrap test as onMeasure, shifted by the left padding, so each child lands on the
            // row its measure counted.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                y += rowHeight;
                x = getPaddingLeft();
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
