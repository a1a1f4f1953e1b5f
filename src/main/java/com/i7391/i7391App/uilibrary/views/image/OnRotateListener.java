/*
 * Callback that receives each rotation step in degrees and the midpoint between the two fingers
 * that made it.
 */
package com.i7391.i7391App.uilibrary.views.image;

public interface OnRotateListener {
    void onRotate(float deltaAngle, float focusX, float focusY);
}
