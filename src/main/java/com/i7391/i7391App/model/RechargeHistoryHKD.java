/*
 * Represents one entry in a member's recharge history, built from a JSON record or set field by
 * field. The order id, recharge type and status are ints. The time, amount, account name,
 * no-charge reason and a display string for the status are kept as received text. The numeric
 * status and its string are stored side by side, and nothing here keeps them consistent when
 * either one is changed through a setter.
 */
package com.i7391.i7391App.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeHistoryHKD {
	private int iID;//订单号ID
	private String dCreateTime;//充值的时间
	private String mSumMoney;//充值金额
	private String ncAccountName;//入款的账号名称
	private String ncNoChargeReason;//没有充值的原因
	private int tiRechargeType;//收款类型
	private int iChargeStatus;//充值状态
	/**
	 * Supplied together with iChargeStatus rather than computed from it.
	 */
	private String ChargeStatusStr;//充值状态对应的字串
	
	public String getChargeStatusStr() {
		return ChargeStatusStr;
	}
	public String getNcAccountName() {
		return ncAccountName;
	}
	public String getNcNoChargeReason() {
		return ncNoChargeReason;
	}
	public int getTiRechargeType() {
		return tiRechargeType;
	}
	public String getdCreateTime() {
		return dCreateTime;
	}
	public int getiChargeStatus() {
		return iChargeStatus;
	}
	public int getiID() {
		return iID;
	}
	public String getmSumMoney() {
		return mSumMoney;
	}
	public void setChargeStatusStr(String chargeStatusStr) {
		ChargeStatusStr = chargeStatusStr;
	}
	public void setNcAccountName(String ncAccountName) {
		this.ncAccountName = ncAccountName;
	}
	public void setNcNoChargeReason(String ncNoChargeReason) {
		this.ncNoChargeReason = ncNoChargeReason;
	}
	public void setTiRechargeType(int tiRechargeType) {
		this.tiRechargeType = tiRechargeType;
	}
	public void setdCreateTime(String dCreateTime) {
		this.dCreateTime = dCreateTime;
	}
	public void setiChargeStatus(int iChargeStatus) {
		this.iChargeStatus = iChargeStatus;
	}
	public void setiID(int iID) {
		this.iID = iID;
	}
	public void setmSumMoney(String mSumMoney) {
		this.mSumMoney = mSumMoney;
	}
	public RechargeHistoryHKD() {
		super();
	}
	/**
	 * The three ints come through optInt and fall back to 0 when absent, so a record with no
	 * iChargeStatus reads as status 0 instead of failing. The five strings use getString and are
	 * all required, ncNoChargeReason included; a record lacking it throws JSONException.
	 */
	public RechargeHistoryHKD(JSONObject jo) throws JSONException{
		this.iID = jo.optInt("iID");
		this.dCreateTime = jo.getString("dCreateTime");
		this.mSumMoney = jo.getString("mSumMoney");
		this.ncAccountName = jo.getString("ncAccountName");
		this.ncNoChargeReason  = jo.getString("ncNoChargeReason");
		this.tiRechargeType = jo.optInt("tiRechargeType");
		this.iChargeStatus = jo.optInt("iChargeStatus");
		this.ChargeStatusStr = jo.getString("ChargeStatusStr");
	}
	/**
	 * Follows the same field order as the JSON constructor. mSumMoney is a String here too, so the
	 * amount is passed as text.
	 */
	public RechargeHistoryHKD(int iID, String dCreateTime, String mSumMoney,
			String ncAccountName, String ncNoChargeReason,
			int tiRechargeType, int iChargeStatus, String chargeStatusStr) {
		super();
		this.iID = iID;
		this.dCreateTime = dCreateTime;
		this.mSumMoney = mSumMoney;
		this.ncAccountName = ncAccountName;
		this.ncNoChargeReason = ncNoChargeReason;
		this.tiRechargeType = tiRechargeType;
		this.iChargeStatus = iChargeStatus;
		ChargeStatusStr = chargeStatusStr;
	}
	
	
	
	
}
