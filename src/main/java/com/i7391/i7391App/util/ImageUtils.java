package com.i7391.i7391App.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prepares photos for upload: shrinks them to the screen width, turns them upright and writes
 * them to a temporary file.
 */
public class ImageUtils {

    /**
     * Scales the bitmap down so that it is no wider than the screen, keeping its aspect ratio;
     * narrower bitmaps come back unchanged. With recycle set, the source is recycled once a scaled
     * copy exists.
     */
    public static Bitmap compressBitmap(Bitmap source, Context context, boolean recycle) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (source.getWidth() <= screenWidth) {
            return source;
        }
        int height = (int) ((long) source.getHeight() * screenWidth / source.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(source, screenWidth, height, true);
        if (recycle && scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    /**
     * Writes the bitmap at quality 80 to a new file in the cache folder and returns the file, or
     * null when writing fails.
     */
    public static File saveBitmapToFile(Bitmap bitmap, Bitmap.CompressFormat format) {
        try {
            File file = File.createTempFile("img", format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(format, 80, out);
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            AppLog.logError(e.getMessage());
            return null;
        }
    }

    /** The clockwise rotation recorded in the photo's EXIF data: 0, 90, 180 or 270. */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            AppLog.logError(e.getMessage());
            return 0;
        }
    }

    /** Turns the bitmap clockwise by degree; 0 returns it unchanged. */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
