package com.i7391.i7391App.util;

import java.util.List;

/**
 * The outcome of a runtime permission request; the denial callbacks carry the refused permissions.
 */
public interface SelectionListener {
	
	void onGranted();
	
    void onDeniedForever(List<String> deniedPermissions);
    
    void onDenied(List<String> deniedPermissions);

}
