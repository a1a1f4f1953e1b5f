/*
 * Holds one register area entry as plain mutable fields: an int iID, an area number, the areaName
 * text and two int values named drawableNormal and drawableChoose. The getters and setters do no
 * checking, so any value passed in is stored as given.
 */
package com.i7391.i7391App.model.register;

public class RegisterArea {

	private int iID ;
	private int area;
	private String areaName;
	private int drawableNormal;
	private int drawableChoose;
	public int getArea() {
		return area;
	}
	public String getAreaName() {
		return areaName;
	}
	public int getDrawableChoose() {
		return drawableChoose;
	}
	public int getDrawableNormal() {
		return drawableNormal;
	}
	public int getiID() {
		return iID;
	}
	public void setArea(int area) {
		this.area = area;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public void setDrawableChoose(int drawableChoose) {
		this.drawableChoose = drawableChoose;
	}
	public void setDrawableNormal(int drawableNormal) {
		this.drawableNormal = drawableNormal;
	}
	public void setiID(int iID) {
		this.iID = iID;
	}
	/**
	 * Leaves every int field at 0 and areaName null until the setters are called.
	 */
	public RegisterArea() {
		super();
	}

	/**
	 * Fills all five fields in one call, in the order iID, area, areaName, drawableNormal,
	 * drawableChoose.
	 */
	public RegisterArea(int iID, int area, String areaName, int drawableNormal,
			int drawableChoose) {
		super();
		this.iID = iID;
		this.area = area;
		this.areaName = areaName;
		this.drawableNormal = drawableNormal;
		this.drawableChoose = drawableChoose;
	}

	
}
