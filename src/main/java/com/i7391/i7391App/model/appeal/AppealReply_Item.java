/*
 * One reply to an appeal: the responder's id, the reply text, the creation time and any number of
 * record URLs. The JSON constructor turns the single comma-separated vcRecordURL string into a
 * list, so callers get either null or a list of URL strings.
 */
package com.i7391.i7391App.model.appeal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申述回复的 列表 项
 **/
public class AppealReply_Item {

    private int iAdiminID;
    private String vcCounent;
    private String dCreateTime;
    /**
     * Null when the JSON value is empty; otherwise it has one element for each comma-separated
     * part.
     */
    private List<String> vcRecordURL;

    public AppealReply_Item() {
    }

    public String getVcCounent() {
        return vcCounent;
    }

    public List<String> getVcRecordURL() {
        return vcRecordURL;
    }

    public String getdCreateTime() {
        return dCreateTime;
    }

    public int getiAdiminID() {
        return iAdiminID;
    }

    public void setVcCounent(String vcCounent) {
        this.vcCounent = vcCounent;
    }

    public void setVcRecordURL(List<String> vcRecordURL) {
        this.vcRecordURL = vcRecordURL;
    }

    public void setdCreateTime(String dCreateTime) {
        this.dCreateTime = dCreateTime;
    }

    public void setiAdiminID(int iAdiminID) {
        this.iAdiminID = iAdiminID;
    }

    public AppealReply_Item(JSONObject jsonObject) throws JSONException {
        this.iAdiminID = jsonObject.optInt("iAdiminID");
        this.vcCounent = jsonObject.getString("vcCounent");
        this.dCreateTime = jsonObject.getString("dCreateTime");
        // For example, "a.jpg,b.jpg" gives [a.jpg, b.jpg] and "a.jpg" gives [a.jpg]. String.split
        // drops trailing empty strings, so "a.jpg," yields one element, but ",a.jpg" keeps a
        // leading empty string.
        String vcURL = jsonObject.getString("vcRecordURL");
        if (vcURL == null || "".equals(vcURL)) {
            vcRecordURL = null;
        } else {
            vcRecordURL = new ArrayList<>();
            if (vcURL.contains(",")) {
                vcRecordURL.addAll(Arrays.asList(vcURL.split(",")));
            } else {
                vcRecordURL.add(vcURL);
            }
        }
    }

    public AppealReply_Item(int iAdiminID, String vcCounent, String dCreateTime, List<String> vcRecordURL) {
        this.iAdiminID = iAdiminID;
        this.vcCounent = vcCounent;
        this.dCreateTime = dCreateTime;
        this.vcRecordURL = vcRecordURL;
    }

}
