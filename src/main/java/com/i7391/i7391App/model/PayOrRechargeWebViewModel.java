/*
 * Pairs the BaseModel base with a single PayOrRechargeWebView payload in data, set through the
 * constructor or setData; the no-argument form leaves data null.
 */
package com.i7391.i7391App.model;

public class PayOrRechargeWebViewModel extends BaseModel {
	PayOrRechargeWebView  data;

	public PayOrRechargeWebView getData() {
		return data;
	}

	public void setData(PayOrRechargeWebView data) {
		this.data = data;
	}

	public PayOrRechargeWebViewModel(PayOrRechargeWebView data) {
		super();
		this.data = data;
	}

	public PayOrRechargeWebViewModel() {
		super();
	}
	

}
