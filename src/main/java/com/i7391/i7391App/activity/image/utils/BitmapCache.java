package com.i7391.i7391App.activity.image.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.i7391.i7391App.activity.image.PickPhotoActivity;
import com.i7391.i7391App.util.ImageUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small thumbnails of the photos in the picker, decoded on a background thread and kept in memory
 * under the photo's path. A file that cannot be decoded is remembered with
 * PickPhotoActivity.placeholderBitmap.
 */
public class BitmapCache {

	/** Longest side of a decoded thumbnail, in pixels. */
	private static final int THUMB_SIZE = 256;

	private static BitmapCache instance;

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final ExecutorService executor = Executors.newFixedThreadPool(2);

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface ImageLoadCallback {
		/** Called on the main thread; params[0] is the path of the photo. */
		void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params);
	}

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/** The cached bitmap of the photo at path (or at thumbPath when path is empty), or null. */
	public Bitmap get(String thumbPath, String path) {
		return cache.get(TextUtils.isEmpty(path) ? thumbPath : path);
	}

	/**
	 * Decodes the thumbnail (the thumbnail file when there is one, else the photo itself scaled
	 * down and turned upright), caches it and hands it to the callback.
	 */
	public void loadImage(final ImageView imageView, final String thumbPath, final String path, final ImageLoadCallback callback) {
		final String key = TextUtils.isEmpty(path) ? thumbPath : path;
		Bitmap cached = cache.get(key);
		if (cached != null) {
			callback.onImageLoaded(imageView, cached, key);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = TextUtils.isEmpty(thumbPath) ? null : BitmapFactory.decodeFile(thumbPath);
				if (bitmap == null && !TextUtils.isEmpty(path)) {
					bitmap = decodeScaled(path);
				}
				if (bitmap == null) {
					bitmap = PickPhotoActivity.placeholderBitmap;
				}
				if (bitmap != null) {
					cache.put(key, bitmap);
				}
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onImageLoaded(imageView, result, key);
					}
				});
			}
		});
	}

	private static Bitmap decodeScaled(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap == null ? null : ImageUtils.rotateBitmap(ImageUtils.readPictureDegree(path), bitmap);
	}
}
