/*
 * Wraps a list of ReleaseSellGoodsTypeItem together with an isSuccess flag and a str value.
 */
package com.i7391.i7391App.model.sell;

import com.i7391.i7391App.model.BaseModel;

import java.util.List;

public class ReleaseSellGoodsTypeModel extends BaseModel {

	private boolean isSuccess;
	private List<ReleaseSellGoodsTypeItem> data;
	private String str;
	public List<ReleaseSellGoodsTypeItem> getData() {
		return data;
	}

	public String getStr() {
		return str;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setData(List<ReleaseSellGoodsTypeItem> data) {
		this.data = data;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public void setSuccess(boolean success) {
		isSuccess = success;
	}

	/**
	 * This is the only constructor, so all three values must be supplied; data is kept by
	 * reference, and it may be null.
	 */
	public ReleaseSellGoodsTypeModel(boolean isSuccess,
			List<ReleaseSellGoodsTypeItem> data, String str) {
		super();
		this.isSuccess = isSuccess;
		this.data = data;
		this.str = str;
	}

	
}
