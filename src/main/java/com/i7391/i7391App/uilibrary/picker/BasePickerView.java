package com.i7391.i7391App.uilibrary.picker;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A panel over a coloured mask, in a full-screen dialog: the caller's layout on top, the wheels
 * below. Without a caller's layout the panel has a 確定 button that returns the data and closes.
 */
public abstract class BasePickerView {

	private final Dialog dialog;
	final View contentView;
	final LinearLayout wheels;

	BasePickerView(PickerBuilder<?> b) {
		dialog = new Dialog(b.context, android.R.style.Theme_Translucent_NoTitleBar);
		final boolean outSideCancelable = b.outSideCancelable;
		FrameLayout mask = new FrameLayout(b.context);
		mask.setBackgroundColor(b.outSideColor);
		mask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (outSideCancelable) {
					dismiss();
				}
			}
		});
		LinearLayout panel = new LinearLayout(b.context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(b.bgColor);
		panel.setClickable(true);
		if (b.layoutRes != 0) {
			View custom = LayoutInflater.from(b.context).inflate(b.layoutRes, panel, false);
			panel.addView(custom);
			if (b.customListener != null) {
				b.customListener.customLayout(custom);
			}
		} else {
			TextView submit = new TextView(b.context);
			submit.setText("確定");
			submit.setGravity(Gravity.END);
			submit.setPadding(30, 30, 30, 30);
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					returnData();
					dismiss();
				}
			});
			panel.addView(submit);
		}
		wheels = new LinearLayout(b.context);
		panel.addView(wheels);
		mask.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, b.dialog ? Gravity.CENTER : Gravity.BOTTOM));
		contentView = mask;
		dialog.setContentView(mask);
	}

	/**
	 * Adds a wheel beside the others, all sharing the width.
	 */
	WheelView addWheel(PickerBuilder<?> b) {
		WheelView wheel = new WheelView(b.context, b);
		wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Hands the current selection to the caller's listener.
	 */
	public abstract void returnData();

}
