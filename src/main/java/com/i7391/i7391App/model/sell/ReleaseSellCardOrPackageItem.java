/*
 * Mutable holder pairing an int iID with the strings ncName and ncPwd. It is filled either through
 * the three-argument constructor or through the setters after the empty constructor.
 */
package com.i7391.i7391App.model.sell;

public class ReleaseSellCardOrPackageItem {

	private int iID;
	private String ncName;
	private String ncPwd;
	public ReleaseSellCardOrPackageItem() {
		super();
	}
	public String getNcName() {
		return ncName;
	}

	public String getNcPwd() {
		return ncPwd;
	}

	public int getiID() {
		return iID;
	}

	public void setNcName(String ncName) {
		this.ncName = ncName;
	}

	public void setNcPwd(String ncPwd) {
		this.ncPwd = ncPwd;
	}

	public void setiID(int iID) {
		this.iID = iID;
	}

	/**
	 * Stores the three values as given, with no null or empty checks.
	 */
	public ReleaseSellCardOrPackageItem(int iID, String ncName, String ncPwd) {
		super();
		this.iID = iID;
		this.ncName = ncName;
		this.ncPwd = ncPwd;
	}

	
}
