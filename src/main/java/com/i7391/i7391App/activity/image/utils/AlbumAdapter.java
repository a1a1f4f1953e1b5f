/*
 * Binds a list of albums to rows that show the album's first photo as a cover, its name and its
 * photo count. Covers are loaded through BitmapCache.
 */
package com.i7391.i7391App.activity.image.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.i7391.i7391App.R;

import java.util.List;

/**
 * Rows of the album list in the photo picker: the cover (the album's newest photo), the album
 * name and the number of photos.
 */
public class AlbumAdapter extends BaseAdapter {

	private final Context context;
	private final List<PhotoItem> albums;

	public AlbumAdapter(Context context, List<PhotoItem> albums) {
		this.context = context;
		this.albums = albums;
	}

	@Override
	public int getCount() {
		// A null album list shows no rows.
		return albums == null ? 0 : albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.toolkit_album_item, parent, false);
		}
		ImageView cover = (ImageView) convertView.findViewById(R.id.toolkit_album_cover);
		TextView name = (TextView) convertView.findViewById(R.id.toolkit_album_name);
		TextView count = (TextView) convertView.findViewById(R.id.toolkit_album_count);
		PhotoItem album = albums.get(position);
		name.setText(album.name);
		count.setText(String.valueOf(album.imageList.size()));
		// Clearing the cover first keeps a recycled row from showing the previous album's image,
		// and an empty album is left with a blank cover.
		cover.setImageBitmap(null);
		if (!album.imageList.isEmpty()) {
			String path = album.imageList.get(0).getPath();
			// The tag records which path this row wants. The callback sets the bitmap only if
			// params[0], the path that was loaded, still equals the tag, because the row may have
			// been reused for another album before the background load finished.
			cover.setTag(path);
			BitmapCache.getInstance().loadImage(cover, null, path, new BitmapCache.ImageLoadCallback() {
				@Override
				public void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
					if (params[0].equals(imageView.getTag())) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
		return convertView;
	}
}
