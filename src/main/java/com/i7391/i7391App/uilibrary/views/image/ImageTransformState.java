/*
 * Holds a snapshot of an image view's geometry: the view, drawable, base and crop rectangles, a
 * pivot point, a scale and a scale type.
 */
package com.i7391.i7391App.uilibrary.views.image;

import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.ImageView;

public class ImageTransformState {

	ImageView.ScaleType scaleType;
	float scale;
	RectF cropRect = new RectF();
	PointF pivot = new PointF();
	RectF viewRect = new RectF();
	RectF drawableRect = new RectF();
	RectF baseRect = new RectF();

	/**
	 * Each rectangle and the pivot are copied into this object's own instances with set, so later
	 * changes to the caller's objects do not alter the snapshot.
	 */
	public ImageTransformState(RectF viewRect, RectF drawableRect, RectF baseRect, RectF cropRect, PointF pivot, float initialScale, float scale, ImageView.ScaleType scaleType) {
		this.viewRect.set(viewRect);
		this.drawableRect.set(drawableRect);
		this.baseRect.set(baseRect);
		this.scaleType = scaleType;
		this.scale = scale;
		this.cropRect.set(cropRect);
		this.pivot.set(pivot);
	}

}
