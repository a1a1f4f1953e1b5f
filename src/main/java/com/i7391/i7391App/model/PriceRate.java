/*
 * Holds one currency's type code, display name and two rates, read from a JSON object or passed in
 * directly. All four values are kept as Strings, so the rates are never turned into numbers here
 * and any arithmetic on them is left to callers.
 */
package com.i7391.i7391App.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceRate {
	/**
	 * "CurrencyTypeName": human readable name of the currency type
	 * "tiCurrencyType": currency type code
	 * "dcCurrencyPayRate": billing rate
	 * "dcCurrencyFetchRate": exchange rate
	 * 
	 */
	
	private String CurrencyTypeName;
	private String tiCurrencyType;
	private String dcCurrencyPayRate;
	private String dcCurrencyFetchRate;
	
	public PriceRate() {
		super();
	}

	public String getCurrencyTypeName() {
		return CurrencyTypeName;
	}

	public String getDcCurrencyFetchRate() {
		return dcCurrencyFetchRate;
	}

	public String getDcCurrencyPayRate() {
		return dcCurrencyPayRate;
	}

	public String getTiCurrencyType() {
		return tiCurrencyType;
	}

	public void setCurrencyTypeName(String currencyTypeName) {
		CurrencyTypeName = currencyTypeName;
	}

	public void setDcCurrencyFetchRate(String dcCurrencyFetchRate) {
		this.dcCurrencyFetchRate = dcCurrencyFetchRate;
	}

	public void setDcCurrencyPayRate(String dcCurrencyPayRate) {
		this.dcCurrencyPayRate = dcCurrencyPayRate;
	}

	public void setTiCurrencyType(String tiCurrencyType) {
		this.tiCurrencyType = tiCurrencyType;
	}
	
	/**
	 * Reads each of the four keys with getString, so all four must be present; a rate object
	 * without dcCurrencyFetchRate throws JSONException. tiCurrencyType is read as text like the
	 * rates, not with optInt as the other models in this package read their ti fields.
	 */
	public PriceRate(JSONObject priceRate) throws JSONException{
		this.CurrencyTypeName = priceRate.getString("CurrencyTypeName");
		this.tiCurrencyType = priceRate.getString("tiCurrencyType");
		this.dcCurrencyPayRate = priceRate.getString("dcCurrencyPayRate");
		this.dcCurrencyFetchRate = priceRate.getString("dcCurrencyFetchRate");
	}

	/**
	 * Arguments run name, code, pay rate, fetch rate, the same order as the JSON keys. All four
	 * are Strings, so the compiler cannot catch a swapped pair of rates.
	 */
	public PriceRate(String currencyTypeName, String tiCurrencyType,
			String dcCurrencyPayRate, String dcCurrencyFetchRate) {
		super();
		CurrencyTypeName = currencyTypeName;
		this.tiCurrencyType = tiCurrencyType;
		this.dcCurrencyPayRate = dcCurrencyPayRate;
		this.dcCurrencyFetchRate = dcCurrencyFetchRate;
	}
	
	

}
