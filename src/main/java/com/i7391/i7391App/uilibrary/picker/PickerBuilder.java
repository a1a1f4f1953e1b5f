package com.i7391.i7391App.uilibrary.picker;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import com.i7391.i7391App.uilibrary.picker.listener.CustomLayoutListener;

/**
 * Settings shared by the option and time pickers; each setter returns the builder.
 */
public abstract class PickerBuilder<B extends PickerBuilder<B>> {

	final Context context;
	int layoutRes;
	CustomLayoutListener customListener;
	int textSize = 18;
	boolean textSizeSp = true;
	int dividerColor = 0xFFD5D5D5;
	int textColorCenter = 0xFF2A2A2A;
	int textColorOut = 0xFFA8A8A8;
	int bgColor = Color.WHITE;
	int outSideColor = 0x66000000;
	float lineSpacingMultiplier = 1.6f;
	boolean cyclic;
	boolean dialog;
	boolean outSideCancelable = true;

	PickerBuilder(Context context) {
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	private B self() {
		return (B) this;
	}

	/**
	 * The picker shows this layout above its wheels and hands it to listener once inflated.
	 */
	public B setLayoutRes(int res, CustomLayoutListener listener) {
		layoutRes = res;
		customListener = listener;
		return self();
	}

	/**
	 * size is in sp when sp is true, else in dp.
	 */
	public B setContentTextSize(int size, boolean sp) {
		textSize = size;
		textSizeSp = sp;
		return self();
	}

	float textSizePx(Context context) {
		return TypedValue.applyDimension(textSizeSp ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_DIP, textSize, context.getResources().getDisplayMetrics());
	}

	public B setDividerColor(int color) {
		dividerColor = color;
		return self();
	}

	public B setTextColorCenter(int color) {
		textColorCenter = color;
		return self();
	}

	public B setTextColorOut(int color) {
		textColorOut = color;
		return self();
	}

	/**
	 * Background of the picker panel.
	 */
	public B setBgColor(int color) {
		bgColor = color;
		return self();
	}

	/**
	 * Row height as a multiple of the text size.
	 */
	public B setLineSpacingMultiplier(float multiplier) {
		lineSpacingMultiplier = multiplier;
		return self();
	}

	/**
	 * true lets the wheels run round from the last row to the first.
	 */
	public B setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		return self();
	}

	/**
	 * true shows the panel in the middle of the screen, false at the bottom.
	 */
	public B isDialog(boolean dialog) {
		this.dialog = dialog;
		return self();
	}

	/**
	 * Colour of the mask over the screen around the panel.
	 */
	public B setOutSideColor(int color) {
		outSideColor = color;
		return self();
	}

	/**
	 * true lets a tap on the mask close the picker.
	 */
	public B setOutSideCancelable(boolean cancelable) {
		outSideCancelable = cancelable;
		return self();
	}

}
