/*
 * Wraps a list of ReleaseSellGoodsItem with an isSuccess flag and a str value for callers to read
 * together.
 */
package com.i7391.i7391App.model.sell;

import com.i7391.i7391App.model.BaseModel;

import java.util.List;

public class ReleaseSellGoodsModel extends BaseModel {

	private boolean isSuccess;
	private List<ReleaseSellGoodsItem> data;
	private String str;
	public List<ReleaseSellGoodsItem> getData() {
		return data;
	}

	public String getStr() {
		return str;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setData(List<ReleaseSellGoodsItem> data) {
		this.data = data;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public void setSuccess(boolean success) {
		isSuccess = success;
	}

	/**
	 * This is the only constructor, so every instance needs all three values; the list is stored
	 * as given.
	 */
	public ReleaseSellGoodsModel(boolean isSuccess,
			List<ReleaseSellGoodsItem> data, String str) {
		super();
		this.isSuccess = isSuccess;
		this.data = data;
		this.str = str;
	}

	
}
