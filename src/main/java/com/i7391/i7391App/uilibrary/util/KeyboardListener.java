package com.i7391.i7391App.uilibrary.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a screen when the soft keyboard opens or closes, by watching how much of the window the
 * keyboard covers after each layout pass.
 */
public class KeyboardListener {

    public interface KeyboardCallback {
        /** The keyboard opened; height is the part of the window it covers, in pixels. */
        void onKeyboardShown(int height);

        /** The keyboard closed; height is what it covered before. */
        void onKeyboardHidden(int height);
    }

    /** Starts watching the activity's window; the callback runs on each open and each close. */
    public static void setListener(Activity activity, final KeyboardCallback callback) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int keyboardHeight;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int covered = root.getHeight() - visible.bottom;
                // A quarter of the window tells a keyboard from the navigation bar.
                if (covered > root.getHeight() / 4) {
                    if (keyboardHeight != covered) {
                        keyboardHeight = covered;
                        callback.onKeyboardShown(covered);
                    }
                } else if (keyboardHeight != 0) {
                    callback.onKeyboardHidden(keyboardHeight);
                    keyboardHeight = 0;
                }
            }
        });
    }
}
