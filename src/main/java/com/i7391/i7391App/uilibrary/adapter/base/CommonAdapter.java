/*
 * Adds nothing to BaseListAdapter: subclasses still supply convert, and rows, data and refreshes
 * work the same.
 */
package com.i7391.i7391App.uilibrary.adapter.base;

import android.content.Context;

/**
 * Another name of BaseListAdapter.
 */
public abstract class CommonAdapter<T> extends BaseListAdapter<T> {

	public CommonAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

}
