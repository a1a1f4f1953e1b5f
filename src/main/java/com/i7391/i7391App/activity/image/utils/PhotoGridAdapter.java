/*
 * Grid adapter that shows photo thumbnails with check marks and keeps a capped multi-selection.
 * Thumbnails come from the shared BitmapCache, either synchronously or through a lazy-load
 * callback that checks the view's tag. A click on a thumbnail toggles the item's selected flag,
 * adjusts a running count and a position-keyed map, and reports the new count to an optional
 * listener. At the limit set by PickPhotoActivity.imageNumLimit, a click on an unselected item
 * sends message 0 to the handler given to the constructor. Clicks on items whose cached bitmap is
 * PickPhotoActivity.placeholderBitmap show a toast instead.
 */
package com.i7391.i7391App.activity.image.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.image.PickPhotoActivity;
import com.i7391.i7391App.util.AppLog;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PhotoGridAdapter extends BaseAdapter {

	/**
	 * Called from the click handler on every select and deselect, but not from setSelectedCount.
	 */
	public interface OnSelectCountListener {
		/**
		 * Receives the new selected count after each toggle.
		 */
		void onSelectCountChanged(int selectedCount);
	}

	private OnSelectCountListener listener = null;

	public void setOnSelectCountListener(OnSelectCountListener listener) {
		this.listener = listener;
	}

	Activity activity = null;

	List<PhotoItem2> items = null;
	/**
	 * Maps grid position to item; a TreeMap keeps the selection in ascending position order.
	 */
	private Map<Integer, PhotoItem2> selectedItems = new TreeMap<Integer, PhotoItem2>();
	BitmapCache bitmapCache = null;

	private Handler handler = null;

	/**
	 * Tracked apart from selectedItems and items' flags, so callers restoring state must set the
	 * count, map and flags consistently themselves.
	 */
	private int selectedCount = 0;

	public PhotoGridAdapter(Activity act, List<PhotoItem2> files, Handler handler) {
		activity = act;
		bitmapCache = BitmapCache.getInstance();
		items = files;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int id) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		try {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.webapp_item_image_grid, null);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
				holder.checkBox = (ImageView) convertView.findViewById(R.id.iv_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			bindView(holder, position);

			// Only the last cell gets 30 pixels of bottom padding. Resetting it on every other
			// cell matters because recycled views may have been the last cell before.
			if (getCount() - 1 == position) {
				convertView.setPadding(0, 0, 0, 30);
			} else {
				convertView.setPadding(0, 0, 0, 0);
			}

			return convertView;
		} catch (Exception e) {
			AppLog.logError(e.getMessage());
			return null;
		}
	}

	/**
	 * A recycled ImageView may be bound to a different photo by the time a load finishes, so the
	 * bitmap is applied only when params[0] still equals the view's tag (the photo path).
	 */
	BitmapCache.ImageLoadCallback imageCallback = new BitmapCache.ImageLoadCallback() {
		@Override
		public void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
			try {
				if (imageView != null && bitmap != null) {
					String url = (String) params[0];
					if (url != null && url.equals((String) imageView.getTag())) {
						imageView.setImageBitmap(bitmap);
					} else {
						AppLog.logError("callback, bmp not match");
					}
				} else {
					AppLog.logError("callback, bmp null");
				}
			} catch (Exception err) {
				AppLog.logError(err.getMessage());
			}
		}
	};

	private void bindView(final ViewHolder holder, final int position) {
		try {
			final PhotoItem2 item = items.get(position);
			// The tag must be set before any load starts, because imageCallback compares against
			// it.
			holder.thumbnail.setTag(item.getPath());
			Bitmap bitmap = bitmapCache.get(item.getThumbnailPath(), item.getPath());

			if (bitmap != null) {
				holder.thumbnail.setImageBitmap(bitmap);
			} else {
				// While loading is paused, uncached thumbnails show the default drawable and start
				// no load.
				if (lazyLoadEnabled) {
					bitmapCache.loadImage(holder.thumbnail, item.getThumbnailPath(), item.getPath(), imageCallback);
				} else {
					holder.thumbnail.setImageResource(R.drawable.img_photo_default);
				}
			}

			if (item.isSelected()) {
				holder.checkBox.setImageResource(R.drawable.ic_photo_checked);
			} else {
				holder.checkBox.setImageResource(R.drawable.ic_photo_unchecked);
			}

			// A new listener is attached on each bind. It captures this holder and position so the
			// check mark it updates belongs to the cell just bound.
			holder.thumbnail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String key = items.get(position).getPath();
					Bitmap bitmap = bitmapCache.get(key, key);
					// the placeholder bitmap is cached for files that could not be decoded
					if (bitmap == null || bitmap != PickPhotoActivity.placeholderBitmap) {
						// Example with a limit of 9: at count 8, selecting brings the count to 9.
						// At 9, clicking a selected item drops the count to 8, while clicking an
						// unselected one only notifies the handler.
						if (selectedCount < PickPhotoActivity.imageNumLimit) {
							item.setSelected(!item.isSelected());

							if (item.isSelected()) {
								holder.checkBox.setImageResource(R.drawable.ic_photo_checked);
								selectedCount++;
								if (listener != null) {
									listener.onSelectCountChanged(selectedCount);
								}
								selectedItems.put(position, items.get(position));
							} else if (!item.isSelected()) {
								holder.checkBox.setImageResource(R.drawable.ic_photo_unchecked);
								selectedCount--;
								if (listener != null) {
									listener.onSelectCountChanged(selectedCount);
								}
								selectedItems.remove(position);
							}
						} else if (selectedCount >= PickPhotoActivity.imageNumLimit) {
							if (item.isSelected()) {
								item.setSelected(!item.isSelected());
								holder.checkBox.setImageResource(R.drawable.ic_photo_unchecked);
								selectedCount--;
								if (listener != null) {
									listener.onSelectCountChanged(selectedCount);
								}
								selectedItems.remove(position);
							} else {
								Message.obtain(handler, 0).sendToTarget();
							}
						}
					} else {
						Toast.makeText(activity, "\u8a72\u6587\u4ef6\u5df2\u640d\u58de", Toast.LENGTH_LONG).show();
					}
				}
			});
		} catch (Exception e) {
			AppLog.logError(e.getMessage());
		}
	}

	class ViewHolder {
		private ImageView thumbnail;
		private ImageView checkBox;
	}

	/**
	 * Defaults to true, so thumbnails load lazily until pauseImageLoading is called.
	 */
	private boolean lazyLoadEnabled = true;

	/**
	 * Redrawing all cells makes uncached thumbnails fall back to the placeholder drawable.
	 */
	public void pauseImageLoading() {
		lazyLoadEnabled = false;
		notifyDataSetChanged();
	}

	public void resumeImageLoading() {
		lazyLoadEnabled = true;
		notifyDataSetChanged();
	}

	public Map<Integer, PhotoItem2> getSelectedItems() {
		return selectedItems;
	}

	public void setItemSelected(int position, boolean isSelected) {
		if (items != null) {
			items.get(position).setSelected(isSelected);
		}
	}

	/**
	 * Null clears the current map. Otherwise the adapter adopts the caller's map object itself, so
	 * later toggles change that same map.
	 */
	public void setSelectedItems(Map<Integer, PhotoItem2> selectedItems) {
		if (selectedItems == null) {
			this.selectedItems.clear();
			return;
		} else {
			this.selectedItems = selectedItems;
		}
	}

	public int getSelectedCount() {
		return selectedCount;
	}

	public void setSelectedCount(int selectedCount) {
		this.selectedCount = selectedCount;

	}
}
