/*
 * Describes one bank offered for cash-out, with its route id, a validation pattern, a memo and an
 * English-name flag, and shows its bank name as picker text. The JSON constructor passes ncRegExp
 * through getFromBase64 while every other field is stored as read, so getNcRegExp returns the
 * decoded text rather than the raw JSON value.
 */
package com.i7391.i7391App.model.cashbank;

import codec.Base64Decoder;
import codec.Decoder;

import com.i7391.i7391App.uilibrary.picker.model.PickerViewItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CashBank implements Serializable, PickerViewItem {

	private int		iBankId;
	private String	ncBankName;
	private int		iBankRouteId;
	private String	ncRegExp;
	private String	ncMemo;
	/**
	 * An int flag read with optInt, so it is 0 when the key is absent.
	 */
	private int		isNeedEngName;

	/**
	 * Returns null for null input, and also when decoding or the UTF-8 conversion throws, after
	 * printing the stack trace; callers must allow for a null result.
	 */
	public static String getFromBase64(String s) {
		if (s != null) {
			Decoder decoder = new Base64Decoder();
			try {
				byte[] b = decoder.decode(s);
				return new String(b, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public int getIsNeedEngName() {
		return isNeedEngName;
	}

	public String getNcBankName() {
		return ncBankName;
	}

	public String getNcMemo() {
		return ncMemo;
	}

	public String getNcRegExp() {
		return ncRegExp;
	}

	@Override
	public String getPickerViewText() {
		return ncBankName;
	}

	public int getiBankId() {
		return iBankId;
	}

	public int getiBankRouteId() {
		return iBankRouteId;
	}

	public void setIsNeedEngName(int isNeedEngName) {
		this.isNeedEngName = isNeedEngName;
	}

	public void setNcBankName(String ncBankName) {
		this.ncBankName = ncBankName;
	}

	public void setNcMemo(String ncMemo) {
		this.ncMemo = ncMemo;
	}

	public void setNcRegExp(String ncRegExp) {
		this.ncRegExp = ncRegExp;
	}

	public void setiBankId(int iBankId) {
		this.iBankId = iBankId;
	}

	public void setiBankRouteId(int iBankRouteId) {
		this.iBankRouteId = iBankRouteId;
	}

	public CashBank() {
		super();
	}

	public CashBank(int iBankId, String ncBankName, int iBankRouteId, String ncRegExp, String ncMemo, int isNeedEngName) {
		super();
		this.iBankId = iBankId;
		this.ncBankName = ncBankName;
		this.iBankRouteId = iBankRouteId;
		this.ncRegExp = ncRegExp;
		this.ncMemo = ncMemo;
		this.isNeedEngName = isNeedEngName;
	}

	public CashBank(JSONObject json) throws JSONException {
		iBankId = json.optInt("iBankId");
		ncBankName = json.getString("ncBankName");
		iBankRouteId = json.optInt("iBankRouteId");
		// Because getFromBase64 swallows decode errors, a bad encoded value leaves ncRegExp null
		// instead of failing construction, while a missing key still throws JSONException from
		// getString.
		ncRegExp = getFromBase64(json.getString("ncRegExp"));
		ncMemo = json.getString("ncMemo");
		isNeedEngName = json.optInt("isNeedEngName");
	}

}
