package com.i7391.i7391App.uilibrary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Bitmap helpers for dialog pictures.
 */
public class BitmapUtils {

    /**
     * A copy of the bitmap with rounded corners; rx and ry are the corner radii across and down,
     * in pixels.
     */
    public static Bitmap roundCorners(Bitmap source, int rx, int ry) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), rx, ry, paint);
        return output;
    }
}
