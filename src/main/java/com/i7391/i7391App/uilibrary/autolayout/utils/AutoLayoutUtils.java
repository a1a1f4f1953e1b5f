package com.i7391.i7391App.uilibrary.autolayout.utils;

import android.view.View;

/**
 * Sizing of views made outside a screen's own layout, such as dialog content.
 */
public class AutoLayoutUtils {

    /**
     * Layouts are written in dp and the whole screen is fitted by AndroidAutoSize, so a view
     * inflated for a dialog already has its final sizes and is left as it is.
     */
    public static void autoSize(View view) {
    }
}
