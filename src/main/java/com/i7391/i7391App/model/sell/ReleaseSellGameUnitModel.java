/*
 * Result wrapper for game units that carries isSuccess together with either a data list or an
 * errorStr, depending on the constructor used.
 */
package com.i7391.i7391App.model.sell;

import com.i7391.i7391App.model.BaseModel;

import java.util.List;

public class ReleaseSellGameUnitModel extends BaseModel {

	private boolean isSuccess;
	private String errorStr;
	private List<ReleaseSellGameUnitItem> data;
	public List<ReleaseSellGameUnitItem> getData() {
		return data;
	}

	public String getErrorStr() {
		return errorStr;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setData(List<ReleaseSellGameUnitItem> data) {
		this.data = data;
	}

	public void setErrorStr(String errorStr) {
		this.errorStr = errorStr;
	}

	public void setSuccess(boolean success) {
		isSuccess = success;
	}

	/**
	 * Success path: errorStr stays null.
	 */
	public ReleaseSellGameUnitModel(boolean isSuccess,
			List<ReleaseSellGameUnitItem> data) {
		super();
		this.isSuccess = isSuccess;
		this.data = data;
	}

	/**
	 * Error path: data stays null, so check isSuccess or check for null before iterating
	 * getData().
	 */
	public ReleaseSellGameUnitModel(boolean isSuccess,
			String errorStr) {
		super();
		this.isSuccess = isSuccess;
		this.errorStr = errorStr;
	}
	
	
}
