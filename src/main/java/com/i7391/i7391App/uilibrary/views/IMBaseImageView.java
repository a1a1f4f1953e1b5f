package com.i7391.i7391App.uilibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.i7391.i7391App.net.HttpHelper;

/**
 * An image loaded from a URL, with rounded corners. The default image shows until the picture
 * arrives, and stays when there is no URL or the load fails.
 */
public class IMBaseImageView extends AppCompatImageView {

    private int defaultImageRes;

    private int corner;

    private final Path clipPath = new Path();

    public IMBaseImageView(Context context) {
        super(context);
    }

    public IMBaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Radius of the corners in pixels; 0 draws square corners. */
    public void setCorner(int corner) {
        this.corner = corner;
        invalidate();
    }

    public void setDefaultImageRes(int defaultImageRes) {
        this.defaultImageRes = defaultImageRes;
    }

    public void setImageUrl(String url) {
        if (defaultImageRes != 0) {
            setImageResource(defaultImageRes);
        }
        if (!TextUtils.isEmpty(url)) {
            HttpHelper.loadImage(url, this, defaultImageRes);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (corner > 0) {
            clipPath.reset();
            clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), corner, corner, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
