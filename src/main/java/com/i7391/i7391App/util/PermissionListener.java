package com.i7391.i7391App.util;

import java.util.List;

/**
 * The outcome of a runtime permission request.
 */
public interface PermissionListener {

    /** Every asked permission was granted. */
    void onGranted();

    /** Some were refused; they may be asked for again. */
    void onDenied(List<String> deniedPermissions);

    /** Some were refused with "don't ask again"; only the system settings can grant them now. */
    void onDeniedForever(List<String> deniedPermissions);
}
