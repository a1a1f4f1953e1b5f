/*
 * One fixed question for a goods category, with a type, a sort order, show and assign flags and
 * text content. It is read from JSON or built directly, and it is Serializable so it can be passed
 * as a whole object.
 */
package com.i7391.i7391App.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FixedQuestion implements Serializable {

    private int iID;
    private String vcGoodsCate;
    private int tiPType;
    private int iSort;
    private boolean bisShow;
    private boolean bisAssign;
    private String vcContent;

    public int getTiPType() {
        return tiPType;
    }

    public String getVcContent() {
        return vcContent;
    }

    public String getVcGoodsCate() {
        return vcGoodsCate;
    }

    public int getiID() {
        return iID;
    }

    public int getiSort() {
        return iSort;
    }

    public boolean isBisAssign() {
        return bisAssign;
    }

    public boolean isBisShow() {
        return bisShow;
    }

    public void setBisAssign(boolean bisAssign) {
        this.bisAssign = bisAssign;
    }

    public void setBisShow(boolean bisShow) {
        this.bisShow = bisShow;
    }

    public void setTiPType(int tiPType) {
        this.tiPType = tiPType;
    }

    public void setVcContent(String vcContent) {
        this.vcContent = vcContent;
    }

    public void setVcGoodsCate(String vcGoodsCate) {
        this.vcGoodsCate = vcGoodsCate;
    }

    public void setiID(int iID) {
        this.iID = iID;
    }

    public void setiSort(int iSort) {
        this.iSort = iSort;
    }

    public FixedQuestion(int iID, String vcGoodsCate, int tiPType, int iSort, boolean bisShow, boolean bisAssign, String vcContent) {
        this.iID = iID;
        this.vcGoodsCate = vcGoodsCate;
        this.tiPType = tiPType;
        this.iSort = iSort;
        this.bisShow = bisShow;
        this.bisAssign = bisAssign;
        this.vcContent = vcContent;
    }

    /**
     * iID, tiPType and iSort fall back to 0 through optInt when missing, while the string fields
     * make getString throw JSONException when their key is absent.
     */
    public FixedQuestion(JSONObject jsonObject) throws JSONException {
        this.iID = jsonObject.optInt("iID");
        this.vcGoodsCate = jsonObject.getString("vcGoodsCate");
        this.tiPType = jsonObject.optInt("tiPType");
        this.iSort = jsonObject.optInt("iSort");
        // The flag is true only when the string value is exactly "true", so "True", "1" or "false"
        // all give false. A missing key throws rather than defaulting to false.
        this.bisShow = "true".equals(jsonObject.getString("bisShow")) ? true : false;
        this.bisAssign = "true".equals(jsonObject.getString("bisAssign")) ? true : false;
        this.vcContent = jsonObject.getString("vcContent");
    }

    /**
     * Empty constructor: the ints are 0, both flags are false and the strings are null.
     */
    public FixedQuestion() {
    }
}
