/*
 * One entry in a goods list. It holds cKeyalpha plus either game fields (iGameId, ncGameName,
 * iGameCates) or card fields (iCardCatesID, ncCardName). The JSON constructor picks which group to
 * fill from the keys present and leaves the other group at 0 or null. The two value constructors
 * each build one kind directly.
 */
package com.i7391.i7391App.model.sell;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseSellGoodsItem {

	private String cKeyalpha;

	private int iGameId;
	private String ncGameName;

	private int iGameCates;

	private int iCardCatesID;

	private String ncCardName;

	public String getNcCardName() {
		return ncCardName;
	}

	public String getNcGameName() {
		return ncGameName;
	}

	public String getcKeyalpha() {
		return cKeyalpha;
	}

	public int getiCardCatesID() {
		return iCardCatesID;
	}

	public int getiGameCates() {
		return iGameCates;
	}

	public int getiGameId() {
		return iGameId;
	}

	public void setNcCardName(String ncCardName) {
		this.ncCardName = ncCardName;
	}

	public void setNcGameName(String ncGameName) {
		this.ncGameName = ncGameName;
	}

	public void setcKeyalpha(String cKeyalpha) {
		this.cKeyalpha = cKeyalpha;
	}

	public void setiCardCatesID(int iCardCatesID) {
		this.iCardCatesID = iCardCatesID;
	}

	public void setiGameCates(int iGameCates) {
		this.iGameCates = iGameCates;
	}

	public void setiGameId(int iGameId) {
		this.iGameId = iGameId;
	}
	public ReleaseSellGoodsItem(JSONObject object) throws JSONException{
		// cKeyalpha is required: getString throws JSONException when it is missing, before either
		// branch runs.
		cKeyalpha = object.getString("cKeyalpha");
		// iGameId is checked first, so an object holding both iGameId and iCardCatesID fills only
		// the game fields. For example, {"cKeyalpha":"A","iGameId":3,"ncGameName":"x"} gives
		// iGameId 3 and iGameCates 0 through optInt, while the card fields stay 0 and null. An
		// object with neither key keeps only cKeyalpha.
		if (object.has("iGameId")) {
			iGameId = object.optInt("iGameId");
			ncGameName = object.getString("ncGameName");
			iGameCates = object.optInt("iGameCates");
		}else if(object.has("iCardCatesID")){
			iCardCatesID = object.optInt("iCardCatesID");
			ncCardName = object.getString("ncCardName");
		}

	}
	public ReleaseSellGoodsItem() {
		super();
	}

	/**
	 * Card-kind entry: the game fields stay 0 and null.
	 */
	public ReleaseSellGoodsItem(String cKeyalpha, int iCardCatesID, String ncCardName) {
		this.cKeyalpha = cKeyalpha;
		this.iCardCatesID = iCardCatesID;
		this.ncCardName = ncCardName;
	}

	/**
	 * Game-kind entry: iCardCatesID stays 0 and ncCardName null.
	 */
	public ReleaseSellGoodsItem(int iGameId, String ncGameName, String cKeyalpha, int iGameCates) {
		super();
		this.iGameId = iGameId;
		this.ncGameName = ncGameName;
		this.cKeyalpha = cKeyalpha;
		this.iGameCates = iGameCates;
	}

	
}
