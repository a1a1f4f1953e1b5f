package com.i7391.i7391App.uilibrary.views.image;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A full-screen picture that, once enabled, can be pinched to zoom, turned with two fingers and
 * dragged; a double tap puts it back to its scale type's fit, and a single tap is its click.
 */
public class PhotoView extends AppCompatImageView implements OnRotateListener {

    private boolean enabled;

    private ScaleType fitScaleType;

    private final Matrix matrix = new Matrix();

    private final ScaleGestureDetector scaleDetector;

    private final RotateGestureDetector rotateDetector = new RotateGestureDetector(this);

    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScaleType() != ScaleType.MATRIX) {
                    return false;
                }
                matrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(matrix);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScaleType() == ScaleType.MATRIX) {
                    setScaleType(fitScaleType);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    /** Turns on the zoom, turn and drag gestures. */
    public void enable() {
        enabled = true;
    }

    @Override
    public void onRotate(float deltaAngle, float focusX, float focusY) {
        matrix.postRotate(deltaAngle, focusX, focusY);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }
        if (event.getPointerCount() > 1 && getScaleType() != ScaleType.MATRIX) {
            // The first pinch starts from the picture as the scale type fits it.
            fitScaleType = getScaleType();
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        // While zoomed the picture keeps the drags instead of a surrounding pager.
        getParent().requestDisallowInterceptTouchEvent(getScaleType() == ScaleType.MATRIX);
        scaleDetector.onTouchEvent(event);
        rotateDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
