/*
 * Adds pull-up "load more" to the pull-down refresh layout it extends. It finds the first ListView
 * among its children, registers itself as that list's scroll listener, and records the finger's
 * raw Y on down and move in dispatchTouchEvent. A load starts only when three things hold: the
 * last item is visible, no load is pending, and the finger rose by at least the touch slop. It is
 * checked on finger-up and on every scroll callback; a load shows a loading footer and calls the
 * OnLoadListener. The caller ends a load with setLoadingState(false, ...), which swaps the loading
 * footer for an empty-list or no-more-data footer and clears the recorded coordinates.
 */
package com.i7391.i7391App.uilibrary.drawerlayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;

/**
 * 继承自MySwipeRefreshLayout，从而实现上拉加载更多的功能
 */
public class MyRefreshLayout extends MySwipeRefreshLayout implements AbsListView.OnScrollListener {

    // 上拉加载更多的监听器
    private OnLoadListener loadListener;

    // 触发判断值
    private int touchSlop;
    // 是否已添加没有更多视图
    private boolean noMoreViewAdded = false;
    // 是否已添加空列表视图
    private boolean emptyViewAdded = false;
    // 是否加载中
    private boolean loading = false;
    // 加载更多视图
    private View loadingView;
    // 没有更多视图
    private View noMoreView;
    // 空列表视图
    private View emptyView;
    /**
     * Text view inside emptyView; setOnEmptyText changes its text.
     */
    private TextView emptyTextView;

    /**
     * Null until getListView finds a ListView child, from onLayout or setLoadingState.
     */
    private ListView listView;

    // 手指按下的Y坐标
    private int downY;
    //手指移动的Y坐标
    private int moveY;

    public MyRefreshLayout(Context context) {
        this(context, null);
    }

