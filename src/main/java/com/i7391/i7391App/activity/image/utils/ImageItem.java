/*
 * Holds one image's id, file path, thumbnail path, optional bitmap and a selection flag, with
 * value equality over all five fields; equals and hashCode read the same fields, so equal items
 * always give equal hashes.
 */
package com.i7391.i7391App.activity.image.utils;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ImageItem implements Serializable {

    private String imageId;
    private String imagePath;
    private String thumbnailPath;
    private Bitmap bitmap;
    /**
     * Starts false; because equals and hashCode include it, flipping it with setSelected changes
     * both, so an item kept in a hash-based set or map while its selection changes is no longer
     * found under its old hash.
     */
    private boolean selected = false;

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageItem item = (ImageItem) o;

        if (selected != item.selected) return false;
        // Each nullable field counts as equal when both sides are null, or when equals on the
        // non-null side returns true.
        if (imageId != null ? !imageId.equals(item.imageId) : item.imageId != null) return false;
        if (imagePath != null ? !imagePath.equals(item.imagePath) : item.imagePath != null)
            return false;
        if (thumbnailPath != null ? !thumbnailPath.equals(item.thumbnailPath) : item.thumbnailPath != null)
            return false;
        return !(bitmap != null ? !bitmap.equals(item.bitmap) : item.bitmap != null);

    }

    @Override
    public int hashCode() {
        int result = imageId != null ? imageId.hashCode() : 0;
        result = 31 * result + (imagePath != null ? imagePath.hashCode() : 0);
        result = 31 * result + (thumbnailPath != null ? thumbnailPath.hashCode() : 0);
        result = 31 * result + (selected ? 1 : 0);
        result = 31 * result + (bitmap != null ? bitmap.hashCode() : 0);
        return result;
    }
}
