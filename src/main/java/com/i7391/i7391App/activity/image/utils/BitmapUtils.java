/*
 * Loads an image file as a bitmap no wider than the current screen, then passes it through
 * ImageUtils.rotateBitmap with the degree ImageUtils.readPictureDegree reads from the same path.
 * Any missing file, failed decode or thrown exception yields null instead of an error.
 */
package com.i7391.i7391App.activity.image.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.ImageUtils;

import java.io.File;

public class BitmapUtils {
	public static Bitmap loadScaledBitmap(String path, Context context) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		try {
			int degree = ImageUtils.readPictureDegree(path);
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap == null) {
				return null;
			}
			DisplayMetrics dm = new DisplayMetrics();
			// The context must be an Activity because its window manager gives the screen width;
			// any other context throws here and the catch returns null.
			Activity ac = (Activity) context;
			ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Example: a 2160-pixel-wide image on a 1080-pixel screen gives scale 2, so a
			// 2160x1440 image is shrunk to 1080x720. Images at or below screen width are not
			// scaled.
			float scale = (float) bitmap.getWidth() / dm.widthPixels;
			if (scale > 1) {
				Bitmap bmp = scaleBitmap(bitmap, (int) (bitmap.getWidth() / scale), (int) (bitmap.getHeight() / scale));
				// The full-size original is recycled once the scaled copy exists, so only the
				// scaled bitmap is rotated and returned.
				bitmap.recycle();
				return ImageUtils.rotateBitmap(degree, bmp);
			}
			return ImageUtils.rotateBitmap(degree, bitmap);

		} catch (Exception e) {
			AppLog.logError(e.getMessage());
			return null;
		}
	}

	/**
	 * Builds a filtered copy of the whole source through a matrix whose scale factors turn the
	 * source size into the requested width and height.
	 */
	private static Bitmap scaleBitmap(Bitmap source, int width, int height) {
		if (source == null) {
			return null;
		} else {
			try {
				int srcWdith = source.getWidth();
				int srcHeight = source.getHeight();
				Matrix matrix = new Matrix();
				matrix.postScale((float) width / srcWdith, (float) height / srcHeight);
				return Bitmap.createBitmap(source, 0, 0, srcWdith, srcHeight, matrix, true);
			} catch (Exception e) {
				AppLog.logError(e.getMessage());
				return null;
			}
		}
	}
}
