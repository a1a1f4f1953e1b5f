package com.i7391.i7391App.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Keeps the device's open UDID: the "openudid" value of the "openudid_prefs" preferences, which
 * OpenUDID_service shares with other apps. sync creates it on first use.
 */
public class OpenUDID_manager {
	private static String openUDID;

	/**
	 * Reads the stored id; when there is none, takes the device's ANDROID_ID (a random UUID when
	 * that is missing) and stores it.
	 */
	public static void sync(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		String id = preferences.getString("openudid", null);
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (id == null || id.length() == 0) {
				id = UUID.randomUUID().toString().replace("-", "");
			}
			preferences.edit().putString("openudid", id).commit();
		}
		openUDID = id;
	}

	public static boolean isInitialized() {
		return openUDID != null;
	}

	/** Null until sync has run. */
	public static String getOpenUDID() {
		return openUDID;
	}
}
