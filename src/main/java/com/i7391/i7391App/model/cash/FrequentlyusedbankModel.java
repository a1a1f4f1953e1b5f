/*
 * Wraps the result of fetching the saved-bank list: a success flag plus either an error
 * description or the list of Frequentlyusedbank entries. Each constructor fills only one of
 * errorStr and data, so the other stays null until its setter is called; data may be null whenever
 * the error constructor was used.
 */
package com.i7391.i7391App.model.cash;

import com.i7391.i7391App.model.BaseModel;

import java.util.List;

public class FrequentlyusedbankModel extends BaseModel {
	private boolean					isSuccess;	//是否成功
	private String					errorStr;	//错误描述
	private List<Frequentlyusedbank>	data;		//业务内容

	public FrequentlyusedbankModel(boolean isSuccess, String errorStr) {
		super();
		this.isSuccess = isSuccess;
		this.errorStr = errorStr;
	}

	public List<Frequentlyusedbank> getData() {
		return data;
	}

	public String getErrorStr() {
		return errorStr;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setData(List<Frequentlyusedbank> data) {
		this.data = data;
	}

	public void setErrorStr(String errorStr) {
		this.errorStr = errorStr;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public FrequentlyusedbankModel(boolean isSuccess, List<Frequentlyusedbank> data) {
		super();
		this.isSuccess = isSuccess;
		this.data = data;
	}

}
