/*
 * Hosts exactly two children, a header at index 0 and content at index 1, and pulls both down
 * together when the content cannot scroll up. onMeasure captures the header height once; it serves
 * both as the pull threshold and as the resting offset while refreshing. onLayout places the
 * content at currentOffsetTop with the header right above it, so relayouts keep the pulled
 * position. A drag moves through NORMAL, LOOSEN (pulled past the threshold) and REFRESHING (set
 * when the animation to header height ends), and a reset animation returns to NORMAL. Animations
 * move the views by per-frame deltas through setTargetOffsetTopAndBottom, and their listener
 * classes write currentOffsetTop and state back when they end; callers end a refresh with
 * resetNow.
 */
package com.i7391.i7391App.uilibrary.drawerlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;

/*
 * 带头部视图的下拉刷新布局，第1个子视图为头部，第2个子视图为内容
 */
public class MySwipeRefreshLayout extends ViewGroup {

    private static final String TAG = MySwipeRefreshLayout.class.getSimpleName();
    /**
     * Read once in the constructor; index 0 is android:enabled.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.enabled};
    private OnRefreshListener refreshListener;

    /**
     * 刷新中
     */
    private boolean refreshing = false;
    /**
     * 最多可以下拉多自距离
     */
    private float totalDragDistance = -1.0F;
    private int touchSlop;
    /**
     * 活动的指针id
     */
    private int activePointerId = -1;
    /**
     * 上一次的Y轴位置
     */
    private float lastMotionY;
    /**
     * 初始按下的y
     */
    private float initialDownY;
    /**
     * 是否正在拖动
     */
    private boolean isBeingDragged;

    /**
     * Measured header height; also the top the content rests at while refreshing.
     */
    int headerHeight;
    /**
     * Returned by the content's touch listener; while true, the listener consumes every touch so
     * the content neither clicks nor scrolls. Set by startRefresh, cleared when the reset
     * animation ends.
     */
    boolean touchBlocked;
    /**
     * Mirrors the content's top after every offset step.
     */
    int currentOffsetTop;
    private int animationDuration;

    /**
     * These four track the gesture in onInterceptTouchEvent so that mostly horizontal moves are
     * left to the children.
     */
    private float lastX;
    private float lastY;
    private float totalDx;
    private float totalDy;
    /**
     * 是否正在动画的标识
     */
    private boolean animating;
    /**
     * Child 0, captured and measured once in onMeasure.
     */
    private View headerView;
    /**
     * Start position of the running animation; both animations read it on every frame.
     */
    int targetOffset;
    RefreshState state = RefreshState.NORMAL;
    /**
     * 内容视图的初始顶部位置
     */
    int contentOriginTop;
    private final DecelerateInterpolator decelerateInterpolator;

    View contentView;

    /**
     * Moves back toward contentOriginTop; its listener decides what state follows.
     */
    private final Animation moveToStartAnimation = new StartOffsetAnimation(this);

