/*
 * Holds one appeal row for a list: an id, an integer state, a type name, a title, content, the
 * date-time as text, an order number and a record URL. It can be filled through the all-field
 * constructor, through the setters, or from a JSONObject whose keys match the field names.
 */
package com.i7391.i7391App.model.appeal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申诉列表 列表项
 **/
public class AppealListItem {

    /**
     * Appeal identifier; it is 0 when the JSON lacks the key or the value is not a number.
     */
    private int iID;
    private int bOperaterState;
    private String nvTypeName;
    private String vcAppalTitle;
    private String vcAppalContent;
    /**
     * Kept exactly as the JSON supplies it; nothing here parses it as a date.
     */
    private String dAppalDateTime;
    private String vcOrderNo;
    private String vcRecordUrl;

    public AppealListItem() {
    }

    public String getNvTypeName() {
        return nvTypeName;
    }

    public String getVcAppalContent() {
        return vcAppalContent;
    }

    public String getVcAppalTitle() {
        return vcAppalTitle;
    }

    public String getVcOrderNo() {
        return vcOrderNo;
    }

    public String getVcRecordUrl() {
        return vcRecordUrl;
    }

    public int getbOperaterState() {
        return bOperaterState;
    }

    public String getdAppalDateTime() {
        return dAppalDateTime;
    }

    public int getiID() {
        return iID;
    }

    public void setNvTypeName(String nvTypeName) {
        this.nvTypeName = nvTypeName;
    }

    public void setVcAppalContent(String vcAppalContent) {
        this.vcAppalContent = vcAppalContent;
    }

    public void setVcAppalTitle(String vcAppalTitle) {
        this.vcAppalTitle = vcAppalTitle;
    }

    public void setVcOrderNo(String vcOrderNo) {
        this.vcOrderNo = vcOrderNo;
    }

    public void setVcRecordUrl(String vcRecordUrl) {
        this.vcRecordUrl = vcRecordUrl;
    }

    public void setbOperaterState(int bOperaterState) {
        this.bOperaterState = bOperaterState;
    }

    public void setdAppalDateTime(String dAppalDateTime) {
        this.dAppalDateTime = dAppalDateTime;
    }

    public void setiID(int iID) {
        this.iID = iID;
    }

    public AppealListItem(int iID, int bOperaterState, String nvTypeName, String vcAppalTitle, String vcAppalContent, String dAppalDateTime, String vcOrderNo, String vcRecordUrl) {
        this.iID = iID;
        this.bOperaterState = bOperaterState;
        this.nvTypeName = nvTypeName;
        this.vcAppalTitle = vcAppalTitle;
        this.vcAppalContent = vcAppalContent;
        this.dAppalDateTime = dAppalDateTime;
        this.vcOrderNo = vcOrderNo;
        this.vcRecordUrl = vcRecordUrl;
    }

    /**
     * The two ints use optInt, so a missing or non-numeric value becomes 0. The six strings use
     * getString, which throws JSONException when a key is absent, so no item is returned from a
     * response that lacks any of them.
     */
    public AppealListItem(JSONObject jsonObject) throws JSONException {
        iID = jsonObject.optInt("iID");
        this.bOperaterState = jsonObject.optInt("bOperaterState");
        this.nvTypeName = jsonObject.getString("nvTypeName");
        this.vcAppalTitle = jsonObject.getString("vcAppalTitle");
        this.vcAppalContent = jsonObject.getString("vcAppalContent");
        this.dAppalDateTime = jsonObject.getString("dAppalDateTime");
        this.vcOrderNo = jsonObject.getString("vcOrderNo");
        this.vcRecordUrl = jsonObject.getString("vcRecordUrl");
    }
}
