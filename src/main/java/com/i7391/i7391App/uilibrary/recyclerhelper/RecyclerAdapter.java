/*
 * Keeps its own list of items, inflates the one layout for each holder, and passes each bound
 * row's item to convert. addAll copies the given items into that list and setData clears it first.
 * Every change calls notifyDataSetChanged, so the whole list redraws.
 */
package com.i7391.i7391App.uilibrary.recyclerhelper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter over one item layout: subclasses fill each RecyclerViewHolder in convert.
 * The data changes refresh the list.
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

	protected Context mContext;
	private final int layoutId;
	/**
	 * The adapter owns this list; callers change it only through addAll, setData and clear.
	 */
	private final List<T> data = new ArrayList<>();

	public RecyclerAdapter(Context context, int layoutId) {
		this.mContext = context;
		this.layoutId = layoutId;
	}

	protected abstract void convert(RecyclerViewHolder holder, T item);

	@Override
	public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, int position) {
		convert(holder, data.get(position));
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	public void addAll(List<T> items) {
		data.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the items.
	 */
	public void setData(List<T> items) {
		data.clear();
		// Clearing first makes setData replace the items rather than append; addAll sends the one
		// notification.
		addAll(items);
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

}
