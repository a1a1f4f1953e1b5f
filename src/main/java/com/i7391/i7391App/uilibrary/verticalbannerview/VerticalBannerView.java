/*
 * Cycles through the adapter's items with two reused views that swap roles after each step. One
 * view shows the current item; the other is bound to the next item and slid in from below.
 * scrollTask reposts itself while scrolling, and stopScroll removes it. reset and showNext need
 * setAdapter to have run first.
 */
package com.i7391.i7391App.uilibrary.verticalbannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A one-line banner that shows its adapter's items one at a time; while scrolling, every three
 * seconds the current item slides up and out as the next one slides in from below.
 */
public class VerticalBannerView extends FrameLayout {

    /**
     * Milliseconds between steps, counted from each post; the slide of ANIMATION ms fits inside
     * this interval.
     */
    private static final long INTERVAL = 3000;

    private static final long ANIMATION = 500;

    private VerticalBannerAdapter adapter;

    private View currentView;

    private View nextView;

    private int position;

    private boolean scrolling;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            showNext();
            postDelayed(this, INTERVAL);
        }
    };

    public VerticalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(VerticalBannerAdapter adapter) {
        this.adapter = adapter;
        adapter.setBannerView(this);
        removeAllViews();
        currentView = adapter.createView(this);
        nextView = adapter.createView(this);
        addView(nextView);
        // currentView is added last, so it draws above nextView.
        addView(currentView);
        reset();
    }

    /** Starts turning the items, when there is more than one. */
    public void startScroll() {
        // Removing any pending task first stops a second start from running two posting loops.
        stopScroll();
        if (adapter != null && adapter.getCount() > 1) {
            scrolling = true;
            postDelayed(scrollTask, INTERVAL);
        }
    }

    public void stopScroll() {
        if (scrolling) {
            removeCallbacks(scrollTask);
            scrolling = false;
        }
    }

    @SuppressWarnings("unchecked")
    void reset() {
        position = 0;
        nextView.setVisibility(INVISIBLE);
        currentView.setTranslationY(0);
        if (adapter.getCount() > 0) {
            adapter.bindView(currentView, adapter.getItem(0));
        }
    }

    @SuppressWarnings("unchecked")
    private void showNext() {
        if (adapter.getCount() == 0) {
            return;
        }
        // Wraps to 0 after the last item. For example, with 3 items, positions run 1, 2, 0, 1.
        position = (position + 1) % adapter.getCount();
        adapter.bindView(nextView, adapter.getItem(position));
        // Starts one banner height below view and slides to 0, while the current view slides up by
        // the same height.
        nextView.setTranslationY(getHeight());
        nextView.setVisibility(VISIBLE);
        currentView.animate().translationY(-getHeight()).setDuration(ANIMATION);
        nextView.animate().translationY(0).setDuration(ANIMATION);
        // The roles swap, so the next step animates the view now on screen. The old view stays
        // just above the visible area until it is bound again.
        View shown = nextView;
        nextView = currentView;
        currentView = shown;
    }
}
