package com.i7391.i7391App.uilibrary.picker.listener;

import android.view.View;

/**
 * Called once with the picker's own layout (set by setLayoutRes) after it is inflated, so the
 * caller can wire its buttons.
 */
public interface CustomLayoutListener {

	void customLayout(View v);

}
