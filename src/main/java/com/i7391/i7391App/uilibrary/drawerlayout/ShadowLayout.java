/*
 * Draws a rounded-rectangle drop shadow as the background of a FrameLayout. Attributes read at
 * construction give the corner radius, blur radius, X and Y offsets and the shadow color. The
 * padding is set to the blur radius plus the offset on each side so children sit inside the
 * shadow. Whenever the size changes to a positive one, a new alpha-only bitmap of the full size is
 * drawn and set as the background.
 */
package com.i7391.i7391App.uilibrary.drawerlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.i7391.i7391App.R;

public class ShadowLayout extends FrameLayout {

	private float cornerRadius;
	private float shadowRadius;
	private float shadowDx;
	private float shadowDy;
	private int shadowColor;

	public ShadowLayout(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public ShadowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public ShadowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	/**
	 * ALPHA_8 stores only alpha, so the color keeps just its transparency. The rectangle is inset
	 * by the radius and then by |dy| top and bottom and |dx| left and right, matching the padding.
	 * Example: 200x100, radius 10, dx 0, dy 4 gives (10,14)-(190,86).
	 */
	private Bitmap createShadowBitmap(int shadowWidth, int shadowHeight, float cornerRadius, float shadowRadius,
			float dx, float dy, int shadowColor, int fillColor) {

		Bitmap output = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(output);

		RectF rect = new RectF(shadowRadius, shadowRadius, shadowWidth - shadowRadius, shadowHeight - shadowRadius);
		if (dy > 0) {
			rect.top += dy;
			rect.bottom -= dy;
		} else if (dy < 0) {
			rect.top += Math.abs(dy);
			rect.bottom -= Math.abs(dy);
		}

		if (dx > 0) {
			rect.left += dx;
			rect.right -= dx;
		} else if (dx < 0) {
			rect.left += Math.abs(dx);
			rect.right -= Math.abs(dx);
		}

		Paint shadowPaint = new Paint();
		shadowPaint.setAntiAlias(true);
		// A transparent fill leaves only the shadow layer visible around the shape.
		shadowPaint.setColor(fillColor);
		shadowPaint.setStyle(Paint.Style.FILL);
		// No shadow layer is set in the layout editor preview.
		if (!isInEditMode()) {
			shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
		}
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, shadowPaint);
		return output;
	}

	private TypedArray obtainStyledAttributes(Context context, AttributeSet attrs, int[] attr) {
		// Uses no default style attribute and no default style resource.
		return context.obtainStyledAttributes(attrs, attr, 0, 0);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		final TypedArray attr = obtainStyledAttributes(context, attrs, R.styleable.ShadowLayout);
		if (attr == null) {
			return;
		}
		try {
			// Absent attributes fall back to dimension and color resources; both offsets default
			// to 0.
			cornerRadius = attr.getDimension(R.styleable.ShadowLayout_sl_cornerRadius,
					getResources().getDimension(R.dimen.default_dialog_corner));
			shadowRadius = attr.getDimension(R.styleable.ShadowLayout_sl_shadowRadius,
					getResources().getDimension(R.dimen.default_shadow_radius));
			shadowDx = attr.getDimension(R.styleable.ShadowLayout_sl_dx, 0);
			shadowDy = attr.getDimension(R.styleable.ShadowLayout_sl_dy, 0);
			shadowColor = attr.getColor(R.styleable.ShadowLayout_sl_shadowColor,
					getResources().getColor(R.color.default_shadow_color));
		} finally {
			// Recycled in finally so the TypedArray is returned even if a lookup throws.
			attr.recycle();
		}
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		readAttributes(context, attrs);

		// Example: radius 10 and dx -3 give 13 px left and right; the cast drops fractions.
		int xPadding = (int) (shadowRadius + Math.abs(shadowDx));
		int yPadding = (int) (shadowRadius + Math.abs(shadowDy));
		setPadding(xPadding, yPadding, xPadding, yPadding);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero sizes are skipped because Bitmap.createBitmap rejects a width or height of 0.
		if (w > 0 && h > 0) {
			updateBackground(w, h);
		}
	}

	@SuppressWarnings("deprecation")
	private void updateBackground(final int w, final int h) {
		Bitmap bitmap = createShadowBitmap(w, h, cornerRadius, shadowRadius, shadowDx, shadowDy, shadowColor,
				Color.TRANSPARENT);
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		// setBackground exists from API 16 on; the deprecated setter is used up to and including
		// API 16.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(drawable);
		} else {
			setBackground(drawable);
		}
	}
}
