/*
 * When the refresh animation ends, records the header height as the content's top and switches to
 * REFRESHING, which blocks touch handling until a reset.
 */
package com.i7391.i7391App.uilibrary.drawerlayout;

import android.view.animation.Animation;

class RefreshAnimationListener extends MySwipeRefreshLayout.EmptyAnimationListener {
    final MySwipeRefreshLayout refreshLayout;

    RefreshAnimationListener(MySwipeRefreshLayout refreshLayout) {
        // Qualified super call binds this inner listener to the given layout.
        refreshLayout.super();
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        refreshLayout.currentOffsetTop = refreshLayout.headerHeight;
        refreshLayout.state = MySwipeRefreshLayout.RefreshState.REFRESHING;
    }
}
