package com.i7391.i7391App.model.promotion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠活动列表Model
 */
public class PromotionListItem {
	/** 优惠活动id */
	private int iActivityId;
	/** 优惠活动主题（列表页使用） */
	private String ncShortTitle;
	/** 优惠活动主题（详情页使用） */
	private String ncLongTitle;
	/** 优惠活动开始时间 */
	private String dBeginTime;
	/** 优惠活动结束时间 */
	private String dEndTime;
	/** 优惠活动图片 */
	private String vcActivityImage;
	/** 优惠活动状态 */
	private int tiStatus;
	/**距离开始天数 */
	private int iDayDiff;
	/**剩余现金卡 */
	private int iRemainNum;
	
	public PromotionListItem() {
		super();
	}

	/**
	 * @return the ncLongTitle
	 */
	public String getNcLongTitle() {
		return ncLongTitle;
	}

	/**
	 * @return the ncShortTitle
	 */
	public String getNcShortTitle() {
		return ncShortTitle;
	}

	/**
	 * @return the tiStatus
	 */
	public int getTiStatus() {
		return tiStatus;
	}

	/**
	 * @return the vcActivityImage
	 */
	public String getVcActivityImage() {
		return vcActivityImage;
	}

	/**
	 * @return the dBeginTime
	 */
	public String getdBeginTime() {
		return dBeginTime;
	}

	/**
	 * @return the dEndTime
	 */
	public String getdEndTime() {
		return dEndTime;
	}

	/**
	 * @return the iActivityId
	 */
	public int getiActivityId() {
		return iActivityId;
	}

	/**
	 * @return the iDayDiff
	 */
	public int getiDayDiff() {
		return iDayDiff;
	}

	/**
	 * @return the iRemainNum
	 */
	public int getiRemainNum() {
		return iRemainNum;
	}

	/**
	 * @param ncLongTitle the ncLongTitle to set
	 */
	public void setNcLongTitle(String ncLongTitle) {
		this.ncLongTitle = ncLongTitle;
	}

	/**
	 * @param ncShortTitle the ncShortTitle to set
	 */
	public void setNcShortTitle(String ncShortTitle) {
		this.ncShortTitle = ncShortTitle;
	}

	/**
	 * @param tiStatus the tiStatus to set
	 */
	public void setTiStatus(int tiStatus) {
		this.tiStatus = tiStatus;
	}

	/**
	 * @param vcActivityImage the vcActivityImage to set
	 */
	public void setVcActivityImage(String vcActivityImage) {
		this.vcActivityImage = vcActivityImage;
	}

	/**
	 * @param dBeginTime the dBeginTime to set
	 */
	public void setdBeginTime(String dBeginTime) {
		this.dBeginTime = dBeginTime;
	}

	/**
	 * @param dEndTime the dEndTime to set
	 */
	public void setdEndTime(String dEndTime) {
		this.dEndTime = dEndTime;
	}

	/**
	 * @param iActivityId the iActivityId to set
	 */
	public void setiActivityId(int iActivityId) {
		this.iActivityId = iActivityId;
	}

	/**
	 * @param iDayDiff the iDayDiff to set
	 */
	public void setiDayDiff(int iDayDiff) {
		this.iDayDiff = iDayDiff;
	}

	/**
	 * @param iRemainNum the iRemainNum to set
	 */
	public void setiRemainNum(int iRemainNum) {
		this.iRemainNum = iRemainNum;
	}

	/**
	 * @param iActivityId
	 * @param ncShortTitle
	 * @param ncLongTitle
	 * @param dBeginTime
	 * @param dEndTime
	 * @param vcActivityImage
	 * @param tiStatus
	 * @param iDayDiff
	 * @param iRemainNum
	 */
	public PromotionListItem(int iActivityId, String ncShortTitle, String ncLongTitle, String dBeginTime, String dEndTime,
			String vcActivityImage, int tiStatus, int iDayDiff,
			int iRemainNum) {
		super();
		this.iActivityId = iActivityId;
		this.ncShortTitle = ncShortTitle;
		this.ncLongTitle = ncLongTitle;
		this.dBeginTime = dBeginTime;
		this.dEndTime = dEndTime;
		this.vcActivityImage = vcActivityImage;
		this.tiStatus = tiStatus;
		this.iDayDiff = iDayDiff;
		this.iRemainNum = iRemainNum;
	}

	/**
	 * 优惠活动列表Model构造方法
	 * 
	 * @param json
	 *            json数据对象
	 */
	public PromotionListItem(JSONObject json) throws JSONException {
		// 优惠活动ID
		this.iActivityId = json.optInt("iActivityId");
		// 优惠活动主题（列表页使用）
		this.ncShortTitle = json.getString("ncShortTitle");
		// 优惠活动主题（详情页使用）
		this.ncLongTitle = json.getString("ncLongTitle");
		// 优惠活动开始时间
		this.dBeginTime = json.getString("dBeginTime");
		// 优惠活动结束时间
		this.dEndTime = json.getString("dEndTime");
		// 优惠活动图片
		this.vcActivityImage = json.getString("vcActivityImage");
		
		// 优惠活动状态
		this.tiStatus = json.optInt("tiStatus");
		// 距离开始天数
		this.iDayDiff = json.optInt("iDayDiff");
		// 剩余现金卡
		this.iRemainNum = json.optInt("iRemainNum");
	}
}
