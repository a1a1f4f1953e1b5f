/*
 * Pairs a bill category name and its type id with an icon resource id, giving one choice in a bill
 * filter. It is a plain holder with no logic, filled by the three-argument constructor or by the
 * setters.
 */
package com.i7391.i7391App.model.fundmanagement;

public class BillDetailFilter {
	
	private String iBillCatesName;//资金操作标题
	private int tiBillCatesTypeId;//资金操作标题Id
	/**
	 * Stores a drawable resource id for display, not a category code.
	 */
	private int tiBillCatesTypeIdImg;//图标资源
	
	public BillDetailFilter(String iBillCatesName, int tiBillCatesTypeId, int tiBillCatesTypeIdImg) {
		super();
		this.iBillCatesName = iBillCatesName;
		this.tiBillCatesTypeId = tiBillCatesTypeId;
		this.tiBillCatesTypeIdImg = tiBillCatesTypeIdImg;
	}
	
	public int getTiBillCatesTypeId() {
		return tiBillCatesTypeId;
	}
	
	public int getTiBillCatesTypeIdImg() {
		return tiBillCatesTypeIdImg;
	}
	
	public String getiBillCatesName() {
		return iBillCatesName;
	}
	
	public void setTiBillCatesTypeId(int tiBillCatesTypeId) {
		this.tiBillCatesTypeId = tiBillCatesTypeId;
	}
	
	public void setTiBillCatesTypeIdImg(int tiBillCatesTypeIdImg) {
		this.tiBillCatesTypeIdImg = tiBillCatesTypeIdImg;
	}
	
	public void setiBillCatesName(String iBillCatesName) {
		this.iBillCatesName = iBillCatesName;
	}
	
	/**
	 * Leaves the name null and both ids 0 until the setters are called.
	 */
	public BillDetailFilter() {
	}

}
