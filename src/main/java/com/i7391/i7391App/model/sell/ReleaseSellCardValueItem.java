/*
 * One selectable card-points entry for a picker, pairing iCardPointsID with the ncCardPoints
 * label. It can be built from a JSON object or from the two values, and it gives its label to the
 * picker through PickerItem.
 */
package com.i7391.i7391App.model.sell;

import com.i7391.i7391App.uilibrary.picker.model.PickerItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseSellCardValueItem implements Serializable, PickerItem {

	private int iCardPointsID;
	private String ncCardPoints;
	public ReleaseSellCardValueItem() {
		super();
	}
	public String getNcCardPoints() {
		return ncCardPoints;
	}

	/**
	 * PickerViewText必须有值
	 *
	 * @return PickerViewText
	 */
	@Override
	public String getPickerViewText() {
		// A null label is turned into "" so the picker always receives a non-null string.
		if (ncCardPoints == null) {
			return "";
		} else {
			return ncCardPoints;
		}
	}
	public int getiCardPointsID() {
		return iCardPointsID;
	}

	public void setNcCardPoints(String ncCardPoints) {
		this.ncCardPoints = ncCardPoints;
	}

	public void setiCardPointsID(int iCardPointsID) {
		this.iCardPointsID = iCardPointsID;
	}
	public ReleaseSellCardValueItem(JSONObject object) throws JSONException{
		// optInt gives 0 when iCardPointsID is missing or not numeric, while getString throws
		// JSONException when ncCardPoints is missing, so only the label is required.
		iCardPointsID = object.optInt("iCardPointsID");
		ncCardPoints = object.getString("ncCardPoints");
	}

	public ReleaseSellCardValueItem(int iCardPointsID, String ncCardPoints) {
		super();
		this.iCardPointsID = iCardPointsID;
		this.ncCardPoints = ncCardPoints;
	}

	
}
