/*
 * Holds one card entry: a card number and password pair plus three integer attributes. It is built
 * empty, from explicit values, or from a JSON object, and its getters and setters read and replace
 * fields with no checks.
 */
package com.i7391.i7391App.model.goodsmanagent;

import org.json.JSONException;
import org.json.JSONObject;

public class CardAndPwdListItem {
    private String CardNo;
    private String CardPwd;
    private int iID;
    private int iUpdateTimes;
    private int tiDeliverType;

    public CardAndPwdListItem() {
    }

    public String getCardNo() {
        return CardNo;
    }

    public String getCardPwd() {
        return CardPwd;
    }

    public int getTiDeliverType() {
        return tiDeliverType;
    }

    public int getiID() {
        return iID;
    }

    public int getiUpdateTimes() {
        return iUpdateTimes;
    }

    public void setCardNo(String cardNo) {
        CardNo = cardNo;
    }

    public void setCardPwd(String cardPwd) {
        CardPwd = cardPwd;
    }

    public void setTiDeliverType(int tiDeliverType) {
        this.tiDeliverType = tiDeliverType;
    }

    public void setiID(int iID) {
        this.iID = iID;
    }

    public void setiUpdateTimes(int iUpdateTimes) {
        this.iUpdateTimes = iUpdateTimes;
    }

    /**
     * CardNo and CardPwd are required, because getString throws JSONException when either key is
     * missing, so one bad entry fails the whole object. The three ints use optInt, so a missing or
     * non-numeric value becomes 0.
     */
    public CardAndPwdListItem(JSONObject jo) throws JSONException{
        this.CardNo = jo.getString("CardNo");
        this.CardPwd = jo.getString("CardPwd");
        this.iID = jo.optInt("iID");
        this.iUpdateTimes = jo.optInt("iUpdateTimes");
        this.tiDeliverType = jo.optInt("tiDeliverType");
    }

    public CardAndPwdListItem(String cardNo, String cardPwd, int iID, int iUpdateTimes, int tiDeliverType) {

        CardNo = cardNo;
        CardPwd = cardPwd;
        this.iID = iID;
        this.iUpdateTimes = iUpdateTimes;
        this.tiDeliverType = tiDeliverType;
    }
}
