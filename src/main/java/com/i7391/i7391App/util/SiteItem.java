/*
 * Holds a name and a site id read from a JSON object, and shows the name as its text in picker
 * views.
 */
package com.i7391.i7391App.util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.i7391.i7391App.uilibrary.picker.model.PickerViewItem;

public class SiteItem implements Serializable, PickerViewItem {
	
	private String name;
	private String siteId;
	
	
	/**
	 * Throws JSONException when name or siteid is absent, which the ConfigLoader parse methods
	 * catch.
	 */
	public SiteItem(JSONObject json) throws JSONException{
		this.name = json.getString("name");
		this.siteId = json.getString("siteid");
	}
	
	public String getName() {
		return name;
	}

	public String getSiteId() {
		return siteId;
	}

	@Override
	public String getPickerViewText() {
		return this.name;
	}

	/**
	 * Leaves both fields null.
	 */
	public SiteItem() {
	}

}
