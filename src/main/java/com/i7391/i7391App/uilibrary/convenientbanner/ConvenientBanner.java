/*
 * Stacks a full-size ViewPager and a bottom-centred row of dots in one frame. setPages wraps the
 * data in a BannerPageAdapter, hands it the click listener and rebuilds the dots. setPageIndicator
 * and notifyDataSetChanged also rebuild the dots, and each page change repaints them. startTurning
 * posts a task that moves one page on and posts itself again, until stopTurning removes it.
 */
package com.i7391.i7391App.uilibrary.convenientbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A carousel of banner pages that turns by itself at a set interval, with a row of dots at the
 * bottom marking the current page.
 */
public class ConvenientBanner extends FrameLayout {

    /** How a page slides in; DefaultTransformer is the plain ViewPager slide. */
    public enum PageTransformerType {
        DefaultTransformer
    }

    private final ViewPager viewPager;

    private final LinearLayout indicatorLayout;

    private int[] indicatorRes;

    private OnPageClickListener clickListener;

    private long turningInterval;

    private boolean turning;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // No adapter counts as zero pages; with one page or fewer the task does not move but
            // still posts itself again.
            int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
            if (count > 1) {
                // Wraps from the last page to the first: with 3 pages, page 2 becomes (2 + 1) % 3
                // = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
            }
            postDelayed(this, turningInterval);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Eight dp above the bottom edge, in pixels: 16 px at density 2.
        indicatorParams.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(indicatorLayout, indicatorParams);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    /** One page per item, each made by a holder from the creator. */
    public <T> void setPages(CBViewHolderCreator<? extends BannerPageAdapter.Holder<T>> creator, List<T> data) {
        BannerPageAdapter<T> adapter = new BannerPageAdapter<T>(creator, data);
        // The adapter copies the listener now; setOnItemClickListener updates it later.
        adapter.clickListener = clickListener;
        viewPager.setAdapter(adapter);
        buildIndicator();
    }

    /** The dot images: [0] marks the current page, [1] the others. */
    public void setPageIndicator(int[] indicatorRes) {
        this.indicatorRes = indicatorRes;
        buildIndicator();
    }

    public void setPageTransformer(PageTransformerType type) {
        viewPager.setPageTransformer(true, null);
    }

    public void setOnItemClickListener(OnPageClickListener listener) {
        clickListener = listener;
        // setPages is the only place an adapter is set, so the cast holds for any adapter found
        // here.
        if (viewPager.getAdapter() != null) {
            ((BannerPageAdapter<?>) viewPager.getAdapter()).clickListener = listener;
        }
    }

    public void notifyDataSetChanged() {
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
        buildIndicator();
    }

    /** Turns to the next page every interval milliseconds, from the last page back to the first. */
    public void startTurning(long interval) {
        // Stopping first keeps a second call from leaving two tasks posted, which would turn pages
        // twice per interval.
        stopTurning();
        turningInterval = interval;
        turning = true;
        postDelayed(turnTask, interval);
    }

    public void stopTurning() {
        if (turning) {
            removeCallbacks(turnTask);
            turning = false;
        }
    }

    private void buildIndicator() {
        indicatorLayout.removeAllViews();
        // Dots need both the images and the pages; the row was cleared first, so repeated calls
        // never stack dots.
        if (indicatorRes == null || viewPager.getAdapter() == null) {
            return;
        }
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        // One dot per page, with 4 dp on each side; updateIndicator sets their images afterwards.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            indicatorLayout.addView(dot, params);
        }
        updateIndicator();
    }

    private void updateIndicator() {
        if (indicatorRes == null) {
            return;
        }
        // Expects indicatorRes to hold two images: the dot at the current item gets [0], each
        // other dot gets [1].
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(
                    i == viewPager.getCurrentItem() ? indicatorRes[0] : indicatorRes[1]);
        }
    }
}
