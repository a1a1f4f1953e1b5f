package com.i7391.i7391App.activity.image.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One photo album of the device: its folder name and the photos in it, newest first.
 */
public class PhotoItem {
	public String name;
	public List<PhotoItem2> imageList = new ArrayList<PhotoItem2>();
}
