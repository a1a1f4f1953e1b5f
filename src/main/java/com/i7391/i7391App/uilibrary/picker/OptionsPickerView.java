/*
 * Builds a one-wheel picker. The builder gathers the listener and the starting row, the base class
 * lays out the dialog, and the constructor adds the single wheel. setPicker turns each item into
 * its text for that wheel. returnData reports the wheel's index as the first option, 0 for the
 * other two, and the picker's root view.
 */
package com.i7391.i7391App.uilibrary.picker;

import android.content.Context;
import android.view.View;

import com.i7391.i7391App.uilibrary.picker.model.PickerViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker with one wheel of options; returnData() gives the listener the selected index.
 */
public class OptionsPickerView extends BasePickerView {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int options2, int options3, View v);
	}

	/**
	 * Another name of OnOptionsSelectListener.
	 */
	public interface OptionsSelectListener extends OnOptionsSelectListener {
	}

	/**
	 * The self type lets the shared PickerBuilder setters return an OptionsPickerBuilder for
	 * chaining.
	 */
	public static class OptionsPickerBuilder extends PickerBuilder<OptionsPickerBuilder> {

		private final OnOptionsSelectListener listener;
		private int selectOption;

		public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
			super(context);
			this.listener = listener;
		}

		/**
		 * The row selected when the picker first opens.
		 */
		public OptionsPickerBuilder setSelectOptions(int option) {
			selectOption = option;
			return this;
		}

		public OptionsPickerView build() {
			return new OptionsPickerView(this);
		}

	}

	/**
	 * Another name of OptionsPickerBuilder.
	 */
	public static class Builder extends OptionsPickerBuilder {

		public Builder(Context context, OnOptionsSelectListener listener) {
			super(context, listener);
		}

	}

	private final OnOptionsSelectListener listener;
	private final WheelView wheel;

	private OptionsPickerView(OptionsPickerBuilder b) {
		super(b);
		listener = b.listener;
		wheel = addWheel(b);
		// Runs before setPicker gives the wheel any rows; WheelView.setItems later clamps the
		// index, so row 5 with three items becomes row 2.
		wheel.setCurrentItem(b.selectOption);
	}

	/**
	 * The wheel shows each item's getPickerViewText().
	 */
	public void setPicker(List<? extends PickerViewItem> items) {
		List<String> texts = new ArrayList<>();
		for (PickerViewItem item : items) {
			texts.add(item.getPickerViewText());
		}
		wheel.setItems(texts);
	}

	public void setSelectOptions(int option) {
		wheel.setCurrentItem(option);
	}

	@Override
	public void returnData() {
		// The base class's 確定 button calls this when no custom layout is set.
		listener.onOptionsSelect(wheel.getCurrentItem(), 0, 0, contentView);
	}

}
