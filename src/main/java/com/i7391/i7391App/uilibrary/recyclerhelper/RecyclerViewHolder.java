/*
 * Binds data into a reused list row by finding each child view by id once and then reading it from
 * a cache. Every setter goes through getView, so only the first call for an id searches the row.
 */
package com.i7391.i7391App.uilibrary.recyclerhelper;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder of a recycler row that caches the views looked up in it. The setters return the holder
 * so calls can be chained.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Keyed by view id. The cache lives as long as the holder, which stays tied to one itemView.
	 * An id missing from the row is stored as null, and the null check below searches for it again
	 * on every call.
	 */
	private final SparseArray<View> views = new SparseArray<>();

	public RecyclerViewHolder(View itemView) {
		super(itemView);
	}

	/**
	 * The cast is unchecked, so asking for the wrong view type fails with ClassCastException at
	 * the caller's assignment, not inside this method.
	 */
	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = itemView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (V) view;
	}

	public RecyclerViewHolder setText(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
		return this;
	}

	public RecyclerViewHolder setTextColor(int viewId, int color) {
		((TextView) getView(viewId)).setTextColor(color);
		return this;
	}

	/**
	 * A null typeface with a style makes the TextView use the default family in that style, so any
	 * custom typeface set earlier is replaced.
	 */
	public RecyclerViewHolder setTextBold(int viewId, boolean bold) {
		((TextView) getView(viewId)).setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
		return this;
	}

	public RecyclerViewHolder setImageResource(int viewId, int resId) {
		((ImageView) getView(viewId)).setImageResource(resId);
		return this;
	}

	public RecyclerViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
		((ImageView) getView(viewId)).setImageBitmap(bitmap);
		return this;
	}

	public RecyclerViewHolder setBackgroundRes(int viewId, int resId) {
		getView(viewId).setBackgroundResource(resId);
		return this;
	}

	/**
	 * visible false hides the view with GONE.
	 */
	public RecyclerViewHolder setVisible(int viewId, boolean visible) {
		// GONE rather than INVISIBLE, so the row reflows without keeping the hidden view's space.
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public RecyclerViewHolder setSelected(int viewId, boolean selected) {
		getView(viewId).setSelected(selected);
		return this;
	}

	/**
	 * Rows are reused, so set the listener on each bind; otherwise a click reports the item bound
	 * earlier.
	 */
	public RecyclerViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
		return this;
	}

}
