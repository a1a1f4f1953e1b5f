/*
 * Draws a list of strings as a wheel centred on the selected index, shifted by a drag offset in
 * pixels. Dragging adds the finger's movement to the offset. Each time the offset passes half a
 * row, the selection steps by one and the offset by one row height, so the text follows the
 * finger. On release the offset snaps to zero and the listener receives the index. With cyclic
 * set, indexes wrap round the list.
 */
package com.i7391.i7391App.uilibrary.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One wheel of a picker: shows seven rows around the selected one, between two divider lines,
 * and moves the selection as it is dragged up or down.
 */
public class WheelView extends View {

	public interface OnItemSelectedListener {
		void onItemSelected(int index);
	}

	private static final int VISIBLE_ITEMS = 7;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<String> items = new ArrayList<>();
	private int selected;
	private float offset;
	private float lastY;
	private float lineSpacingMultiplier;
	private int textColorCenter;
	private int textColorOut;
	private int dividerColor;
	private boolean cyclic;
	private String label = "";
	private boolean centerLabel = true;
	private OnItemSelectedListener listener;

	public WheelView(Context context, PickerBuilder<?> b) {
		super(context);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(b.textSizePx(context));
		// At least 1, so a row is never shorter than its text.
		lineSpacingMultiplier = Math.max(1f, b.lineSpacingMultiplier);
		textColorCenter = b.textColorCenter;
		textColorOut = b.textColorOut;
		dividerColor = b.dividerColor;
		cyclic = b.cyclic;
	}

	public void setItems(List<String> items) {
		this.items = items;
		// Keeps the selection inside the new list; an empty list gives 0.
		selected = Math.max(0, Math.min(selected, items.size() - 1));
		invalidate();
	}

	public void setCurrentItem(int index) {
		selected = index;
		invalidate();
	}

	public int getCurrentItem() {
		return selected;
	}

	/**
	 * label follows the centre row only when centerLabel is true, else every row.
	 */
	public void setLabel(String label, boolean centerLabel) {
		this.label = label == null ? "" : label;
		this.centerLabel = centerLabel;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	private float itemHeight() {
		// A row's height: 36 px text × 1.6 = 57.6 px.
		return paint.getTextSize() * lineSpacingMultiplier;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Seven rows tall: 57.6 px rows give 403 px.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (itemHeight() * VISIBLE_ITEMS));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = itemHeight();
		float centerY = getHeight() / 2f;
		int n = items.size();
		// Draws one row beyond the seven on each side, so rows sliding in during a drag already
		// show; the n > 0 test skips every row of an empty list.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1 && n > 0; i++) {
			int index = selected + i;
			if (cyclic) {
				// The double modulo keeps negatives in range: -1 with 12 items gives 11.
				index = ((index % n) + n) % n;
			} else if (index < 0 || index >= n) {
				continue;
			}
			float y = centerY + i * h + offset;
			// The row within half a row of the centre, between the dividers, counts as the centre
			// row.
			boolean center = Math.abs(y - centerY) < h / 2;
			paint.setColor(center ? textColorCenter : textColorOut);
			String text = items.get(index) + (center || !centerLabel ? label : "");
			// Subtracting half of descent plus ascent centres the glyphs vertically on y.
			canvas.drawText(text, getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
		paint.setColor(dividerColor);
		canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, paint);
		canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float h = itemHeight();
		if (items.isEmpty()) {
			// With no rows the wheel ignores touches.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Claiming the down event is what lets the move and up events arrive.
			return true;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down moves to earlier rows. With 57.6 px rows, an offset of 70 passes 28.8,
			// so it becomes 12.4 and the selection steps back one. Without cyclic it stops at row
			// 0 while the offset keeps growing.
			while (offset > h / 2 && (cyclic || selected > 0)) {
				offset -= h;
				// Adding the size before the modulo keeps 0 - 1 from going negative when cyclic.
				selected = (selected - 1 + items.size()) % items.size();
			}
			while (offset < -h / 2 && (cyclic || selected < items.size() - 1)) {
				offset += h;
				selected = (selected + 1) % items.size();
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			if (listener != null) {
				// Sent on every release or cancel, even when the index is unchanged.
				listener.onItemSelected(selected);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

}
