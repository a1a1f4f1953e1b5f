/*
 * When the reset animation ends, records the content's resting top, returns the layout to NORMAL
 * and lets touches reach the content again.
 */
package com.i7391.i7391App.uilibrary.drawerlayout;

import android.view.animation.Animation;

class ResetAnimationListener extends MySwipeRefreshLayout.EmptyAnimationListener {
    final MySwipeRefreshLayout refreshLayout;

    ResetAnimationListener(MySwipeRefreshLayout refreshLayout) {
        // Qualified super call binds this inner listener to the given layout.
        refreshLayout.super();
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        refreshLayout.currentOffsetTop = refreshLayout.contentOriginTop;
        refreshLayout.state = MySwipeRefreshLayout.RefreshState.NORMAL;
        refreshLayout.touchBlocked = false;
    }
}
