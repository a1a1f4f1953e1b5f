/*
 * Wraps a fetched list of ReleaseSellCardValueItem together with an isSuccess flag and a str
 * value.
 */
package com.i7391.i7391App.model.sell;

import com.i7391.i7391App.model.BaseModel;

import java.util.List;

public class ReleaseSellCardValueModel extends BaseModel{

	private boolean isSuccess;
	private List<ReleaseSellCardValueItem> data;
	private String str;
	public List<ReleaseSellCardValueItem> getData() {
		return data;
	}

	public String getStr() {
		return str;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setData(List<ReleaseSellCardValueItem> data) {
		this.data = data;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public void setSuccess(boolean success) {
		isSuccess = success;
	}

	/**
	 * This is the only constructor, so every instance needs all three values; the list is kept by
	 * reference.
	 */
	public ReleaseSellCardValueModel(boolean isSuccess,
			List<ReleaseSellCardValueItem> data, String str) {
		super();
		this.isSuccess = isSuccess;
		this.data = data;
		this.str = str;
	}

	
}
