/*
 * Each frame moves the layout's content and header from targetOffset toward contentOriginTop by a
 * delta from the content's current top, never above 0.
 */
package com.i7391.i7391App.uilibrary.drawerlayout;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class StartOffsetAnimation extends Animation {
    final MySwipeRefreshLayout layout;

    StartOffsetAnimation(MySwipeRefreshLayout layout) {
        this.layout = layout;
    }

    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: from 300 to 0, half way gives 150; equal values target 0.
        int offset = layout.targetOffset != layout.contentOriginTop ? (layout.targetOffset + (int) ((layout.contentOriginTop - layout.targetOffset) * interpolatedTime)) : 0;
        offset -= layout.contentView.getTop();
        int today = layout.contentView.getTop() + offset;
        if (today < 0) {
            offset += 0 - today;
        }
        layout.setTargetOffsetTopAndBottom(offset);
    }
}
