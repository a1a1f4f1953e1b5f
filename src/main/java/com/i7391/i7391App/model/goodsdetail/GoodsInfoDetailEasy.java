/*
 * Light goods summary holding a name, number and price read from JSON text, plus a currency type
 * supplied by the caller rather than taken from the JSON.
 */
package com.i7391.i7391App.model.goodsdetail;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfoDetailEasy {

    private int currencyType;
    private String ncGoodsName;
    private String vcGoodsNo;
    private String dcPrice;

    public GoodsInfoDetailEasy() {
    }

    public int getCurrencyType() {
        return currencyType;
    }

    public String getDcPrice() {
        return dcPrice;
    }

    public String getNcGoodsName() {
        return ncGoodsName;
    }

    public String getVcGoodsNo() {
        return vcGoodsNo;
    }

    public void setCurrencyType(int currencyType) {
        this.currencyType = currencyType;
    }

    public void setDcPrice(String dcPrice) {
        this.dcPrice = dcPrice;
    }

    public void setNcGoodsName(String ncGoodsName) {
        this.ncGoodsName = ncGoodsName;
    }

    public void setVcGoodsNo(String vcGoodsNo) {
        this.vcGoodsNo = vcGoodsNo;
    }

    /**
     * ncGoodsName, vcGoodsNo and dcPrice must all be present or JSONException is thrown; commas in
     * the price are removed, so 2,500 is stored as 2500.
     */
    public GoodsInfoDetailEasy(String json, int currencyType) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        this.currencyType = currencyType;
        this.ncGoodsName = jsonObject.getString("ncGoodsName");
        this.vcGoodsNo = jsonObject.getString("vcGoodsNo");
        this.dcPrice = jsonObject.getString("dcPrice");
        if (dcPrice.contains(",")) {
            dcPrice = dcPrice.replaceAll(",", "");
        }
    }

    /**
     * Stores the price exactly as passed, so commas survive on this path, unlike the JSON
     * constructor.
     */
    public GoodsInfoDetailEasy(int currencyType, String ncGoodsName, String vcGoodsNo, String dcPrice) {
        this.currencyType = currencyType;
        this.ncGoodsName = ncGoodsName;
        this.vcGoodsNo = vcGoodsNo;
        this.dcPrice = dcPrice;
    }
}
