/*
 * Wraps a list of RechargeTypeHKD entries under a BaseModel base. The list is stored by reference
 * as given, and the no-argument constructor leaves it null.
 */
package com.i7391.i7391App.model;

import java.util.List;

public class RechargeTypeHKDModel extends BaseModel {
	private  List<RechargeTypeHKD> data;

	public List<RechargeTypeHKD> getData() {
		return data;
	}

	public void setData(List<RechargeTypeHKD> data) {
		this.data = data;
	}

	public RechargeTypeHKDModel(List<RechargeTypeHKD> data) {
		super();
		this.data = data;
	}

	public RechargeTypeHKDModel() {
		super();
	}
	

}
