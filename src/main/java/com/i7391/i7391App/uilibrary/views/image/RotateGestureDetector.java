/*
 * Turns two-finger touch moves into rotation steps. On each move it takes the slope of the line
 * through the first two pointers and reports the change in that line's angle since the previous
 * event, along with the pointers' midpoint.
 */
package com.i7391.i7391App.uilibrary.views.image;

import android.view.MotionEvent;

/**
 * 用于旋转手势检测rotate gesture detector
 */
public class RotateGestureDetector {

	/**
	 * 两点旋转角度的slope
	 */
	private float slope;
	private float lastSlope;

	/**
	 * 两个触摸点
	 */
	private float x0, y0, x1, y1;

	private OnRotateListener listener;

	public RotateGestureDetector(OnRotateListener listener) {
		this.listener = listener;
	}

	private float computeSlope(MotionEvent event) {
		// calculate slope
		x0 = event.getX(0);
		y0 = event.getY(0);
		x1 = event.getX(1);
		y1 = event.getY(1);
		// If x1 equals x0 while the y values differ, float division gives an infinite slope, which
		// atan maps to 90 degrees.
		return (y1 - y0) / (x1 - x0);
	}

	public void onTouchEvent(MotionEvent event) {

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:

				if (event.getPointerCount() > 1) {

					// calculate slope
					slope = computeSlope(event);

					// calculate angle
					double angle = Math.toDegrees(Math.atan(slope)) - Math.toDegrees(Math.atan(lastSlope));
					// atan keeps each angle within ±90, so the difference can reach ±180. Steps
					// larger than 120 are dropped as jumps. For example, slopes near vertical that
					// flip sign go from 89 to -89, a difference of 178, and are skipped.
					if (Math.abs(angle) <= 120) {
						listener.onRotate((float) angle, (x0 + x1) / 2, (y0 + y1) / 2);
					}

					// pre-compute slope of next event
					lastSlope = slope;
				}

				break;

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_DOWN:

				// Resets the baseline whenever the event carries exactly two pointers. This way
				// the first move after a finger change is not compared against a slope taken from
				// other fingers.
				if (event.getPointerCount() == 2) {
					lastSlope = computeSlope(event);
				}

				break;
		}
	}
}
