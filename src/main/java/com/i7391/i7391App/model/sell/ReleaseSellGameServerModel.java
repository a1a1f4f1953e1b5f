/*
 * Wraps a list of ReleaseSellGameServerItem with an isSuccess flag and a str value, so callers get
 * the outcome and the entries together.
 */
package com.i7391.i7391App.model.sell;

import com.i7391.i7391App.model.BaseModel;

import java.util.List;

public class ReleaseSellGameServerModel extends BaseModel {

	private boolean isSuccess;
	private List<ReleaseSellGameServerItem> data;
	private String str;
	public List<ReleaseSellGameServerItem> getData() {
		return data;
	}


	public String getStr() {
		return str;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setData(List<ReleaseSellGameServerItem> data) {
		this.data = data;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public void setSuccess(boolean success) {
		isSuccess = success;
	}

	/**
	 * This is the only constructor, so callers must pass all three values; data is stored as
	 * given, and it may be null.
	 */
	public ReleaseSellGameServerModel(boolean isSuccess,
			List<ReleaseSellGameServerItem> data, String str) {
		super();
		this.isSuccess = isSuccess;
		this.data = data;
		this.str = str;
	}

	
}
