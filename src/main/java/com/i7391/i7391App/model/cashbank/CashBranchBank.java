/*
 * Pairs a branch id with its name for one bank branch and shows the name as its picker text. Built
 * from JSON, ncBranchName is required and throws JSONException when missing, while iBankBranchId
 * falls back to 0 through optInt.
 */
package com.i7391.i7391App.model.cashbank;

import com.i7391.i7391App.uilibrary.picker.model.PickerViewItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CashBranchBank implements Serializable, PickerViewItem {

	private int		iBankBranchId;
	private String	ncBranchName;

	public CashBranchBank() {
		super();
	}

	public String getNcBranchName() {
		return ncBranchName;
	}

	/**
	 * Returns the name as stored, so a null name gives a null label.
	 */
	@Override
	public String getPickerViewText() {
		return ncBranchName;
	}

	public int getiBankBranchId() {
		return iBankBranchId;
	}

	public void setNcBranchName(String ncBranchName) {
		this.ncBranchName = ncBranchName;
	}

	public void setiBankBranchId(int iBankBranchId) {
		this.iBankBranchId = iBankBranchId;
	}

	public CashBranchBank(JSONObject json) throws JSONException {
		iBankBranchId = json.optInt("iBankBranchId");
		ncBranchName = json.getString("ncBranchName");
	}

	public CashBranchBank(int iBankBranchId, String ncBranchName) {
		super();
		this.iBankBranchId = iBankBranchId;
		this.ncBranchName = ncBranchName;
	}

}
