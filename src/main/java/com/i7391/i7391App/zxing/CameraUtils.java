package com.i7391.i7391App.zxing;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;

/**
 * Camera checks before taking a photo.
 */
public class CameraUtils {

    /**
     * Whether the app may use the camera. From Android 6.0 the caller asks for the runtime
     * permission itself, so this is true there; before it, a blocked camera is found only by
     * trying to open it.
     */
    public static boolean hasCameraPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
