/*
 * Carries the outcome of loading a bank's branch list: a success flag with either the error text
 * in str or the CashBranchBank list in data. Each constructor sets just one of these two, leaving
 * the other null until a setter fills it.
 */
package com.i7391.i7391App.model.cashbank;

import com.i7391.i7391App.model.BaseModel;

import java.util.List;

public class CashBranchBankModel extends BaseModel {
	private boolean			isSuccess;	//是否成功
	private String			str;		//错误描述
	private List<CashBranchBank>	data;		//业务内容

	public CashBranchBankModel(boolean isSuccess, String str) {
		super();
		this.isSuccess = isSuccess;
		this.str = str;
	}

	public List<CashBranchBank> getData() {
		return data;
	}

	public String getStr() {
		return str;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setData(List<CashBranchBank> data) {
		this.data = data;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public CashBranchBankModel(boolean isSuccess, List<CashBranchBank> data) {
		super();
		this.isSuccess = isSuccess;
		this.data = data;
	}
}
