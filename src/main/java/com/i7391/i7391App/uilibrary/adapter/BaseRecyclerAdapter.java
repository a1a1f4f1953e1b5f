package com.i7391.i7391App.uilibrary.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.i7391.i7391App.uilibrary.recyclerhelper.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter over one item layout with a load-more footer after the items. While load-more
 * is enabled, showing the footer asks the OnLoadMoreListener for the next page once; after
 * showLoadingFooter() the next showing asks again, after setLoadFinished() it says there is no
 * more (or the footer goes away when gone is true).
 */
public abstract class BaseRecyclerAdapter<T, H extends RecyclerViewHolder> extends RecyclerView.Adapter<RecyclerViewHolder> {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private static final int TYPE_FOOTER = -1;

	private final int layoutResId;
	private List<T> data;
	private OnLoadMoreListener onLoadMoreListener;
	private boolean loadMoreEnabled = true;
	private boolean loading;
	private boolean finished;
	private boolean footerGone;
	private int viewType;
	private int lastAnimatedPosition = -1;

	public BaseRecyclerAdapter(int layoutResId, List<T> data) {
		this.layoutResId = layoutResId;
		this.data = data == null ? new ArrayList<T>() : data;
	}

	protected abstract void convert(H helper, T item);

	public List<T> getData() {
		return data;
	}

	/**
	 * Replaces the items (null empties the list) and starts paging afresh.
	 */
	public void setData(List<T> items) {
		data = items == null ? new ArrayList<T>() : items;
		loading = false;
		finished = false;
		notifyDataSetChanged();
	}

	public void addData(List<T> items) {
		data.addAll(items);
		notifyDataSetChanged();
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.onLoadMoreListener = listener;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
		notifyDataSetChanged();
	}

	/**
	 * The page asked for has been handled: the footer may ask for the next one.
	 */
	public void showLoadingFooter() {
		loading = false;
		finished = false;
		notifyItemChanged(data.size());
	}

	/**
	 * No more pages: the footer says so, or goes away when gone is true.
	 */
	public void setLoadFinished(boolean gone) {
		loading = false;
		finished = true;
		footerGone = gone;
		notifyDataSetChanged();
	}

	/**
	 * Items appear with an animation: 1 fades in, 2 scales in, 0 none.
	 */
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	private boolean hasFooter() {
		return loadMoreEnabled && onLoadMoreListener != null && !data.isEmpty() && !(finished && footerGone);
	}

	@Override
	public int getItemCount() {
		return data.size() + (hasFooter() ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		return position == data.size() ? TYPE_FOOTER : 0;
	}

	@Override
	public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		if (type == TYPE_FOOTER) {
			TextView footer = new TextView(parent.getContext());
			footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			footer.setGravity(Gravity.CENTER);
			footer.setPadding(0, 30, 0, 30);
			return new RecyclerViewHolder(footer);
		}
		return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, int position) {
		if (position == data.size()) {
			((TextView) holder.itemView).setText(finished ? "沒有更多了" : "載入中...");
			if (!finished && !loading) {
				loading = true;
				onLoadMoreListener.onLoadMore();
			}
			return;
		}
		convert((H) holder, data.get(position));
		if (viewType != 0 && position > lastAnimatedPosition) {
			lastAnimatedPosition = position;
			View view = holder.itemView;
			if (viewType == 1) {
				view.setAlpha(0f);
				view.animate().alpha(1f).setDuration(300).start();
			} else {
				view.setScaleX(0.5f);
				view.setScaleY(0.5f);
				view.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
			}
		}
	}

	/**
	 * In a grid the footer takes the whole row.
	 */
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (manager instanceof GridLayoutManager) {
			final GridLayoutManager grid = (GridLayoutManager) manager;
			grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return getItemViewType(position) == TYPE_FOOTER ? grid.getSpanCount() : 1;
				}
			});
		}
	}

}
