/*
 * Bound service whose binder answers every transaction, whatever its code or flags, in the same
 * way. It echoes back the first int of the request, then writes the string stored under openudid
 * in the private openudid_prefs preferences, or null when nothing is stored there.
 */
package com.i7391.i7391App.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

/**
 * Helper Service used to share a unique device ID across applications.
 */
public class OpenUDID_service extends Service  {
	@Override
	public IBinder onBind(Intent intent) {
		return new Binder() {
			@Override
			public boolean onTransact(int code, Parcel data, Parcel reply, int flags)  {
				final SharedPreferences preferences = getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
				reply.writeInt(data.readInt());
				reply.writeString(preferences.getString("openudid", null));
				return true;
			}
		};
	}
}
