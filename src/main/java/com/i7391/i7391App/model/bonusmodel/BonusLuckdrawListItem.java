/*
 * Holds one prize record for a user: prize details, send status, creation time and a nested
 * ItemMallPrize with delivery contact data. The JSON constructor first delegates the nested object
 * to ItemMallPrize's own JSON constructor and then reads the flat fields. The all-args constructor
 * and the setters allow building a record without JSON.
 */
package com.i7391.i7391App.model.bonusmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 五元购项目（超级大奖）
 * 全民任务
 * 幸运抽奖
 * 流量兑换
 */
public class BonusLuckdrawListItem {
    /**
     * This field is null after the no-arg constructor, while the JSON constructor either sets it
     * or throws.
     */
    private ItemMallPrize mItemMallPrize;
    private int iID;
    private int iUserID;
    private int iPrizeID;
    private String ncPrizeName;
    private int tiPrizeCates;
    private int tiSendStatus;
    private String dCreateTime;
    private String vcPicURL;

    public BonusLuckdrawListItem() {
    }

    public String getNcPrizeName() {
        return ncPrizeName;
    }

    public int getTiPrizeCates() {
        return tiPrizeCates;
    }

    public int getTiSendStatus() {
        return tiSendStatus;
    }

    public String getVcPicURL() {
        return vcPicURL;
    }

    public String getdCreateTime() {
        return dCreateTime;
    }

    public int getiID() {
        return iID;
    }

    public int getiPrizeID() {
        return iPrizeID;
    }

    public int getiUserID() {
        return iUserID;
    }

    public ItemMallPrize getmItemMallPrize() {
        return mItemMallPrize;
    }

    public void setNcPrizeName(String ncPrizeName) {
        this.ncPrizeName = ncPrizeName;
    }

    public void setTiPrizeCates(int tiPrizeCates) {
        this.tiPrizeCates = tiPrizeCates;
    }

    public void setTiSendStatus(int tiSendStatus) {
        this.tiSendStatus = tiSendStatus;
    }

    public void setVcPicURL(String vcPicURL) {
        this.vcPicURL = vcPicURL;
    }

    public void setdCreateTime(String dCreateTime) {
        this.dCreateTime = dCreateTime;
    }

    public void setiID(int iID) {
        this.iID = iID;
    }

    public void setiPrizeID(int iPrizeID) {
        this.iPrizeID = iPrizeID;
    }

    public void setiUserID(int iUserID) {
        this.iUserID = iUserID;
    }

    public void setmItemMallPrize(ItemMallPrize mItemMallPrize) {
        this.mItemMallPrize = mItemMallPrize;
    }

    public BonusLuckdrawListItem(ItemMallPrize mItemMallPrize, int iID, int iUserID, int iPrizeID, String ncPrizeName, int tiPrizeCates, int tiSendStatus, String dCreateTime, String vcPicURL) {
        this.mItemMallPrize = mItemMallPrize;
        this.iID = iID;
        this.iUserID = iUserID;
        this.iPrizeID = iPrizeID;
        this.ncPrizeName = ncPrizeName;
        this.tiPrizeCates = tiPrizeCates;
        this.tiSendStatus = tiSendStatus;
        this.dCreateTime = dCreateTime;
        this.vcPicURL = vcPicURL;
    }

    public BonusLuckdrawListItem(JSONObject jo) throws JSONException {
        // getJSONObject throws JSONException if mItemMallPrize is missing or is not an object, and
        // any missing key inside the nested object also propagates. Either way the whole item
        // fails before its other fields are read.
        mItemMallPrize = new ItemMallPrize(jo.getJSONObject("mItemMallPrize"));
        iID = jo.optInt("iID");
        iUserID = jo.optInt("iUserID");
        iPrizeID = jo.optInt("iPrizeID");
        ncPrizeName = jo.getString("ncPrizeName");
        tiPrizeCates = jo.optInt("tiPrizeCates");
        // optInt gives 0 for absent numeric keys, so iID, iUserID, iPrizeID, tiPrizeCates and
        // tiSendStatus cannot distinguish a missing value from a real 0.
        tiSendStatus = jo.optInt("tiSendStatus");
        dCreateTime = jo.getString("dCreateTime");
        vcPicURL = jo.getString("vcPicURL");
    }

}
