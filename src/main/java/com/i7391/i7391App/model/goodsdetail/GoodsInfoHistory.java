/*
 * Record of a finished purchase, built from an already parsed JSONObject or from its six values.
 * Buyer id, price and time stay as text, and only the purchase quantity is numeric. The JSON path
 * strips commas from the price, as the detail classes here also do, and reformats no other value.
 */
package com.i7391.i7391App.model.goodsdetail;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfoHistory {
    private String iBuyerUserID;
    private String ncGoodsName;
    private int iBuyNums;
    private String dcPrice;
    private String ncPriceUnit;
    private String dComplateTime;

    public GoodsInfoHistory() {
    }

    public String getDcPrice() {
        return dcPrice;
    }

    public String getNcGoodsName() {
        return ncGoodsName;
    }

    public String getNcPriceUnit() {
        return ncPriceUnit;
    }

    public String getdComplateTime() {
        return dComplateTime;
    }

    public int getiBuyNums() {
        return iBuyNums;
    }

    public String getiBuyerUserID() {
        return iBuyerUserID;
    }

    public void setDcPrice(String dcPrice) {
        this.dcPrice = dcPrice;
    }

    public void setNcGoodsName(String ncGoodsName) {
        this.ncGoodsName = ncGoodsName;
    }

    public void setNcPriceUnit(String ncPriceUnit) {
        this.ncPriceUnit = ncPriceUnit;
    }

    public void setdComplateTime(String dComplateTime) {
        this.dComplateTime = dComplateTime;
    }

    public void setiBuyNums(int iBuyNums) {
        this.iBuyNums = iBuyNums;
    }

    public void setiBuyerUserID(String iBuyerUserID) {
        this.iBuyerUserID = iBuyerUserID;
    }

    /**
     * Takes the values as given, so the price keeps any commas on this path.
     */
    public GoodsInfoHistory(String iBuyerUserID, String ncGoodsName, int iBuyNums, String dcPrice, String ncPriceUnit, String dComplateTime) {
        this.iBuyerUserID = iBuyerUserID;
        this.ncGoodsName = ncGoodsName;
        this.iBuyNums = iBuyNums;
        this.dcPrice = dcPrice;
        this.ncPriceUnit = ncPriceUnit;
        this.dComplateTime = dComplateTime;
    }

    public GoodsInfoHistory(JSONObject historyJson) throws JSONException {
        this.iBuyerUserID = historyJson.getString("iBuyerUserID");
        this.ncGoodsName = historyJson.getString("ncGoodsName");
        // optInt makes a missing or non-numeric quantity 0 instead of failing, while the five
        // string keys are required.
        this.iBuyNums =  historyJson.optInt("iBuyNums");
        this.dcPrice = historyJson.getString("dcPrice");
        // Every comma is removed: 3,200.50 becomes 3200.50.
        if(dcPrice.contains(",")){
            dcPrice = dcPrice.replaceAll(",", "");
        }
        this.ncPriceUnit = historyJson.getString("ncPriceUnit");
        // dComplateTime is kept as the raw text from the JSON, with no date parsing.
        this.dComplateTime = historyJson.getString("dComplateTime");

    }
}
