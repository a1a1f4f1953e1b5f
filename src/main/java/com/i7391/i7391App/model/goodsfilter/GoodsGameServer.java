/*
 * Describes one game server entry, built either from explicit values or from one JSON object. The
 * JSON constructor reads both ids leniently and requires the name, the enabled flag and the
 * creation time, which stays as raw text.
 */
package com.i7391.i7391App.model.goodsfilter;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsGameServer {
    /**
     * iServerId : int
     * iGameId : int
     * ncServerName : string
     * bIsEnabled : bool
     */

    private int iServerId;
    private int iGameId;
    private String ncServerName;
    private boolean bIsEnabled;
    private String dCreateTime;

    public GoodsGameServer() {
    }

    public String getNcServerName() {
        return ncServerName;
    }

    public String getdCreateTime() {
        return dCreateTime;
    }

    public int getiGameId() {
        return iGameId;
    }

    public int getiServerId() {
        return iServerId;
    }

    public boolean isbIsEnabled() {
        return bIsEnabled;
    }

    public void setNcServerName(String ncServerName) {
        this.ncServerName = ncServerName;
    }

    public void setbIsEnabled(boolean bIsEnabled) {
        this.bIsEnabled = bIsEnabled;
    }

    public void setdCreateTime(String dCreateTime) {
        this.dCreateTime = dCreateTime;
    }

    public void setiGameId(int iGameId) {
        this.iGameId = iGameId;
    }

    public void setiServerId(int iServerId) {
        this.iServerId = iServerId;
    }

    /**
     * A missing or non-numeric iServerId or iGameId becomes 0 through optInt. A missing
     * ncServerName, bIsEnabled or dCreateTime throws JSONException, so a server record without a
     * creation time fails to parse.
     */
    public GoodsGameServer(JSONObject jsonObject) throws JSONException {

        this.iServerId = jsonObject.optInt("iServerId");
        this.iGameId = jsonObject.optInt("iGameId");
        this.ncServerName = jsonObject.getString("ncServerName");
        this.bIsEnabled = jsonObject.getBoolean("bIsEnabled");
        this.dCreateTime = jsonObject.getString("dCreateTime");
    }

    public GoodsGameServer(int iServerId, int iGameId, String ncServerName, boolean bIsEnabled, String dCreateTime) {
        this.iServerId = iServerId;
        this.iGameId = iGameId;
        this.ncServerName = ncServerName;
        this.bIsEnabled = bIsEnabled;
        this.dCreateTime = dCreateTime;
    }
}
