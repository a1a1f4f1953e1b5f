/*
 * Describes one row of a card package detail list, read from a JSON object or set directly,
 * holding names, a goods number, two date strings and counters. Dates and card points stay as the
 * strings received and are never parsed here, so any formatting or comparison happens in callers.
 */
package com.i7391.i7391App.model.goodsmanagent;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsManagerCardPackageDetailListItem {
    private String ncCardName;
    private String ncCardPoints;
    private String vcGoodsNo;
    private String dCreateTime;
    private String dOverdue;
    private int iRemainNums;
    private boolean bIsAssignUser;
    /**
     * Read with optInt, so it is 0 when the key is missing, and nothing here checks it against
     * bIsAssignUser.
     */
    private int iAssignUserId;
    private int iTotalNums;

    /**
     * The five string keys and bIsAssignUser are required, because getString and getBoolean throw
     * JSONException when a key is missing, which fails the whole row. The three counters use
     * optInt, so an absent or non-numeric value gives 0; for example, a row without iTotalNums
     * reports a total of 0 rather than failing.
     */
    public GoodsManagerCardPackageDetailListItem(JSONObject jo) throws JSONException{
        this.ncCardName = jo.getString("ncCardName");
        this.ncCardPoints = jo.getString("ncCardPoints");
        this.vcGoodsNo = jo.getString("vcGoodsNo");
        this.dCreateTime = jo.getString("dCreateTime");
        this.dOverdue = jo.getString("dOverdue");
        this.iRemainNums = jo.optInt("iRemainNums");
        this.bIsAssignUser = jo.getBoolean("bIsAssignUser");
        this.iAssignUserId = jo.optInt("iAssignUserId");
        this.iTotalNums = jo.optInt("iTotalNums");
    }

    public String getNcCardName() {
        return ncCardName;
    }

    public String getNcCardPoints() {
        return ncCardPoints;
    }

    public String getVcGoodsNo() {
        return vcGoodsNo;
    }

    public String getdCreateTime() {
        return dCreateTime;
    }

    public String getdOverdue() {
        return dOverdue;
    }

    public int getiAssignUserId() {
        return iAssignUserId;
    }

    public int getiRemainNums() {
        return iRemainNums;
    }

    public int getiTotalNums() {
        return iTotalNums;
    }

    public boolean isbIsAssignUser() {
        return bIsAssignUser;
    }

    public void setNcCardName(String ncCardName) {
        this.ncCardName = ncCardName;
    }

    public void setNcCardPoints(String ncCardPoints) {
        this.ncCardPoints = ncCardPoints;
    }

    public void setVcGoodsNo(String vcGoodsNo) {
        this.vcGoodsNo = vcGoodsNo;
    }

    public void setbIsAssignUser(boolean bIsAssignUser) {
        this.bIsAssignUser = bIsAssignUser;
    }

    public void setdCreateTime(String dCreateTime) {

        this.dCreateTime = dCreateTime;
    }

    public void setdOverdue(String dOverdue) {
        this.dOverdue = dOverdue;
    }

    public void setiAssignUserId(int iAssignUserId) {
        this.iAssignUserId = iAssignUserId;
    }

    public void setiRemainNums(int iRemainNums) {
        this.iRemainNums = iRemainNums;
    }

    public void setiTotalNums(int iTotalNums) {
        this.iTotalNums = iTotalNums;
    }

    public GoodsManagerCardPackageDetailListItem() {

    }

    /**
     * Stores each argument as given, with no range or null checks, so nothing stops iRemainNums
     * from exceeding iTotalNums.
     */
    public GoodsManagerCardPackageDetailListItem(String ncCardName, String ncCardPoints, String vcGoodsNo, String dCreateTime, String dOverdue, int iRemainNums, boolean bIsAssignUser, int iAssignUserId, int iTotalNums) {
        this.ncCardName = ncCardName;
        this.ncCardPoints = ncCardPoints;
        this.vcGoodsNo = vcGoodsNo;
        this.dCreateTime = dCreateTime;
        this.dOverdue = dOverdue;
        this.iRemainNums = iRemainNums;
        this.bIsAssignUser = bIsAssignUser;
        this.iAssignUserId = iAssignUserId;
        this.iTotalNums = iTotalNums;
    }
}
