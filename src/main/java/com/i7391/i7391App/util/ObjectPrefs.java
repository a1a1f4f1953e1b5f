/*
 * Stores objects in a named private SharedPreferences file. Each object is Java-serialized and the
 * bytes are saved as a Base64 string under a key; get reverses both steps. Every call reopens the
 * preferences by name, and failures are printed rather than thrown.
 */
package com.i7391.i7391App.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class ObjectPrefs {
	private Context context;
	private String prefName;

	public ObjectPrefs(Context context, String prefName) {
		this.context = context;
		this.prefName = prefName;
	}

	public void remove(String key) {
		SharedPreferences settings = context.getSharedPreferences(prefName,
				Activity.MODE_PRIVATE);
		try {
			SharedPreferences.Editor editor = settings.edit();
			editor.remove(key);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The type argument is not used. The cast is unchecked, so a stored object of another class
	 * only fails where the caller uses the result. Returns null for an absent key and for any read
	 * failure.
	 */
	public <T> T get(String key, @SuppressWarnings("unused") Class<T> type) {
		SharedPreferences settings = context.getSharedPreferences(prefName,
				Activity.MODE_PRIVATE);

		if (settings.contains(key)) {
			byte[] data = Base64.decode(settings.getString(key, null),
					Base64.DEFAULT);
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(bis);
				return (T) ois.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					bis.close();
					if (ois != null)
						ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Writes synchronously with commit. If the object cannot be serialized, the IOException is
	 * printed and the key keeps its old value.
	 */
	public void put(String key, Object object) {
		SharedPreferences settings = context.getSharedPreferences(prefName,
				Activity.MODE_PRIVATE);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream outStream = null;
		try {
			outStream = new ObjectOutputStream(bos);
			outStream.writeObject(object);
			// Flag 0 is Base64.DEFAULT, the same mode that get decodes with.
			String objectStr = new String(Base64.encode(bos.toByteArray(), 0));
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, objectStr);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bos.close();
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
