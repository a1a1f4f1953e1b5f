/*
 * Works out screen coordinates for a popup next to an anchor view. The popup is right-aligned to
 * the screen edge and placed below the anchor, or above it when the space below is too short.
 */
package com.i7391.i7391App.util;

import android.content.Context;
import android.view.View;

public class PopupLocator {
	
	public static int[] computePopupPosition(View holderView, View popupView) {

		int[] loc = new int[2];
		int[] positions = new int[2];
		
		holderView.getLocationOnScreen(loc);
		int holderHeight = holderView.getHeight();
		
		int availableHeight = getScreenHeight(holderView.getContext());
		int width = getScreenWidth(holderView.getContext());
		
		// Measuring without constraints gives the popup's natural size before it is shown.
		popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int actualHeight = popupView.getMeasuredHeight();
		int actualWidth = popupView.getMeasuredWidth();
		
		// Space below is screen height minus anchor top minus anchor height. For example, a
		// 1920-high screen with an anchor at 1700 of height 100 leaves 120, so a 300-high popup
		// goes above at y 1400.
		if ((availableHeight - (loc[1] - 0) - holderHeight) < actualHeight) { //向上
			positions[0] = width - actualWidth;
			positions[1] = loc[1] - actualHeight;
		} else { //向下
			positions[0] = width - actualWidth;
			positions[1] = loc[1] + holderHeight;
		}
		return positions;
	}
	
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

}
