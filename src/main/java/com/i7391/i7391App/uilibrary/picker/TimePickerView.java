package com.i7391.i7391App.uilibrary.picker;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Picker of a date and time: one wheel for each of year, month, day, hour, minute and second that
 * setType switches on. returnData() gives the listener the chosen moment, kept within the range.
 */
public class TimePickerView extends BasePickerView {

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date, View v);
	}

	private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

	public static class Builder extends PickerBuilder<Builder> {

		private final OnTimeSelectListener listener;
		private Calendar date = Calendar.getInstance();
		private Calendar startDate;
		private Calendar endDate;
		private boolean[] type = {true, true, true, true, true, true};
		private String[] labels = {"年", "月", "日", "時", "分", "秒"};
		private boolean centerLabel = true;

		public Builder(Context context, OnTimeSelectListener listener) {
			super(context);
			this.listener = listener;
		}

		/**
		 * The moment shown when the picker first opens.
		 */
		public Builder setDate(Calendar date) {
			this.date = date;
			return this;
		}

		public Builder setRangeDate(Calendar startDate, Calendar endDate) {
			this.startDate = startDate;
			this.endDate = endDate;
			return this;
		}

		/**
		 * Which wheels show: year, month, day, hour, minute, second.
		 */
		public Builder setType(boolean[] type) {
			this.type = type;
			return this;
		}

		/**
		 * Units written after the values of each wheel, in the order of setType.
		 */
		public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
			labels = new String[]{year, month, day, hours, mins, seconds};
			return this;
		}

		/**
		 * true writes the unit after the centre row only, false after every row.
		 */
		public Builder isCenterLabel(boolean centerLabel) {
			this.centerLabel = centerLabel;
			return this;
		}

		public TimePickerView build() {
			return new TimePickerView(this);
		}

	}

	private final OnTimeSelectListener listener;
	private final Calendar startDate;
	private final Calendar endDate;
	private final Calendar current;
	private final WheelView[] wheels = new WheelView[6];

	private TimePickerView(Builder b) {
		super(b);
		listener = b.listener;
		startDate = b.startDate;
		endDate = b.endDate;
		current = (Calendar) b.date.clone();
		for (int i = 0; i < 6; i++) {
			if (b.type[i]) {
				final int field = i;
				wheels[i] = addWheel(b);
				wheels[i].setLabel(b.labels[i], b.centerLabel);
				wheels[i].setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(int index) {
						readWheel(field);
						fillWheels();
					}
				});
			}
		}
		fillWheels();
	}

	private int first(int field) {
		if (field == 0) {
			return startDate != null ? startDate.get(Calendar.YEAR) : 1900;
		}
		return field == 2 ? 1 : 0;
	}

	private int last(int field) {
		switch (field) {
		case 0:
			return endDate != null ? endDate.get(Calendar.YEAR) : 2100;
		case 1:
			return 11;
		case 2:
			return current.getActualMaximum(Calendar.DAY_OF_MONTH);
		case 3:
			return 23;
		default:
			return 59;
		}
	}

	/**
	 * A new year or month keeps the day, or the month's last day when it is shorter.
	 */
	private void readWheel(int field) {
		int day = current.get(Calendar.DAY_OF_MONTH);
		current.set(Calendar.DAY_OF_MONTH, 1);
		current.set(FIELDS[field], first(field) + wheels[field].getCurrentItem());
		if (field != 2) {
			current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}
	}

	/**
	 * Keeps the moment within the range and shows it on the wheels.
	 */
	private void fillWheels() {
		if (startDate != null && current.before(startDate)) {
			current.setTimeInMillis(startDate.getTimeInMillis());
		}
		if (endDate != null && current.after(endDate)) {
			current.setTimeInMillis(endDate.getTimeInMillis());
		}
		for (int i = 0; i < 6; i++) {
			if (wheels[i] != null) {
				List<String> texts = new ArrayList<>();
				for (int v = first(i); v <= last(i); v++) {
					texts.add(String.valueOf(i == 1 ? v + 1 : v));
				}
				wheels[i].setItems(texts);
				wheels[i].setCurrentItem(current.get(FIELDS[i]) - first(i));
			}
		}
	}

	@Override
	public void returnData() {
		listener.onTimeSelect(current.getTime(), contentView);
	}

}
