/*
 * One contact record tied to an order number, holding a user type, creation and read times, a user
 * id, a read flag and text content, built from JSON or from explicit values.
 */
package com.i7391.i7391App.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactSeller {
    private int tiUserType;
    private String vcOrderNo;
    private String dCreateTime;
    private String dReadTime;
    private int iUserID;
    private boolean bIsRead;
    private String ncContent;

    /**
     * The integer fields use optInt, so a missing key becomes 0, but the string fields and bIsRead
     * use getString and getBoolean, which throw JSONException when their key is absent; for
     * example, a record without dReadTime fails as a whole.
     */
    public ContactSeller(JSONObject jsonObject) throws JSONException {

        this.tiUserType = jsonObject.optInt("tiUserType");
        this.vcOrderNo = jsonObject.getString("vcOrderNo");
        this.dCreateTime = jsonObject.getString("dCreateTime");
        this.dReadTime = jsonObject.getString("dReadTime");
        this.iUserID = jsonObject.optInt("iUserID");
        // getBoolean accepts either a JSON boolean or the strings "true" and "false", ignoring
        // case; any other value throws.
        this.bIsRead = jsonObject.getBoolean("bIsRead");
        this.ncContent = jsonObject.getString("ncContent");
    }

    public String getNcContent() {
        return ncContent;
    }

    public int getTiUserType() {
        return tiUserType;
    }

    public String getVcOrderNo() {
        return vcOrderNo;
    }

    public String getdCreateTime() {
        return dCreateTime;
    }

    public String getdReadTime() {
        return dReadTime;
    }

    public int getiUserID() {
        return iUserID;
    }

    public boolean isbIsRead() {
        return bIsRead;
    }

    public void setNcContent(String ncContent) {
        this.ncContent = ncContent;
    }

    public void setTiUserType(int tiUserType) {
        this.tiUserType = tiUserType;
    }

    public void setVcOrderNo(String vcOrderNo) {
        this.vcOrderNo = vcOrderNo;
    }

    public void setbIsRead(boolean bIsRead) {
        this.bIsRead = bIsRead;
    }

    public void setdCreateTime(String dCreateTime) {
        this.dCreateTime = dCreateTime;
    }

    public void setdReadTime(String dReadTime) {
        this.dReadTime = dReadTime;
    }

    public void setiUserID(int iUserID) {
        this.iUserID = iUserID;
    }

    /**
     * Sets every field from the matching argument, in the same order the JSON constructor reads
     * them.
     */
    public ContactSeller(int tiUserType, String vcOrderNo, String dCreateTime, String dReadTime, int iUserID, boolean bIsRead, String ncContent) {
        this.tiUserType = tiUserType;
        this.vcOrderNo = vcOrderNo;
        this.dCreateTime = dCreateTime;
        this.dReadTime = dReadTime;
        this.iUserID = iUserID;
        this.bIsRead = bIsRead;
        this.ncContent = ncContent;
    }

    /**
     * Empty constructor: the ints are 0, bIsRead is false and the strings are null.
     */
    public ContactSeller() {
    }
}
