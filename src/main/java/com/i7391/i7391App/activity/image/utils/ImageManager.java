package com.i7391.i7391App.activity.image.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's photos from the media store and groups them into albums by folder. The list
 * is kept after the first read and read again only when a refresh is asked for.
 */
public class ImageManager {

	private static ImageManager instance;

	private final Context context;

	private List<PhotoItem> albums;

	private ImageManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ImageManager getInstance(Context context) {
		if (instance == null) {
			instance = new ImageManager(context);
		}
		return instance;
	}

	/**
	 * The albums in the order of their newest photo. With refresh set, or on the first call, the
	 * media store is read again.
	 */
	public synchronized List<PhotoItem> getAlbumList(boolean refresh) {
		if (refresh || albums == null) {
			albums = readAlbums();
		}
		return albums;
	}

	private List<PhotoItem> readAlbums() {
		Map<String, PhotoItem> byBucket = new LinkedHashMap<String, PhotoItem>();
		String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME};
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String bucketId = cursor.getString(1);
					PhotoItem album = byBucket.get(bucketId);
					if (album == null) {
						album = new PhotoItem();
						album.name = cursor.getString(2);
						byBucket.put(bucketId, album);
					}
					PhotoItem2 photo = new PhotoItem2();
					photo.setPath(cursor.getString(0));
					photo.setName(cursor.getString(3));
					album.imageList.add(photo);
				}
			} finally {
				cursor.close();
			}
		}
		return new ArrayList<PhotoItem>(byBucket.values());
	}
}
