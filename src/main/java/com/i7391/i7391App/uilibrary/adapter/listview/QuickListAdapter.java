/*
 * Adds no behaviour to BaseListAdapter; a subclass only implements convert to fill each row's
 * ViewHolder.
 */
package com.i7391.i7391App.uilibrary.adapter.listview;

import android.content.Context;

import com.i7391.i7391App.uilibrary.adapter.base.BaseListAdapter;

/**
 * Another name of BaseListAdapter.
 */
public abstract class QuickListAdapter<T> extends BaseListAdapter<T> {

	public QuickListAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

}
