/*
 * Describes one way a member can pay in: its id, its type, the bank's short name, the account
 * name, the account number and a remark. It is read from a JSON object or set directly, and holds
 * plain values with no checks between fields.
 */
package com.i7391.i7391App.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeTypeHKD {
	private int iID;
	private int tiType;// 收款类型
	private String vcBankName;// 银行简称
	private String ncAccountName;// 帐户名
	private String vcAccount;// 帐户号码
	private String vcInAccountRemark;// 附言

	public String getNcAccountName() {
		return ncAccountName;
	}
	
	public int getTiType() {
		return tiType;
	}
	
	public String getVcAccount() {
		return vcAccount;
	}

	public String getVcBankName() {
		return vcBankName;
	}

	public String getVcInAccountRemark() {
		return vcInAccountRemark;
	}

	public int getiID() {
		return iID;
	}

	public void setNcAccountName(String ncAccountName) {
		this.ncAccountName = ncAccountName;
	}
	public void setTiType(int tiType) {
		this.tiType = tiType;
	}

	public void setVcAccount(String vcAccount) {
		this.vcAccount = vcAccount;
	}

	public void setVcBankName(String vcBankName) {
		this.vcBankName = vcBankName;
	}

	public void setVcInAccountRemark(String vcInAccountRemark) {
		this.vcInAccountRemark = vcInAccountRemark;
	}

	public void setiID(int iID) {
		this.iID = iID;
	}

	public RechargeTypeHKD() {
		super();
	}

	/**
	 * iID and tiType fall back to 0 through optInt when missing. The four strings are read with
	 * getString, so the remark key must be present even when it carries no text, and a missing
	 * vcInAccountRemark throws JSONException.
	 */
	public RechargeTypeHKD(JSONObject jo) throws JSONException {
		this.iID = jo.optInt("iID");
		this.tiType = jo.optInt("tiType");
		this.vcBankName = jo.getString("vcBankName");
		this.ncAccountName = jo.getString("ncAccountName");
		this.vcAccount = jo.getString("vcAccount");
		this.vcInAccountRemark = jo.getString("vcInAccountRemark");
	}

	/**
	 * Keep the argument order: two ints, then bank name, account name, account number and remark.
	 * The four adjacent Strings can be swapped without a compile error.
	 */
	public RechargeTypeHKD(int iID, int tiType, String vcBankName,
			String ncAccountName, String vcAccount, String vcInAccountRemark) {
		super();
		this.iID = iID;
		this.tiType = tiType;
		this.vcBankName = vcBankName;
		this.ncAccountName = ncAccountName;
		this.vcAccount = vcAccount;
		this.vcInAccountRemark = vcInAccountRemark;
	}

}
