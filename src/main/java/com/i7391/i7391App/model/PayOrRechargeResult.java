/*
 * Holds the outcome of one member's pay or recharge request, built either field by field or
 * straight from a JSON object returned by the server. The JSON constructor is the only place that
 * reads data in. After that, the getters and setters only expose or replace single fields, with no
 * checks between them. Amounts, fee and charge status are ints, while times, dates, codes, status
 * and message stay as the raw strings received.
 */
package com.i7391.i7391App.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrRechargeResult {
	private int iUserId;// 会员ID
	private int iPayMoney;// 充值金额
	private int iFee;// 手续费
	private String vcPayType;// 支付类型代码
	private String dCreateTime;// 充值时间
	private String vcOverdueDate;// 过期日期

	private String vcCodeNo;// 虚拟账号
	private String vcBankCode;// 银行简码
	private String vcOrderNos;// 超商代碼


	private String vcStatus;// 支付结果
	private String vcMessage;// 支付信息
	/**
	 * Kept separately from vcStatus; nothing in this class derives one from the other or keeps
	 * them consistent.
	 */
	private int tiChargeStatus;// 记录充值的状态
	
	
	public int getTiChargeStatus() {
		return tiChargeStatus;
	}

	public String getVcBankCode() {
		return vcBankCode;
	}

	public String getVcCodeNo() {
		return vcCodeNo;
	}

	public String getVcMessage() {
		return vcMessage;
	}

	public String getVcOrderNos() {
		return vcOrderNos;
	}

	public String getVcOverdueDate() {
		return vcOverdueDate;
	}

	public String getVcPayType() {
		return vcPayType;
	}

	public String getVcStatus() {
		return vcStatus;
	}

	public String getdCreateTime() {
		return dCreateTime;
	}

	public int getiFee() {
		return iFee;
	}

	public int getiPayMoney() {
		return iPayMoney;
	}

	public int getiUserId() {
		return iUserId;
	}

	public void setTiChargeStatus(int tiChargeStatus) {
		this.tiChargeStatus = tiChargeStatus;
	}

	public void setVcBankCode(String vcBankCode) {
		this.vcBankCode = vcBankCode;
	}

	public void setVcCodeNo(String vcCodeNo) {
		this.vcCodeNo = vcCodeNo;
	}

	public void setVcMessage(String vcMessage) {
		this.vcMessage = vcMessage;
	}

	public void setVcOrderNos(String vcOrderNos) {
		this.vcOrderNos = vcOrderNos;
	}

	public void setVcOverdueDate(String vcOverdueDate) {
		this.vcOverdueDate = vcOverdueDate;
	}

	public void setVcPayType(String vcPayType) {
		this.vcPayType = vcPayType;
	}

	public void setVcStatus(String vcStatus) {
		this.vcStatus = vcStatus;
	}

	public void setdCreateTime(String dCreateTime) {
		this.dCreateTime = dCreateTime;
	}

	public void setiFee(int iFee) {
		this.iFee = iFee;
	}

	public void setiPayMoney(int iPayMoney) {
		this.iPayMoney = iPayMoney;
	}

	public void setiUserId(int iUserId) {
		this.iUserId = iUserId;
	}

	public PayOrRechargeResult() {
		super();
	}

	/**
	 * Takes twelve positional arguments: three ints, then nine Strings in a row, then one int. Two
	 * adjacent Strings passed in the wrong order (for example vcBankCode and vcCodeNo) still
	 * compile and are silently stored in each other's fields.
	 */
	public PayOrRechargeResult(int iUserId, int iPayMoney, int iFee, String vcPayType, String dCreateTime, String vcOverdueDate, String vcCodeNo, String vcBankCode, String vcOrderNos, String vcStatus, String vcMessage, int tiChargeStatus) {
		super();
		this.iUserId = iUserId;
		this.iPayMoney = iPayMoney;
		this.iFee = iFee;
		this.vcPayType = vcPayType;
		this.dCreateTime = dCreateTime;
		this.vcOverdueDate = vcOverdueDate;
		this.vcCodeNo = vcCodeNo;
		this.vcBankCode = vcBankCode;
		this.vcOrderNos = vcOrderNos;
		this.vcStatus = vcStatus;
		this.vcMessage = vcMessage;
		this.tiChargeStatus = tiChargeStatus;
	}

	/**
	 * Numeric keys are read with optInt, so a missing or non-numeric iUserId, iPayMoney, iFee or
	 * tiChargeStatus quietly becomes 0. The eight string keys use getString, so if any one of them
	 * is absent the constructor throws JSONException and no object is produced. For example, a
	 * response carrying vcCodeNo and vcBankCode but no vcOrderNos fails as a whole, even though
	 * every other field was present.
	 */
	public PayOrRechargeResult(JSONObject jo) throws JSONException {
		this.iUserId = jo.optInt("iUserId");
		this.iPayMoney = jo.optInt("iPayMoney");
		this.iFee = jo.optInt("iFee");
		this.vcPayType = jo.getString("vcPayType");
		this.dCreateTime = jo.getString("dCreateTime");
		this.vcOverdueDate = jo.getString("vcOverdueDate");
		this.vcCodeNo = jo.getString("vcCodeNo");
		this.vcBankCode = jo.getString("vcBankCode");
		this.vcOrderNos = jo.getString("vcOrderNos");
		this.vcStatus = jo.getString("vcStatus");
		this.vcMessage = jo.getString("vcMessage");
		this.tiChargeStatus = jo.optInt("tiChargeStatus");
	}

}
