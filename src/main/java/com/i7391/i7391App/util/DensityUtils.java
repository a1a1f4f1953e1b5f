package com.i7391.i7391App.util;

import android.content.Context;

/**
 * Converts layout sizes between dp and pixels.
 */
public class DensityUtils {

    /** Pixels for dp on this screen, rounded to the nearest pixel. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
