/*
 * Reports taps on RecyclerView items through onItemClick without consuming touches: every event is
 * fed to a lazily built GestureDetector, whose single-tap callback maps the touched child to its
 * adapter position. The attached adapter must be a BaseRecyclerAdapter.
 */
package com.i7391.i7391App.uilibrary.adapter.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.i7391.i7391App.uilibrary.adapter.BaseRecyclerAdapter;

/**
 * Touch listener of a RecyclerView that turns a tap on an item into onItemClick with the
 * adapter, the item view and its position; taps on the load-more footer are ignored.
 */
public abstract class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

	private GestureDetector gestureDetector;

	public abstract void onItemClick(BaseRecyclerAdapter adapter, View view, int position);

	@Override
	public boolean onInterceptTouchEvent(final RecyclerView recyclerView, MotionEvent e) {
		// Built on the first event and reused; its callback keeps the RecyclerView passed in that
		// first call.
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent event) {
					View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
					if (child == null) {
						return false;
					}
					BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) recyclerView.getAdapter();
					int position = recyclerView.getChildAdapterPosition(child);
					// Positions at or past the data size are the load-more footer, e.g. with 10
					// items the footer is position 10 and is skipped.
					if (position != RecyclerView.NO_POSITION && position < adapter.getData().size()) {
						onItemClick(adapter, child, position);
					}
					return true;
				}
			});
		}
		gestureDetector.onTouchEvent(e);
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}

}
