/*
 * Wraps a list of ReleaseSellLatelyItem with an isSuccess flag and a str value.
 */
package com.i7391.i7391App.model.sell;

import com.i7391.i7391App.model.BaseModel;

import java.util.List;

public class ReleaseSellLatelyModel extends BaseModel {

	private boolean isSuccess;
	private List<ReleaseSellLatelyItem> data;
	private String str;
	public List<ReleaseSellLatelyItem> getData() {
		return data;
	}

	public String getStr() {
		return str;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setData(List<ReleaseSellLatelyItem> data) {
		this.data = data;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public void setSuccess(boolean success) {
		isSuccess = success;
	}

	/**
	 * This is the only constructor, so callers supply all three values; data is stored as passed,
	 * and it may be null.
	 */
	public ReleaseSellLatelyModel(boolean isSuccess,
			List<ReleaseSellLatelyItem> data, String str) {
		super();
		this.isSuccess = isSuccess;
		this.data = data;
		this.str = str;
	}

	
}
