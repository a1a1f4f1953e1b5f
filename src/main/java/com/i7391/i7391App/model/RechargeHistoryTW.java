/*
 * Describes one recharge record whose extra fields depend on its payment type, as the key list
 * below sets out. The JSON constructor reads the common fields, then branches on PayType to read
 * either the bank code and account or the payment code. The two multi-argument constructors mirror
 * those branches, one per payment type. Any field outside the chosen branch stays null. Instances
 * are Serializable.
 */
package com.i7391.i7391App.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeHistoryTW implements Serializable {
	// "Fee":手續費
	// "Amount"：充值金额
	// "PayTypeName"：充值的方式
	// "OverdueDate"：充值过期的日期
	// "PayType"：虛擬帳號="VACC" ，超商代碼="CVS"
	// "BankCode"、"Account"：PayType 为 "VACC" 时才有
	// "PaymentCode"：PayType 为 "CVS" 时才有
	// "dCreateTime"：充值的时间

	private int Fee;
	private int Amount;
	private String PayTypeName;
	private String OverdueDate;
	private String PayType;
	private String dCreateTime;
	private String PaymentCode;
	private String BankCode;
	private String Account;
	
	public String getAccount() {
		return Account;
	}
	public int getAmount() {
		return Amount;
	}
	public String getBankCode() {
		return BankCode;
	}
	public int getFee() {
		return Fee;
	}
	public String getOverdueDate() {
		return OverdueDate;
	}
	public String getPayType() {
		return PayType;
	}
	public String getPayTypeName() {
		return PayTypeName;
	}
	public String getPaymentCode() {
		return PaymentCode;
	}
	public String getdCreateTime() {
		return dCreateTime;
	}
	public void setAccount(String account) {
		Account = account;
	}
	public void setAmount(int amount) {
		Amount = amount;
	}
	public void setBankCode(String bankCode) {
		BankCode = bankCode;
	}
	public void setFee(int fee) {
		Fee = fee;
	}
	public void setOverdueDate(String overdueDate) {
		OverdueDate = overdueDate;
	}
	public void setPayType(String payType) {
		PayType = payType;
	}
	public void setPayTypeName(String payTypeName) {
		PayTypeName = payTypeName;
	}
	public void setPaymentCode(String paymentCode) {
		PaymentCode = paymentCode;
	}
	public void setdCreateTime(String dCreateTime) {
		this.dCreateTime = dCreateTime;
	}
	public RechargeHistoryTW() {
		super();
	}
	/**
	 * Fee and Amount go through optInt and become 0 when missing. The four common string keys are
	 * read with getString, so each of them must be present.
	 */
	public RechargeHistoryTW(JSONObject jo) throws JSONException{
		this.Fee = jo.optInt("Fee");
		this.Amount = jo.optInt("Amount");
		this.PayTypeName = jo.getString("PayTypeName");
		this.OverdueDate  = jo.getString("OverdueDate");
		this.PayType = jo.getString("PayType");
		this.dCreateTime = jo.getString("dCreateTime");
		// The match is case-sensitive. "VACC" reads BankCode and Account, "CVS" reads PaymentCode,
		// and any other value, including "vacc", reads neither branch and leaves all three null.
		// Within a branch the keys are required, so a "VACC" record without Account throws
		// JSONException.
		if("VACC".equals(PayType)){
			this.BankCode = jo.getString("BankCode");
			this.Account = jo.getString("Account");
		}
		else if("CVS".equals(PayType)){
			this.PaymentCode = jo.getString("PaymentCode");
		}
	}
	/**
	 * Builds a CVS-shaped record: it sets PaymentCode and leaves BankCode and Account null. The
	 * two constructors differ only by argument count (seven versus eight), so adding one more
	 * String argument switches which form is called.
	 */
	public RechargeHistoryTW(int fee, int amount, String payTypeName,
			String overdueDate, String payType, String dCreateTime,
			String paymentCode) {
		super();
		Fee = fee;
		Amount = amount;
		PayTypeName = payTypeName;
		OverdueDate = overdueDate;
		PayType = payType;
		this.dCreateTime = dCreateTime;
		PaymentCode = paymentCode;
	}
	/**
	 * Builds a VACC-shaped record: it sets BankCode and Account and leaves PaymentCode null.
	 * Nothing checks that payType matches the form chosen.
	 */
	public RechargeHistoryTW(int fee, int amount, String payTypeName,
			String overdueDate, String payType, String dCreateTime,
			String bankCode, String account) {
		super();
		Fee = fee;
		Amount = amount;
		PayTypeName = payTypeName;
		OverdueDate = overdueDate;
		PayType = payType;
		this.dCreateTime = dCreateTime;
		BankCode = bankCode;
		Account = account;
	}
	
}