    /**
     * Each footer is inflated once here with a null root and reused for every add and remove, so
     * the lint warning about a null root is suppressed.
     */
    @SuppressLint("InflateParams")
    public MyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 获取触发加载更多的最小滑动距离
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        loadingView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);
        noMoreView = LayoutInflater.from(context).inflate(R.layout.listview_footer_default, null, false);
        emptyView = LayoutInflater.from(context).inflate(R.layout.listview_footer_empty, null, false);
        emptyTextView = (TextView) emptyView.findViewById(R.id.tv_empty_tip);
    }


    /*
     * 是否ListView的底部
     */
    private boolean isListBottom() {
        Log.e("View", "isBottom"+touchSlop);
        // True only when a list and adapter exist and the last visible position is the final
        // adapter index, e.g. 20 rows and last visible position 19.
        return null != listView && null != listView.getAdapter() && listView.getLastVisiblePosition() == (listView.getAdapter().getCount() - 1);

    }

    /*
     * 判断是否满足上拉加载的条件
     * 上拉加载更多
     *
     * */
    private boolean isPullUp() {
        Log.e("View", "isPullUp"+downY+"-"+moveY+"-"+touchSlop);
        // Screen Y grows downward, so a pull-up means downY is larger than moveY: down at 800,
        // move at 760, slop 24 gives 40 >= 24, true. A zero value means "not recorded" and blocks
        // the trigger.
        return (downY > 0 && moveY > 0) && (downY - moveY) >= touchSlop;
    }

    /*
     * 加载更多
     */
    private void loadMore() {
        // Without a listener nothing happens. In its loading branch setLoadingState ignores the
        // last two flags, so each branch shows the loading footer and then calls onLoadMore.
        if (null != loadListener) {
            if (emptyViewAdded) {
                setLoadingState(true, false, true);
                loadListener.onLoadMore();
            } else if (noMoreViewAdded) {
                setLoadingState(true, true, false);
                loadListener.onLoadMore();
            } else {
                setLoadingState(true, false, false);
                loadListener.onLoadMore();
            }
        }
    }

    /**
     * Scans children in order and keeps the first direct ListView child, replacing any scroll
     * listener that list already had.
     */
    private void getListView() {
        int childs = getChildCount();
        if (childs > 0) {
            for (int i = 0; i < childs; i++) {
                View childView = getChildAt(i);
                if (childView instanceof ListView) {
                    listView = (ListView) childView;
                    // 设置滚动监听器给ListView,使得滚动的情况下也能自动加载
                    listView.setOnScrollListener(this);
                    Log.e("View", "### 找到listview");
                    break;
                }
            }
        }
    }

    /*
     * 是否能够执行上拉加载更多操作
     */
    private boolean canLoadMore() {
        // The loading flag stops a second request while one is pending, whether it comes from a
        // touch or from a scroll callback.
        return isListBottom() && !loading && isPullUp();
    }

    /**
     * 设置是否正在加载状态，可能有多种情况，如加载完成、
     * 加载中等
     *
     * @param loading    是否处于正在加载状态
     * @param noMoreData 是否没有更多的数据
     * @param listIsNull 列表数据是否为空
     */
    public void setLoadingState(boolean loading, boolean noMoreData, boolean listIsNull) {
        // Needs a ListView child, because listView is dereferenced below once the lookup has run.
        this.loading = loading;
        /*
         * 获取ListView,如果已经获取过了，就不再重新获取
         */
        if (null == listView) {
            getListView();
        }

        if (loading) {
            // Footers are removed only when the list reports at least one footer; a
            // ClassCastException from removal is printed and ignored.
            if (emptyViewAdded && listView.getFooterViewsCount() != 0) {// 已经加入了空视图
                try {
                    listView.removeFooterView(emptyView);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
            if (noMoreViewAdded && listView.getFooterViewsCount() != 0) {// 已经加入了没有更多视图
                try {
                    listView.removeFooterView(noMoreView);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
            listView.addFooterView(loadingView);
        } else {// 非正在加载
            // Leaving the loading state always drops the loading footer first, then the empty or
            // no-more footer if one was recorded.
            if (listView.getFooterViewsCount() != 0) {// 已经加入了上拉加载更多视图
                try {
                    listView.removeFooterView(loadingView);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
            if (emptyViewAdded && listView.getFooterViewsCount() != 0) {// 已经加入了空视图
                try {
                    listView.removeFooterView(emptyView);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
            if (noMoreViewAdded && listView.getFooterViewsCount() != 0) {// 已经加入了没有更多视图
                try {
                    listView.removeFooterView(noMoreView);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }

            // The empty and no-more flags are only ever set to true in this class, and the
            // matching footer is added after the old ones were removed.
            if (listIsNull) {
                emptyViewAdded = listIsNull;
                listView.addFooterView(emptyView);
            }

            if (noMoreData) {
                noMoreViewAdded = noMoreData;
                listView.addFooterView(noMoreView);
            }
            // Clearing both coordinates makes isPullUp false until a new down and move, so a
            // scroll callback after new rows arrive cannot reuse the old gesture.
            downY = 0;
            moveY = 0;
        }

    }

    /**
     * Coordinates are recorded before the event reaches the parent's intercept logic or the list,
     * so every gesture is seen. Raw screen Y is used so the list's own scrolling does not shift
     * the values. Down resets moveY so a tap cannot pass isPullUp.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getRawY();
                moveY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (canLoadMore()) {
                    Log.e("View", "canLoad");
                    loadMore();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Children are attached by the time layout runs, so the list lookup is retried here until it
     * succeeds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (null == listView) {
            getListView();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Lets a fling that reaches the bottom after the finger has left also load, using the
     * coordinates of the gesture that started it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (canLoadMore()) {
            loadMore();
        }
    }

    /**
     * Null or empty text is ignored, so the footer keeps its current tip.
     */
    public void setOnEmptyText(String emptyTip) {
        if (null != emptyTip && !"".equals(emptyTip)) {
            if (null == emptyTextView)
                return;
            emptyTextView.setText(emptyTip);
        }
    }

    public interface OnLoadListener {
        void onLoadMore();
    }
    /**
     * 设置上拉加载的监听器
     */
    public void setOnLoadListener(OnLoadListener loadListener) {
        // Only one listener is kept; a new call replaces the old one.
        this.loadListener = loadListener;

    }

}
