/*
 * Holds the header details of one appeal that are shown with its replies: title, content, the
 * date-time as text, and an integer state. It can be built from the fields, through the setters,
 * or from a JSONObject whose keys match the field names.
 */
package com.i7391.i7391App.model.appeal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * extrainfo 申述信息
 */
public class AppealReply_Extrainfo {

    private String vcAppalContent;
    private String dAppalDateTime;
    /**
     * Integer state read from the same key that AppealListItem uses; this class does not interpret
     * its values.
     */
    private int bOperaterState;
    private String vcAppalTitle;

    public AppealReply_Extrainfo() {
    }

    public String getVcAppalContent() {
        return vcAppalContent;
    }

    public String getVcAppalTitle() {
        return vcAppalTitle;
    }

    public int getbOperaterState() {
        return bOperaterState;
    }

    public String getdAppalDateTime() {
        return dAppalDateTime;
    }

    public void setVcAppalContent(String vcAppalContent) {
        this.vcAppalContent = vcAppalContent;
    }

    public void setVcAppalTitle(String vcAppalTitle) {
        this.vcAppalTitle = vcAppalTitle;
    }

    public void setbOperaterState(int bOperaterState) {
        this.bOperaterState = bOperaterState;
    }

    public void setdAppalDateTime(String dAppalDateTime) {
        this.dAppalDateTime = dAppalDateTime;
    }

    public AppealReply_Extrainfo(String vcAppalContent, String dAppalDateTime, int bOperaterState, String vcAppalTitle) {
        this.vcAppalContent = vcAppalContent;
        this.dAppalDateTime = dAppalDateTime;
        this.bOperaterState = bOperaterState;
        this.vcAppalTitle = vcAppalTitle;
    }

    /**
     * The state uses optInt, so a missing or non-numeric value becomes 0. The three strings use
     * getString, which throws JSONException when a key is absent and stops construction.
     */
    public AppealReply_Extrainfo(JSONObject jsonObject) throws JSONException {
        this.vcAppalContent = jsonObject.getString("vcAppalContent");
        this.dAppalDateTime = jsonObject.getString("dAppalDateTime");
        this.bOperaterState = jsonObject.optInt("bOperaterState");
        this.vcAppalTitle = jsonObject.getString("vcAppalTitle");
    }
}
