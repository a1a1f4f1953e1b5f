package com.i7391.i7391App.uilibrary.popuwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A drop-down popup that can shade the screen below its anchor view while it is open, so the
 * page under a filter menu stands back.
 */
public class CustomPopupWindow extends PopupWindow {

    private View anchorView;

    private int maskColor;

    private boolean maskEnabled;

    private View maskView;

    public CustomPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    /** The view under which the shade starts. */
    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    /** Shades the screen below the anchor view in the mask colour while the popup is open. */
    public void enableMask() {
        maskEnabled = true;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (maskEnabled && anchorView != null && maskView == null) {
            addMask();
        }
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void dismiss() {
        if (maskView != null) {
            windowManager().removeViewImmediate(maskView);
            maskView = null;
        }
        super.dismiss();
    }

    private void addMask() {
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.TOP | Gravity.START;
        params.y = location[1] + anchorView.getHeight();
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.token = anchorView.getWindowToken();
        maskView = new View(anchorView.getContext());
        maskView.setBackgroundColor(maskColor);
        windowManager().addView(maskView, params);
    }

    private WindowManager windowManager() {
        return (WindowManager) anchorView.getContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
