/*
 * Reads and writes single typed values in the preferences file share_data. The typed getter or
 * setter is chosen from the runtime class of the default or stored value. Writes and removals go
 * through EditorCompat, which prefers the asynchronous apply and falls back to commit. A null
 * context makes get return the default and makes put and remove do nothing.
 */
package com.i7391.i7391App.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public class PrefsHelper {
	private final static String SHARED_PRE_FDNAME = "share_data";

	/**
	 * The default's class decides the read type, so a null default, or one of a type not listed,
	 * returns null.
	 */
	public static Object get(Context context, String key, Object defValue) {
		if (null == context)
			return defValue;
		SharedPreferences sp = context.getSharedPreferences(SHARED_PRE_FDNAME,
				Context.MODE_PRIVATE);
		if (defValue instanceof String) {
			return sp.getString(key, (String) defValue);
		} else if (defValue instanceof Integer) {
			return sp.getInt(key, (Integer) defValue);
		} else if (defValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Float) {
			return sp.getFloat(key, (Float) defValue);
		} else if (defValue instanceof Long) {
			return sp.getLong(key, (Long) defValue);
		} else if (defValue instanceof Set) {
			return sp.getStringSet(key, (Set<String>) defValue);
		}
		return null;
	}

	public static void put(Context context, String key, Object value) {
		if (null == context)
			return;

		SharedPreferences sp = context.getSharedPreferences(SHARED_PRE_FDNAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Set) {
			editor.putStringSet(key, (Set<String>) value);
		} else {
			editor.putString(key, value.toString());
		}
		EditorCompat.commit(editor);
	}

	public static void remove(Context context, String key) {
		if (null == context)
			return;
		SharedPreferences sp = context.getSharedPreferences(SHARED_PRE_FDNAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		EditorCompat.commit(editor);
	}

	// Uses Editor.apply() via reflection when available, else falls back to commit()
	private static class EditorCompat {
		/**
		 * Looked up once, when the class is first used; null when Editor has no apply method.
		 */
		private static final Method applyMethod = findApplyMethod();

		private static Method findApplyMethod() {
			try {
				return SharedPreferences.Editor.class.getMethod("apply");
			} catch (NoSuchMethodException unused) {
			}
			return null;
		}

		public static void commit(SharedPreferences.Editor editor) {
			try {
				// apply returns at once and writes in the background. An invoke failure falls
				// through to commit.
				if (applyMethod != null) {
					applyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException | IllegalAccessException
					| InvocationTargetException unused) {
			}
			editor.commit();
		}
	}

}
