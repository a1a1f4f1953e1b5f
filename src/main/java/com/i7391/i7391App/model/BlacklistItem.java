/*
 * One blacklist entry holding a user id, a reason and a creation time, all kept as strings.
 */
package com.i7391.i7391App.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BlacklistItem {


    private String UserID;
    private String Reason;
    private String CreateTime;

    public String getCreateTime() {
        return CreateTime;
    }

    public String getReason() {
        return Reason;
    }

    public String getUserID() {
        return UserID;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public BlacklistItem(String userID, String reason, String createTime) {
        UserID = userID;
        Reason = reason;
        CreateTime = createTime;
    }

    /**
     * Every field is read with getString, so one missing key throws JSONException and the whole
     * entry fails to build.
     */
    public BlacklistItem(JSONObject jsonObject) throws JSONException {
        UserID = jsonObject.getString("UserID");
        Reason = jsonObject.getString("Reason");
        CreateTime = jsonObject.getString("CreateTime");
    }

    /**
     * The no-argument constructor leaves all three fields null until the setters are called.
     */
    public BlacklistItem() {
    }
}
