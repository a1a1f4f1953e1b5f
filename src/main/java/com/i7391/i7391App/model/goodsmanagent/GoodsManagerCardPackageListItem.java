/*
 * Holds one card package summary, built empty, from values, or from a JSON object: a category id,
 * a remaining card count and a card name.
 */
package com.i7391.i7391App.model.goodsmanagent;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsManagerCardPackageListItem {

    private int iCardCatesId;
    private int iRemainCardNums;
    private String ncCardName;

    public GoodsManagerCardPackageListItem(int iCardCatesId, int iRemainCardNums, String ncCardName) {
        this.iCardCatesId = iCardCatesId;
        this.iRemainCardNums = iRemainCardNums;
        this.ncCardName = ncCardName;
    }

    public String getNcCardName() {
        return ncCardName;
    }

    public int getiCardCatesId() {
        return iCardCatesId;
    }

    public int getiRemainCardNums() {
        return iRemainCardNums;
    }

    public void setNcCardName(String ncCardName) {
        this.ncCardName = ncCardName;
    }

    public void setiCardCatesId(int iCardCatesId) {
        this.iCardCatesId = iCardCatesId;
    }

    public void setiRemainCardNums(int iRemainCardNums) {
        this.iRemainCardNums = iRemainCardNums;
    }

    /**
     * Only ncCardName is required, because getString throws JSONException when it is missing. Both
     * ids use optInt, so a row without iRemainCardNums shows 0 cards left.
     */
    public GoodsManagerCardPackageListItem(JSONObject jo) throws JSONException{
        this.iCardCatesId = jo.optInt("iCardCatesId");
        this.iRemainCardNums = jo.optInt("iRemainCardNums");
        this.ncCardName = jo.getString("ncCardName");
    }

    public GoodsManagerCardPackageListItem() {

    }
}
