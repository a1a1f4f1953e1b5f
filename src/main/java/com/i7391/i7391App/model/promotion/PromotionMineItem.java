package com.i7391.i7391App.model.promotion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠活动Model
 */
public class PromotionMineItem {
	/** 优惠活动领取时间 */
	private String dBonusTime;
	/** 优惠活动卡号*/
	private String vcCardNo;
	/** 优惠活动密码*/
	private String vcCardPwd;
	/** 优惠活动主题（列表页使用） */
	private String ncShortTitle;
	/** 优惠活动主题（详情页使用） */
	private String ncLongTitle;
	/** 优惠活动状态 */
	private int tiStatus;
	
	public PromotionMineItem() {
		super();
	}

	/**
	 * @return the dBonusTime
	 */
	public String getdBonusTime() {
		return dBonusTime;
	}

	/**
	 * @return the vcCardNo
	 */
	public String getVcCardNo() {
		return vcCardNo;
	}

	/**
	 * @return the vcCardPwd
	 */
	public String getVcCardPwd() {
		return vcCardPwd;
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
	 * @param dBonusTime the dBonusTime to set
	 */
	public void setdBonusTime(String dBonusTime) {
		this.dBonusTime = dBonusTime;
	}

	/**
	 * @param vcCardNo the vcCardNo to set
	 */
	public void setVcCardNo(String vcCardNo) {
		this.vcCardNo = vcCardNo;
	}

	/**
	 * @param vcCardPwd the vcCardPwd to set
	 */
	public void setVcCardPwd(String vcCardPwd) {
		this.vcCardPwd = vcCardPwd;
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
	 * @param dBonusTime
	 * @param vcCardNo
	 * @param vcCardPwd
	 * @param ncShortTitle
	 * @param ncLongTitle
	 * @param tiStatus
	 */
	public PromotionMineItem(String dBonusTime, String vcCardNo,
			String vcCardPwd, String ncShortTitle, String ncLongTitle,
			int tiStatus) {
		super();
		this.dBonusTime = dBonusTime;
		this.vcCardNo = vcCardNo;
		this.vcCardPwd = vcCardPwd;
		this.ncShortTitle = ncShortTitle;
		this.ncLongTitle = ncLongTitle;
		this.tiStatus = tiStatus;
	}

	/**
	 * 我的Model构造方法
	 * 
	 * @param json
	 *            json数据对象
	 */
	public PromotionMineItem(JSONObject json) throws JSONException {
		// 优惠活动领取时间
		this.dBonusTime = json.getString("dBonusTime");
		// 优惠活动卡号
		this.vcCardNo = json.getString("vcCardNo");
		// 优惠活动密码
		this.vcCardPwd = json.getString("vcCardPwd");
		// 优惠活动主题（列表页使用）
		this.ncShortTitle = json.getString("ncShortTitle");
		// 优惠活动主题（详情页使用）
		this.ncLongTitle = json.getString("ncLongTitle");
		// 优惠活动状态
		this.tiStatus = json.optInt("tiStatus");
	}
}