    /**
     * Runs on contentView, and each frame moves both the content and the header by the delta it
     * computes.
     */
    private final Animation moveToRefreshAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Moves from targetOffset toward headerHeight: from 300 to 100, half way gives 300 +
            // (-200 * 0.5) = 200. Equal values give a target of headerHeight. The target becomes a delta from
            // the current top, and the top never goes below 0.
            int offset = targetOffset != headerHeight ? (targetOffset + (int) ((headerHeight - targetOffset) * interpolatedTime)) : headerHeight;
            offset -= contentView.getTop();
            int today = contentView.getTop() + offset;
            if (today < 0) {
                offset += 0 - today;
            }
            setTargetOffsetTopAndBottom(offset);
        }
    };

    /**
     * These listeners commit the final offset and state when an animation ends.
     */
    private final Animation.AnimationListener refreshPositionListener = new RefreshAnimationListener(this);
    private final Animation.AnimationListener resetListener = new ResetAnimationListener(this);

    /**
     * Run directly from startRefresh rather than posted, so the animation starts on the same touch
     * event.
     */
    private final Runnable refreshRunnable = new Runnable() {
        public void run() {
            animating = true;
            animateToRefreshPosition(currentOffsetTop, refreshPositionListener);
        }
    };

    /**
     * 立即执行回到原位的runnable
     */
    private final Runnable resetRunnable = new Runnable() {
        public void run() {
            // Setting animating blocks touch handling until the next ACTION_DOWN.
            animating = true;
            animateToStartPosition(currentOffsetTop, resetListener);
        }
    };

    /**
     * 延迟执行回到原位的runnable
     */
    private final Runnable delayedResetRunnable = new Runnable() {
        // Posted 300 ms after a release below the threshold or a cancel; any newer reset request
        // replaces it first.
        @Override
        public void run() {
            animating = true;
            animateToStartPosition(currentOffsetTop, resetListener);
        }
    };

    public MySwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Duration comes from the platform's medium animation time.
        animationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        decelerateInterpolator = new android.view.animation.DecelerateInterpolator(2.0F);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ATTRS);
        // The layout stays enabled when android:enabled is absent.
        setEnabled(typedArray.getBoolean(0, true));
        typedArray.recycle();
    }

    /**
     * targetOffset is stored before starting because applyTransformation reads it each frame;
     * reset() makes the single Animation object reusable.
     */
    private void animateToRefreshPosition(int from, Animation.AnimationListener listener) {
        targetOffset = from;
        moveToRefreshAnimation.reset();
        moveToRefreshAnimation.setDuration(animationDuration);
        moveToRefreshAnimation.setAnimationListener(listener);
        moveToRefreshAnimation.setInterpolator(decelerateInterpolator);
        contentView.startAnimation(moveToRefreshAnimation);
    }

    /**
     * Same setup as the refresh animation, only with the start animation and its listener.
     */
    private void animateToStartPosition(int from, Animation.AnimationListener listener) {
        targetOffset = from;
        moveToStartAnimation.reset();
        moveToStartAnimation.setDuration(animationDuration);
        moveToStartAnimation.setAnimationListener(listener);
        moveToStartAnimation.setInterpolator(decelerateInterpolator);
        contentView.startAnimation(moveToStartAnimation);
    }

    /**
     * Picks the content view and installs its touch listener only once; the drag limit is filled
     * in only while it is still unset.
     */
    private void ensureTarget() {
        if (contentView == null) {
            /*
             * getChildCount返回一个ViewGroup中子View的数量
             * isInEditMode返回一个boolean值，该值指明了我们的控件是否是显示在IDE上的
             */
            if (getChildCount() > 2 && !this.isInEditMode()) {
                // Checked only outside the layout editor preview, where extra children are
                // tolerated.
                throw new IllegalStateException("MySwipeRefreshLayout can only host two children");
            }
            /**
             * 取它的第2个孩子做为内容视图
             */
            contentView = getChildAt(1);

            /*
             * 设置防止上下滑动之后执行点击的事件的一个点击监听
             */
            contentView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return touchBlocked;
                }
            });
            // The content rests right below the top padding.
            contentOriginTop = getPaddingTop();
        }

        // Example: parent 1000 px tall at density 3 gives min(600, 360) = 360. onMeasure
        // overwrites this value with the header height when it first captures the header.
        if (totalDragDistance == -1.0F) {
            if (getParent() != null && ((View) getParent()).getHeight() > 0) {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                totalDragDistance = (int) Math.min(((View) getParent()).getHeight() * 0.6F, displayMetrics.density * 120.0F);
            }
        }
    }

    /**
     * 设置滑动的Y轴增量,即偏移值
     */
    final void setTargetOffsetTopAndBottom(int offset) {
        // Offsets are relative, so callers pass the difference from the current top, not a new
        // top.
        contentView.offsetTopAndBottom(offset);
        // 这句代码确保headview的滑动与内容的滑动是同步的
        headerView.offsetTopAndBottom(offset);
        // Read back so later onLayout passes place the content where the drag left it.
        currentOffsetTop = contentView.getTop();
        invalidate();
    }

    /**
     * 当有多个触点同时触摸屏幕的时候，只有一个成为活动的触点
     * 只能由一个手指主导刷新，则当第一个指头离开屏幕，但是第
     * 二个指头还在屏幕上，则活动的指针就变为了第二个指头了
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = MotionEventCompat.getActionIndex(ev);
        int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

        if (pointerId == activePointerId) {
            // The pointer at the other of the first two indices takes over; if index 0 lifts,
            // index 1 becomes active.
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionY = MotionEventCompat.getY(ev, newPointerIndex);
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }

    }

    /**
     * The pending delayed reset is cancelled first so it cannot pull the content back during the
     * refresh animation; touches to the content are blocked before the listener is told to
     * refresh.
     */
    private void startRefresh() {
        removeCallbacks(delayedResetRunnable);
        refreshRunnable.run();
        setRefreshing(true);
        touchBlocked = true;
        if (this.refreshListener != null) {
            this.refreshListener.onRefresh();
        }

    }

    /**
     * 根据偏移量移动内容视图位置
     */
    private void moveSpinner(int newOffset) {
        // newOffset is the finger's distance below the down point. Past the drag limit only half
        // the extra distance counts: limit 150 and pull 250 give 150 + 50 = 200. Negative values
        // clamp to 0, and the result becomes a delta from the current top.
        int currentTop = contentView.getTop();
        if (newOffset > totalDragDistance) {
            int offset = (int) (totalDragDistance);
            int newOffsetValue = offset + (int) (newOffset - totalDragDistance) / 2;
            newOffset = newOffsetValue;
        } else {
            if (newOffset < 0)
                newOffset = 0;
        }
        setTargetOffsetTopAndBottom(newOffset - currentTop);

    }

    /**
     * 延迟执行回缩
     */
    private void scheduleDelayedReset() {
        // Removing before posting keeps at most one delayed reset pending.
        removeCallbacks(delayedResetRunnable);
        postDelayed(delayedResetRunnable, 300);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pending animation runnables are dropped on attach and detach, so none starts on a view
        // that has just been attached or detached.
        removeCallbacks(delayedResetRunnable);
        removeCallbacks(resetRunnable);
        removeCallbacks(refreshRunnable);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(resetRunnable);
        removeCallbacks(delayedResetRunnable);
        removeCallbacks(refreshRunnable);

    }

    /**
     * Children cannot switch off this layout's interception, and the request is not passed on to
     * the parent either.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /*
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Absolute X and Y movement is summed since the down; e.g. 30 px sideways against 10 px
        // vertical returns false so a child can take a horizontal swipe.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                totalDx = totalDy = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();
                totalDx += Math.abs(curX - lastX);
                totalDy += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                if (totalDx > totalDy) {
                    return false;
                }
                break;
        }

        // canChildScrollUp below reads contentView, so the target must be resolved first.
        this.ensureTarget();

        int actionMasked = MotionEventCompat.getActionMasked(ev);

        // A new down clears the animating flag even if the animation is still running, so a new
        // pull can start.
        if (animating && actionMasked == MotionEvent.ACTION_DOWN) {
            animating = false;
        }

        if (!this.isEnabled() || animating || this.canChildScrollUp() || state == RefreshState.REFRESHING)
            return false;

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                this.lastMotionY = this.initialDownY = ev.getY();
                this.activePointerId = MotionEventCompat.getPointerId(ev, 0);
                this.isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.activePointerId == -1) {
                    Log.e(TAG, "Got ACTION_MOVE event but don't have an active pointer id.");
                    return false;
                }

                int pointerIndex = MotionEventCompat.findPointerIndex(ev, this.activePointerId);
                if (pointerIndex < 0) {
                    Log.e(TAG, "Got ACTION_MOVE event but have an invalid active pointer id.");
                    return false;
                }

                float y = MotionEventCompat.getY(ev, pointerIndex);
                float yDiff = y - this.initialDownY;
                // Only a downward move beyond the slop starts a drag; once this returns true, the
                // rest of the gesture goes to onTouchEvent.
                if (yDiff > this.touchSlop) {
                    this.lastMotionY = y;
                    this.isBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.isBeingDragged = false;
                this.activePointerId = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                this.onSecondaryPointerUp(ev);
                break;
        }

        return this.isBeingDragged;
    }

    /**
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The header's bottom edge touches the content's top, so both move as one block.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (getChildCount() < 2) {
            // 子视图不足两个时不进行布局
            return;
        }
        View child = getChildAt(1);
        if (child == null) {
            return;
        }
        final int childLeft = getPaddingLeft();
        final int childTop = currentOffsetTop;
        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        final int childHeight = height - getPaddingTop() - getPaddingBottom();
        child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        headerView.layout(childLeft, childTop - headerHeight, childLeft + childWidth, childTop);
    }

    /**
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The header is measured once with the parent's specs; its height becomes both
        // headerHeight and the drag limit. The content is measured exactly to the padded area on
        // every pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        /*
         * 必须且只能包含头部视图和内容视图两个子视图
         */
        if (getChildCount() <= 1) {
            throw new IllegalStateException("MySwipeRefreshLayout must have the headerview and contentview");
        }
        if (getChildCount() > 2 && !this.isInEditMode()) {
            throw new IllegalStateException("MySwipeRefreshLayout can only host two children");
        }
        if (headerView == null) {
            headerView = getChildAt(0);
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            totalDragDistance = headerHeight = headerView.getMeasuredHeight();
            currentOffsetTop = getPaddingTop();
        }
        getChildAt(1).measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
    }

    /**
     * Handles the drag once intercepted; it returns false to give up the gesture and true to keep
     * receiving it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        int pointerIndex;

        if (animating && action == MotionEvent.ACTION_DOWN) {
            animating = false;
        }
        if (!isEnabled() || animating || this.canChildScrollUp() || state == RefreshState.REFRESHING) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = initialDownY = event.getY();
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
                if (pointerIndex < 0) {
                    Log.e(TAG, "Got ACTION_MOVE event but have an invalid active pointer id.");
                    return false;
                }
                final float y = MotionEventCompat.getY(event, pointerIndex);
                final float overscrolltop = y - initialDownY;
                // The slop is checked again because touches can reach here without passing through
                // onInterceptTouchEvent.
                if (!isBeingDragged && overscrolltop > touchSlop) {
                    isBeingDragged = true;
                }
                if (isBeingDragged) {
                    // Crossing the limit fires onPullPastThreshold once per crossing; coming back
                    // below fires onPullBelowThreshold. The views follow the finger either way.
                    if (overscrolltop > totalDragDistance) {
                        if (state == RefreshState.NORMAL) {
                            state = RefreshState.LOOSEN;
                            // 仅超过刷新临界值执行一次回调
                            if (refreshListener != null) {
                                refreshListener.onPullPastThreshold();
                            }
                        }
                        moveSpinner((int) overscrolltop);
                    } else {
                        if (state == RefreshState.LOOSEN) {
                            state = RefreshState.NORMAL;
                            if (refreshListener != null) {
                                refreshListener.onPullBelowThreshold();
                            }
                        }
                        moveSpinner((int) overscrolltop);
                        // Moving up while the content is back at the padding top cancels the
                        // pending delayed reset.
                        if (lastMotionY > y) {
                            if (contentView.getTop() == getPaddingTop()) {
                                removeCallbacks(delayedResetRunnable);
                            }
                        }
                    }
                    lastMotionY = y;
                }
                break;
            // A newly pressed finger becomes the active pointer and the move baseline.
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerIndex = MotionEventCompat.getActionIndex(event);
                lastMotionY = MotionEventCompat.getY(event, pointerIndex);
                activePointerId = MotionEventCompat.getPointerId(event, pointerIndex);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                break;

            // Release in LOOSEN starts a refresh; any other release schedules the delayed reset.
            // Returning false ends handling of this gesture.
            case MotionEvent.ACTION_UP:
                if (state == RefreshState.LOOSEN)
                    this.startRefresh();
                else
                    this.scheduleDelayedReset();
                isBeingDragged = false;
                activePointerId = -1;
                return false;

            case MotionEvent.ACTION_CANCEL:
                scheduleDelayedReset();
                isBeingDragged = false;
                activePointerId = -1;
                return false;
        }

        return true;
    }

    /**
     * @see android.support.v4.view.ViewCompat#canScrollVertically(View, int)
     */
    public boolean canChildScrollUp() {
        // Before API 14, a list counts as scrolled if its first visible position is past 0 or its
        // first child starts above the padding; other views use scrollY. From API 14 on,
        // ViewCompat is asked about direction -1, which means up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (contentView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) contentView;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                return contentView.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(contentView, -1);
        }
    }

    /**
     * 设置下拉刷新监听器
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * 设置为正在刷新或不刷新状态
     */
    public void setRefreshing(boolean refreshing) {
        // Only the flag changes and the target is resolved; no animation runs and state is
        // untouched.
        if (this.refreshing != refreshing) {
            ensureTarget();
            this.refreshing = refreshing;
        }
    }

    /**
     * 获取是否正在刷新的布尔值
     */
    public boolean isRefreshing() {
        return this.refreshing;
    }

    /**
     * 立即恢复刷新之前的状态
     */
    public void resetNow() {
        // Runs on the calling thread; the content animates from its current top to the start, and
        // the reset listener then returns state to NORMAL and unblocks touches.
        resetRunnable.run();
    }

    enum RefreshState {
        NORMAL, LOOSEN, REFRESHING, LOADMORE
    }

    /**
     * control if animation end
     *
     */
    abstract class EmptyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * 下拉刷新接口
     *
     */
    public interface OnRefreshListener {
        /**
         * onRefresh runs after the refresh animation has started; the two threshold callbacks fire
         * while dragging.
         */
        void onRefresh();

        void onPullPastThreshold();

        void onPullBelowThreshold();
    }

}
