/*
 * Result wrapper for the grouped bank list: a success flag, an error description in str, and the
 * GeneralBank groups in data. One constructor sets data and the other sets str, so whichever was
 * not given stays null until its setter is called.
 */
package com.i7391.i7391App.model.cashbank;

import com.i7391.i7391App.model.BaseModel;

import java.util.List;

public class GeneralBankModel extends BaseModel {
	private boolean			isSuccess;	//是否成功
	private String			str;		//错误描述
	private List<GeneralBank>	data;		//业务内容

	public GeneralBankModel(boolean isSuccess, List<GeneralBank> data) {
		super();
		this.isSuccess = isSuccess;
		this.data = data;
	}

	public List<GeneralBank> getData() {
		return data;
	}

	public String getStr() {
		return str;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setData(List<GeneralBank> data) {
		this.data = data;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public GeneralBankModel(boolean isSuccess, String str) {
		super();
		this.isSuccess = isSuccess;
		this.str = str;
	}
}
