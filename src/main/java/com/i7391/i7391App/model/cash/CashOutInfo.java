/*
 * Holds the cash-out details returned for a user as a plain value object, filled field by field
 * through the setters, all at once through the nine-argument constructor, or from a JSONObject.
 * The JSON constructor reads each field by a key spelled the same as the field, so JSON keys and
 * fields match one to one. Only getEName changes what it returns; every other accessor hands back
 * the stored value unchanged. The limits stay strings while the available amount is a double, so
 * any comparison between them needs a conversion by the caller.
 */
package com.i7391.i7391App.model.cash;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 现金出款详情对象
 */
public class CashOutInfo {
	private boolean	CanCashout;
	private int		CashoutReasonID;
	private String	CashoutLimitMax;
	private String	CashoutLimitMin;
	private double	CanCashoutMoney;
	private String	UserRealName;
	private String	EName;
	private boolean	IsHavingCashout;
	/**
	 * Kept as the raw string from the source; no date parsing is done here, so its format is
	 * whatever the JSON supplied.
	 */
	private String	dLastCashoutTime;

	public CashOutInfo() {
		super();
	}

	public double getCanCashoutMoney() {
		return CanCashoutMoney;
	}

	public String getCashoutLimitMax() {
		return CashoutLimitMax;
	}

	public String getCashoutLimitMin() {
		return CashoutLimitMin;
	}

	public int getCashoutReasonID() {
		return CashoutReasonID;
	}

	/**
	 * Folds both null and "" into "", so callers can concatenate or display the English name
	 * without a null check.
	 */
	public String getEName() {
		if (EName != null && !"".equals(EName)) {
			return EName;
		}
		return "";
	}

	public String getUserRealName() {
		return UserRealName;
	}

	public String getdLastCashoutTime() {
		return dLastCashoutTime;
	}

	public boolean isCanCashout() {
		return CanCashout;
	}

	public boolean isHavingCashout() {
		return IsHavingCashout;
	}

	public void setCanCashout(boolean canCashout) {
		CanCashout = canCashout;
	}

	public void setCanCashoutMoney(double canCashoutMoney) {
		CanCashoutMoney = canCashoutMoney;
	}

	public void setCashoutLimitMax(String cashoutLimitMax) {
		CashoutLimitMax = cashoutLimitMax;
	}

	public void setCashoutLimitMin(String cashoutLimitMin) {
		CashoutLimitMin = cashoutLimitMin;
	}

	public void setCashoutReasonID(int cashoutReasonID) {
		CashoutReasonID = cashoutReasonID;
	}

	public void setEName(String eName) {
		EName = eName;
	}

	public void setHavingCashout(boolean isHavingCashout) {
		IsHavingCashout = isHavingCashout;
	}

	public void setUserRealName(String userRealName) {
		UserRealName = userRealName;
	}

	public void setdLastCashoutTime(String dLastCashoutTime) {
		this.dLastCashoutTime = dLastCashoutTime;
	}

	public CashOutInfo(boolean canCashout, int cashoutReasonID, String cashoutLimitMax, String cashoutLimitMin, double canCashoutMoney, String userRealName, String eName, boolean isHavingCashout, String dLastCashoutTime) {
		super();
		CanCashout = canCashout;
		CashoutReasonID = cashoutReasonID;
		CashoutLimitMax = cashoutLimitMax;
		CashoutLimitMin = cashoutLimitMin;
		CanCashoutMoney = canCashoutMoney;
		UserRealName = userRealName;
		EName = eName;
		IsHavingCashout = isHavingCashout;
		this.dLastCashoutTime = dLastCashoutTime;
	}

	/**
	 * Every key except CashoutReasonID is read with a get method, so a missing key makes org.json
	 * throw JSONException and no object is built; CashoutReasonID uses optInt, which yields 0 when
	 * the key is absent or not a number.
	 */
	public CashOutInfo(JSONObject json) throws JSONException {
		CanCashout = json.getBoolean("CanCashout");
		CashoutReasonID = json.optInt("CashoutReasonID");
		CashoutLimitMax = json.getString("CashoutLimitMax");
		CashoutLimitMin = json.getString("CashoutLimitMin");
		CanCashoutMoney = json.getDouble("CanCashoutMoney");
		UserRealName = json.getString("UserRealName");
		EName = json.getString("EName");
		IsHavingCashout = json.getBoolean("IsHavingCashout");
		dLastCashoutTime = json.getString("dLastCashoutTime");
	}
}
