/*
 * Holds one photo's path, thumbnail path, name, optional Bitmap and selected flag, with
 * value-based equality.
 */
package com.i7391.i7391App.activity.image.utils;

import android.graphics.Bitmap;

import java.io.Serializable;

public class PhotoItem2 implements Serializable {
	/**
	 * 图片的路径
	 */
	private String path;
	/**
	 * 缩略图的路径
	 */
	private String thumbnailPath;
	/**
	 * 图片的文件名
	 */
	private String name;
	/**
	 * 图片的缩略图
	 */
	private Bitmap thumbnail;
	/**
	 * 是否被选中
	 */
	private boolean selected = false;

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Compares all five fields, including selected, so one photo counts as equal to another only
	 * when both share the same selection state.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || PhotoItem2.class != o.getClass())
			return false;

		PhotoItem2 item = (PhotoItem2) o;

		if (selected != item.selected)
			return false;
		if (name != null ? !name.equals(item.name) : item.name != null)
			return false;
		if (thumbnailPath != null ? !thumbnailPath.equals(item.thumbnailPath) : item.thumbnailPath != null)
			return false;
		if (path != null ? !path.equals(item.path) : item.path != null)
			return false;
		return thumbnail != null ? thumbnail.equals(item.thumbnail) : item.thumbnail == null;

	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	/**
	 * Combines the same five fields as equals with the usual multiply-by-31 scheme, so calling
	 * setSelected changes the hash of an item.
	 */
	@Override
	public int hashCode() {
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (thumbnailPath != null ? thumbnailPath.hashCode() : 0);
		result = 31 * result + (path != null ? path.hashCode() : 0);
		result = 31 * result + (selected ? 1 : 0);
		result = 31 * result + (thumbnail != null ? thumbnail.hashCode() : 0);
		return result;
	}

}
