/*
 * Describes one card-points option for a game, built either from explicit values or from one JSON
 * object of a list. The numeric ids and the display index are read leniently. The points label and
 * the enabled flag are required, so the JSON constructor either yields a full card or throws.
 */
package com.i7391.i7391App.model.goodsfilter;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCard {
    /**
     * iCardPointsID : int
     * ncCardPoints : string
     * iCardCatesID : int（所属分类商品ID）
     * iShowIndex : int
     * bIsEnabled : bool
     * iGameID : int
     */

    private int iCardPointsID;
    private String ncCardPoints;
    private int iCardCatesID;
    private int iShowIndex;
    private boolean bIsEnabled;
    private int iGameID;

    public GoodsCard() {
    }

    public String getNcCardPoints() {
        return ncCardPoints;
    }

    public int getiCardCatesID() {
        return iCardCatesID;
    }

    public int getiCardPointsID() {
        return iCardPointsID;
    }

    public int getiGameID() {
        return iGameID;
    }

    public int getiShowIndex() {
        return iShowIndex;
    }

    public boolean isbIsEnabled() {
        return bIsEnabled;
    }

    public void setNcCardPoints(String ncCardPoints) {
        this.ncCardPoints = ncCardPoints;
    }

    public void setbIsEnabled(boolean bIsEnabled) {
        this.bIsEnabled = bIsEnabled;
    }

    public void setiCardCatesID(int iCardCatesID) {
        this.iCardCatesID = iCardCatesID;
    }

    public void setiCardPointsID(int iCardPointsID) {
        this.iCardPointsID = iCardPointsID;
    }

    public void setiGameID(int iGameID) {
        this.iGameID = iGameID;
    }

    public void setiShowIndex(int iShowIndex) {
        this.iShowIndex = iShowIndex;
    }

    public GoodsCard(int iCardPointsID, String ncCardPoints, int iCardCatesID, int iShowIndex, boolean bIsEnabled, int iGameID) {
        this.iCardPointsID = iCardPointsID;
        this.ncCardPoints = ncCardPoints;
        this.iCardCatesID = iCardCatesID;
        this.iShowIndex = iShowIndex;
        this.bIsEnabled = bIsEnabled;
        this.iGameID = iGameID;
    }

    /**
     * optInt gives 0 when a key is missing or cannot be read as a number, so 0 stands for an
     * absent value in the three ids and the index. getString and getBoolean throw JSONException
     * when ncCardPoints or bIsEnabled is missing. Example:
     * {"ncCardPoints":"100","bIsEnabled":true} yields a card whose int fields are all 0.
     */
    public GoodsCard(JSONObject jsonObject) throws JSONException {
        this.iCardPointsID = jsonObject.optInt("iCardPointsID");
        this.ncCardPoints = jsonObject.getString("ncCardPoints");
        this.iCardCatesID = jsonObject.optInt("iCardCatesID");
        this.iShowIndex = jsonObject.optInt("iShowIndex");
        this.bIsEnabled = jsonObject.getBoolean("bIsEnabled");
        this.iGameID = jsonObject.optInt("iGameID");
    }
}
