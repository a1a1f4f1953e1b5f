/*
 * Holds one recharge-history record: journal number, face amount when the number was taken, fee,
 * the taken number, an overdue value and a charge status. It is Serializable, so whole instances
 * can be written with Java serialization. A record can be built empty, from all six values, or
 * from a JSON object using the same key names.
 */
package com.i7391.i7391App.model.twrecharge;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TWHiLifeRechargeHistoryItem implements Serializable {
	private String vcJournalNo;// 记录编号
	private int iValidMoney;// 取号时的面金额
	private int iFee;// 手续费
	private String vcTakeNo;// 取号号码
	/**
	 * Kept as the raw string read from the source; no date parsing or format check is done here.
	 */
	private String dOverdue;
	private int tiChargeStatus;

	
	public TWHiLifeRechargeHistoryItem() {
		super();
	}

	public int getTiChargeStatus() {
		return tiChargeStatus;
	}

	public String getVcJournalNo() {
		return vcJournalNo;
	}

	public String getVcTakeNo() {
		return vcTakeNo;
	}

	public String getdOverdue() {
		return dOverdue;
	}

	public int getiFee() {
		return iFee;
	}

	public int getiValidMoney() {
		return iValidMoney;
	}

	public void setTiChargeStatus(int tiChargeStatus) {
		this.tiChargeStatus = tiChargeStatus;
	}

	public void setVcJournalNo(String vcJournalNo) {
		this.vcJournalNo = vcJournalNo;
	}

	public void setVcTakeNo(String vcTakeNo) {
		this.vcTakeNo = vcTakeNo;
	}

	public void setdOverdue(String dOverdue) {
		this.dOverdue = dOverdue;
	}

	public void setiFee(int iFee) {
		this.iFee = iFee;
	}

	public void setiValidMoney(int iValidMoney) {
		this.iValidMoney = iValidMoney;
	}

	public TWHiLifeRechargeHistoryItem(String vcJournalNo, int iValidMoney,
			int iFee, String vcTakeNo, String dOverdue, int tiChargeStatus) {
		super();
		this.vcJournalNo = vcJournalNo;
		this.iValidMoney = iValidMoney;
		this.iFee = iFee;
		this.vcTakeNo = vcTakeNo;
		this.dOverdue = dOverdue;
		this.tiChargeStatus = tiChargeStatus;
	}

	/**
	 * vcJournalNo, vcTakeNo and dOverdue use getString, so a missing key throws JSONException.
	 * iValidMoney, iFee and tiChargeStatus use optInt, so each becomes 0 when absent.
	 */
	public	TWHiLifeRechargeHistoryItem(JSONObject jsonObject) throws JSONException {
		this.vcJournalNo=jsonObject.getString("vcJournalNo");
		this.iValidMoney= jsonObject.optInt("iValidMoney");
		this.iFee= jsonObject.optInt("iFee");
		this.vcTakeNo=jsonObject.getString("vcTakeNo");
		this.dOverdue=jsonObject.getString("dOverdue");
		this.tiChargeStatus= jsonObject.optInt("tiChargeStatus");
	}
}
