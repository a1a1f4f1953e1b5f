/*
 * Wraps a list of SearchReleaseSellGoodsItem with an isSuccess flag and a str value for the
 * caller.
 */
package com.i7391.i7391App.model.sell;

import com.i7391.i7391App.model.BaseModel;

import java.util.List;

public class SearchReleaseSellGoodsModel extends BaseModel {

	private boolean isSuccess;
	private List<SearchReleaseSellGoodsItem> data;
	private String str;
	public List<SearchReleaseSellGoodsItem> getData() {
		return data;
	}

	public String getStr() {
		return str;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setData(List<SearchReleaseSellGoodsItem> data) {
		this.data = data;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public void setSuccess(boolean success) {
		isSuccess = success;
	}

	/**
	 * This is the only constructor, so every instance needs all three values; the list reference
	 * is stored as given.
	 */
	public SearchReleaseSellGoodsModel(boolean isSuccess,
			List<SearchReleaseSellGoodsItem> data, String str) {
		super();
		this.isSuccess = isSuccess;
		this.data = data;
		this.str = str;
	}

	
}
