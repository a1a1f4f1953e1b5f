/*
 * Holds one appeal entry, made up of a message ID, content, title, customer-service operation
 * state and order number. It is filled either field by field, through the all-args constructor, or
 * by parsing a JSON object whose keys match the field names.
 */
package com.i7391.i7391App.model.appealtwl;

import org.json.JSONException;
import org.json.JSONObject;

public class AppealListItem_TWL {
    private int iMsgID; //留言ID
    private String ncContent; //申诉内容
    private String vcAppalTitle; //申诉标题
    private int iOperaterState; //客服操作状态
    private String vcOrderNo; //订单号

    /**
     * Leaves every field at its default (0 or null) so the setters can fill them later.
     */
    public AppealListItem_TWL() {
    }

    public String getNcContent() {
        return ncContent;
    }

    public String getVcAppalTitle() {
        return vcAppalTitle;
    }

    public String getVcOrderNo() {
        return vcOrderNo;
    }

    public int getiMsgID() {
        return iMsgID;
    }

    public int getiOperaterState() {
        return iOperaterState;
    }

    public void setNcContent(String ncContent) {
        this.ncContent = ncContent;
    }

    public void setVcAppalTitle(String vcAppalTitle) {
        this.vcAppalTitle = vcAppalTitle;
    }

    public void setVcOrderNo(String vcOrderNo) {
        this.vcOrderNo = vcOrderNo;
    }

    public void setiMsgID(int iMsgID) {
        this.iMsgID = iMsgID;
    }

    public void setiOperaterState(int iOperaterState) {
        this.iOperaterState = iOperaterState;
    }

    public AppealListItem_TWL(int iMsgID, String ncContent, String vcAppalTitle, int iOperaterState, String vcOrderNo) {

        this.iMsgID = iMsgID;
        this.ncContent = ncContent;
        this.vcAppalTitle = vcAppalTitle;
        this.iOperaterState = iOperaterState;
        this.vcOrderNo = vcOrderNo;
    }

    public AppealListItem_TWL(JSONObject jo) throws JSONException {

        // optInt leaves the two numeric fields at 0 when their key is absent or not numeric. Each
        // getString call throws JSONException on a missing key, so one absent text field aborts
        // the whole parse.
        iMsgID = jo.optInt("iMsgID");
        ncContent = jo.getString("ncContent");
        vcAppalTitle = jo.getString("vcAppalTitle");
        iOperaterState = jo.optInt("iOperaterState");
        vcOrderNo = jo.getString("vcOrderNo");

    }

}
