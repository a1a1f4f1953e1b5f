/*
 * One selectable game server entry for a picker, pairing iServerId with ncServerName. It can be
 * built from a JSON object or from the two values, and it gives ncServerName to the picker as its
 * text.
 */
package com.i7391.i7391App.model.sell;

import com.i7391.i7391App.uilibrary.picker.model.PickerItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseSellGameServerItem implements Serializable, PickerItem {

	private int iServerId;
	private String ncServerName;
	public ReleaseSellGameServerItem() {
		super();
	}

	public String getNcServerName() {
		return ncServerName;
	}

	/**
	 * PickerViewText必须有值
	 *
	 * @return PickerViewText
	 */
	@Override
	public String getPickerViewText() {
		// Both a null name and an empty name yield "", and any other name is returned unchanged.
		if (ncServerName == null || "".equals(ncServerName)) {
			return "";
		} else {
			return ncServerName;
		}
	}
	public int getiServerId() {
		return iServerId;
	}

	public void setNcServerName(String ncServerName) {
		this.ncServerName = ncServerName;
	}

	public void setiServerId(int iServerId) {
		this.iServerId = iServerId;
	}
	public ReleaseSellGameServerItem(JSONObject object) throws JSONException{
		// A missing or non-numeric iServerId becomes 0 through optInt, but a missing ncServerName
		// makes getString throw JSONException.
		iServerId = object.optInt("iServerId");
		ncServerName = object.getString("ncServerName");
	}

	public ReleaseSellGameServerItem(int iServerId, String ncServerName) {
		super();
		this.iServerId = iServerId;
		this.ncServerName = ncServerName;
	}

	
}
