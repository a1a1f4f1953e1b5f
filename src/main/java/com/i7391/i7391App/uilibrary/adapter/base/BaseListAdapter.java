package com.i7391.i7391App.uilibrary.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one row layout: each row gets a ViewHolder, and subclasses fill it in
 * convert. The data changes refresh the list.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	public Context context;
	private final int layoutId;
	private final List<T> data = new ArrayList<>();

	public BaseListAdapter(Context context, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
	}

	protected abstract void convert(ViewHolder holder, T item);

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId, position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public List<T> getData() {
		return data;
	}

	public void addAll(List<T> items) {
		data.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the rows with items.
	 */
	public void setData(List<T> items) {
		data.clear();
		addAll(items);
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

}
