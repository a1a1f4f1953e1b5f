/*
 * Entry for a recently released item. It is built from a JSON object plus a caller-given type, and
 * the type decides which keys fill iID and ncName. ReleaseTime and iGameCates are read the same
 * way for every type, and the type is stored unchanged.
 */
package com.i7391.i7391App.model.sell;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseSellLatelyItem {

	private int iGameCates;

	private String ReleaseTime;
	private int iID;
	private String ncName;
	private int type;

	/**
	 * The parameter order (type, releaseTime, iID, iGameCates, ncName) differs from the field
	 * order, so callers must match it carefully.
	 */
	public ReleaseSellLatelyItem(int type, String releaseTime,int iID, int iGameCates, String ncName) {
		this.type = type;
		ReleaseTime = releaseTime;
		this.iID = iID;
		this.iGameCates = iGameCates;
		this.ncName = ncName;
	}

	public String getNcName() {
		return ncName;
	}

	public String getReleaseTime() {
		return ReleaseTime;
	}

	public int getType() {
		return type;
	}

	public int getiGameCates() {
		return iGameCates;
	}

	public int getiID() {
		return iID;
	}

	public void setNcName(String ncName) {
		this.ncName = ncName;
	}

	public void setReleaseTime(String releaseTime) {
		ReleaseTime = releaseTime;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setiGameCates(int iGameCates) {
		this.iGameCates = iGameCates;
	}

	public void setiID(int iID) {
		this.iID = iID;
	}
	public ReleaseSellLatelyItem(JSONObject object,int type) throws JSONException{
		// ReleaseTime is required: a missing key throws JSONException before type is looked at.
		ReleaseTime = object.getString("ReleaseTime");
		this.type = type;
		// When iGameCates is absent it is set to 0.
		if (object.has("iGameCates")) {
			iGameCates = object.optInt("iGameCates");
		}else{
			iGameCates = 0;
		}
		// type 1 is a game entry, types 2 and 3 are card category entries
		switch (type) {
			case 1:
				iID = object.optInt("iGameID");
				ncName = object.getString("ncGameName");
				break;
			// Example: type 2 with {"iCardCatesID":5,"ncCardCateName":"x"} gives iID 5 and ncName
			// "x".
			case 2:
				iID = object.optInt("iCardCatesID");
				ncName = object.getString("ncCardCateName");
				break;
			case 3:
				iID = object.optInt("iCardCatesID");
				ncName = object.getString("ncCardCateName");
				break;
			// Any type other than 1, 2 or 3 leaves iID at 0 and ncName null but still keeps the
			// given type.
			default:
				break;
		}
	}
	
}
