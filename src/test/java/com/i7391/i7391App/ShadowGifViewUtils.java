package com.i7391.i7391App;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * android-gif-drawable decodes every image resource through its Android-only native library, which
 * Robolectric can't load: this shadow (registered in robolectric.properties) turns the GIF path off,
 * so a GifImageView draws like an ImageView.
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {
    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }
}
