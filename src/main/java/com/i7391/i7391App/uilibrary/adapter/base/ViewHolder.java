package com.i7391.i7391App.uilibrary.adapter.base;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of a list adapter: inflates the row once, keeps it as the row's tag and caches the
 * views looked up in it. The setters return the holder so calls can be chained.
 */
public class ViewHolder {

	private final SparseArray<View> views = new SparseArray<>();
	private final View convertView;
	private int position;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	/**
	 * Reuses the holder of a recycled row, or inflates a new row when there is none.
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		ViewHolder holder = convertView == null ? new ViewHolder(context, parent, layoutId) : (ViewHolder) convertView.getTag();
		holder.position = position;
		return holder;
	}

	public View getConvertView() {
		return convertView;
	}

	public int getPosition() {
		return position;
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (V) view;
	}

	public ViewHolder setText(int viewId, CharSequence text) {
		((TextView) getView(viewId)).setText(text);
		return this;
	}

	public ViewHolder setTextColor(int viewId, int color) {
		((TextView) getView(viewId)).setTextColor(color);
		return this;
	}

	public ViewHolder setTextBold(int viewId, boolean bold) {
		((TextView) getView(viewId)).setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
		return this;
	}

	/**
	 * size is in sp.
	 */
	public ViewHolder setTextSize(int viewId, int size) {
		((TextView) getView(viewId)).setTextSize(size);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int resId) {
		((ImageView) getView(viewId)).setImageResource(resId);
		return this;
	}

	public ViewHolder setBackgroundRes(int viewId, int resId) {
		getView(viewId).setBackgroundResource(resId);
		return this;
	}

	/**
	 * visible false hides the view with GONE.
	 */
	public ViewHolder setVisible(int viewId, boolean visible) {
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public ViewHolder setVisibility(int viewId, int visibility) {
		getView(viewId).setVisibility(visibility);
		return this;
	}

	public ViewHolder setViewEnabled(int viewId, boolean enabled) {
		getView(viewId).setEnabled(enabled);
		return this;
	}

	public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
		return this;
	}

	public ViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
		getView(viewId).setOnLongClickListener(listener);
		return this;
	}

}
