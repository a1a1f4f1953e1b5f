/*
 * Plain holder for an area entry with an id, an area number, a display name and a touchbg value.
 * It has no JSON constructor, so instances come only from the four-argument constructor or from
 * setters after the empty one.
 */
package com.i7391.i7391App.model;

public class RetrieveArea {
	private int iID;
	private int area;
	private String areaName;
	private int touchbg;

	/**
	 * Arguments follow field order; touchbg is stored as given.
	 */
	public RetrieveArea(int iID, int area, String areaName, int touchbg) {
		super();
		this.iID = iID;
		this.area = area;
		this.areaName = areaName;
		this.touchbg = touchbg;
	}

	public int getArea() {
		return area;
	}

	public String getAreaName() {
		return areaName;
	}

	public int getTouchbg() {
		return touchbg;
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

	public void setTouchbg(int touchbg) {
		this.touchbg = touchbg;
	}

	public void setiID(int iID) {
		this.iID = iID;
	}

	public RetrieveArea() {
		super();
	}

}
