/*
 * Represents one order message, parsed from a server JSON object or built from explicit values.
 * The JSON constructor reads its fields in three ways. Strings and bIsRead use getString or
 * getBoolean and throw JSONException when the key is missing. iMsgID and cOrderState use optInt
 * and fall back to 0. Three optional keys are checked with has() and default to false or 0.
 * Setters allow later changes such as marking the message read.
 */
package com.i7391.i7391App.model.mainmessage;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderMessages {
    //消息ID
    private int iMsgID;
    //商品名称
    private String ncGoodsName;
    //消息内容
    private String ncContent;
    //(是否已读)
    private boolean bIsRead;
    //订单号
    private String vcOrderNo;
    //订单状态
    private int cOrderState;
    //消息时间
    private String dMsgTime;
    /**
     * This flag has no label; it is false whenever the JSON omits it.
     */
    private boolean bIsServiceIn;
    //发起退款方
    private int tiCancelRole;
    //是否评价了买家
    private boolean bIsBuyerJudged;

    /**
     * Leaves the ints at 0, the booleans false and the strings null.
     */
    public OrderMessages() {}



    public String getNcContent() {
        return this.ncContent;
    }

    public String getNcGoodsName() {
        return this.ncGoodsName;
    }

    public int getTiCancelRole() {
        return this.tiCancelRole;
    }

    public String getVcOrderNo() {
        return this.vcOrderNo;
    }

    public int getcOrderState() {
        return this.cOrderState;
    }

    public String getdMsgTime() {
        return this.dMsgTime;
    }

    public int getiMsgID() {
        return this.iMsgID;
    }

    public boolean isbIsBuyerJudged() {
        return this.bIsBuyerJudged;
    }

    public boolean isbIsRead() {
        return this.bIsRead;
    }

    public boolean isbIsServiceIn() {
        return this.bIsServiceIn;
    }

    public void setNcContent(String ncContent) {
        this.ncContent = ncContent;
    }

    public void setNcGoodsName(String ncGoodsName) {
        this.ncGoodsName = ncGoodsName;
    }

    public void setTiCancelRole(int tiCancelRole) {
        this.tiCancelRole = tiCancelRole;
    }

    public void setVcOrderNo(String vcOrderNo) {
        this.vcOrderNo = vcOrderNo;
    }

    public void setbIsBuyerJudged(boolean bIsBuyerJudged) {
        this.bIsBuyerJudged = bIsBuyerJudged;
    }

    public void setbIsRead(boolean bIsRead) {
        this.bIsRead = bIsRead;
    }

    public void setbIsServiceIn(boolean bIsServiceIn) {
        this.bIsServiceIn = bIsServiceIn;
    }

    public void setcOrderState(int cOrderState) {
        this.cOrderState = cOrderState;
    }

    public void setdMsgTime(String dMsgTime) {
        this.dMsgTime = dMsgTime;
    }

    public void setiMsgID(int iMsgID) {
        this.iMsgID = iMsgID;
    }



    public OrderMessages(JSONObject jsonObject) throws JSONException {
        // optInt turns "15" or 15 into 15, but a missing or non-numeric value silently becomes 0
        // instead of failing.
        this.iMsgID = jsonObject.optInt("iMsgID");
        // getString throws JSONException when the key is absent, so a payload without a goods name
        // aborts construction.
        this.ncGoodsName = jsonObject.getString("ncGoodsName");
        this.ncContent = jsonObject.getString("ncContent");
        // getBoolean accepts JSON true/false and the strings "true"/"false" in any case; anything
        // else throws.
        this.bIsRead = jsonObject.getBoolean("bIsRead");
        this.vcOrderNo = jsonObject.getString("vcOrderNo");
        // A missing order state reads as 0 and cannot be told apart from a real state of 0.
        this.cOrderState = jsonObject.optInt("cOrderState");
        this.dMsgTime = jsonObject.getString("dMsgTime");
        // The has() guard is needed because getBoolean would throw on a missing key; absent means
        // false.
        if (jsonObject.has("bIsServiceIn")) {
            bIsServiceIn = jsonObject.getBoolean("bIsServiceIn");
        }else {
            bIsServiceIn = false;
        }

        // optInt alone would also give 0 for a missing key; the else branch sets that same 0
        // explicitly.
        if (jsonObject.has("tiCancelRole")) {
            this.tiCancelRole = jsonObject.optInt("tiCancelRole");
        }else {
            this.tiCancelRole = 0;
        }

        if (jsonObject.has("bIsBuyerJudged")) {
            bIsBuyerJudged = jsonObject.getBoolean("bIsBuyerJudged");
        }else {
            bIsBuyerJudged = false;
        }

    }

    /**
     * Stores every value exactly as given, with no checks or defaults.
     */
    public OrderMessages(int iMsgID, String ncGoodsName, String ncContent, boolean bIsRead, String vcOrderNo, int cOrderState, String dMsgTime, boolean bIsServiceIn, int tiCancelRole, boolean bIsBuyerJudged) {
        this.iMsgID = iMsgID;
        this.ncGoodsName = ncGoodsName;
        this.ncContent = ncContent;
        this.bIsRead = bIsRead;
        this.vcOrderNo = vcOrderNo;
        this.cOrderState = cOrderState;
        this.dMsgTime = dMsgTime;
        this.bIsServiceIn = bIsServiceIn;
        this.tiCancelRole = tiCancelRole;
        this.bIsBuyerJudged = bIsBuyerJudged;
    }
}
