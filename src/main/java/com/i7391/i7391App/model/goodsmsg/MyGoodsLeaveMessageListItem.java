/*
 * Holds one row of a goods message list, filled field by field through the 24-argument constructor
 * or directly from a JSON object. Numeric fields are read leniently and fall back to 0. Every text
 * and boolean field must be present, or building the whole row fails. The two dates stay as the
 * raw strings from the JSON and are never parsed here. The class is Serializable and holds only
 * strings and primitives, so a filled instance can be written and read back with standard Java
 * serialization.
 */
package com.i7391.i7391App.model.goodsmsg;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGoodsLeaveMessageListItem implements Serializable {
    private int iID;
    private String vcGoodsNo ;
    private String ncGoodsName;
    private String cGoodsCates ;
    private int iAskUserID;
    private int iReplyUserID ;
    private int iLastUserID;
    private String dCreateTime ;
    private String dLastUpdateTime ;
    private int iNoReadNums;
    private String ncNotes;
    private boolean bIsShield;
    private int tiDeliverType;
    private int iCardCatesId ;
    private int iCardPointsId ;
    private String ncCardCatesName;
    private String ncCardPointsName ;
    private int iGameId ;
    private int iServerId ;
    private String ncGameName;
    private String ncServerName ;
    private int iRemainNums;
    private boolean bIsNotAnswer;
    private boolean bIsHidden;

    /**
     * Leaves every int at 0, every boolean false and every String null, so the text getters return
     * null until their setters run.
     */
    public MyGoodsLeaveMessageListItem() {
    }

    public String getNcCardCatesName() {
        return ncCardCatesName;
    }

    public String getNcCardPointsName() {
        return ncCardPointsName;
    }

    public String getNcGameName() {
        return ncGameName;
    }

    public String getNcGoodsName() {
        return ncGoodsName;
    }

    public String getNcNotes() {
        return ncNotes;
    }

    public String getNcServerName() {
        return ncServerName;
    }

    public int getTiDeliverType() {
        return tiDeliverType;
    }


    public String getVcGoodsNo() {
        return vcGoodsNo;
    }

    public String getcGoodsCates() {
        return cGoodsCates;
    }

    public String getdCreateTime() {
        return dCreateTime;
    }

    public String getdLastUpdateTime() {
        return dLastUpdateTime;
    }

    public int getiAskUserID() {
        return iAskUserID;
    }

    public int getiCardCatesId() {
        return iCardCatesId;
    }

    public int getiCardPointsId() {
        return iCardPointsId;
    }

    public int getiGameId() {
        return iGameId;
    }

    public int getiID() {
        return iID;
    }

    public int getiLastUserID() {
        return iLastUserID;
    }

    public int getiNoReadNums() {
        return iNoReadNums;
    }

    public int getiRemainNums() {
        return iRemainNums;
    }

    public int getiReplyUserID() {
        return iReplyUserID;
    }

    public int getiServerId() {
        return iServerId;
    }

    public boolean isbIsHidden() {
        return bIsHidden;
    }

    public boolean isbIsNotAnswer() {
        return bIsNotAnswer;
    }

    public boolean isbIsShield() {
        return bIsShield;
    }

    public void setNcCardCatesName(String ncCardCatesName) {
        this.ncCardCatesName = ncCardCatesName;
    }

    public void setNcCardPointsName(String ncCardPointsName) {
        this.ncCardPointsName = ncCardPointsName;
    }

    public void setNcGameName(String ncGameName) {
        this.ncGameName = ncGameName;
    }

    public void setNcGoodsName(String ncGoodsName) {
        this.ncGoodsName = ncGoodsName;
    }

    public void setNcNotes(String ncNotes) {
        this.ncNotes = ncNotes;
    }

    public void setNcServerName(String ncServerName) {
        this.ncServerName = ncServerName;
    }

    public void setTiDeliverType(int tiDeliverType) {
        this.tiDeliverType = tiDeliverType;
    }


    public void setVcGoodsNo(String vcGoodsNo) {
        this.vcGoodsNo = vcGoodsNo;
    }

    public void setbIsHidden(boolean bIsHidden) {
        this.bIsHidden = bIsHidden;
    }

    public void setbIsNotAnswer(boolean bIsNotAnswer) {
        this.bIsNotAnswer = bIsNotAnswer;
    }

    public void setbIsShield(boolean bIsShield) {
        this.bIsShield = bIsShield;
    }

    public void setcGoodsCates(String cGoodsCates) {
        this.cGoodsCates = cGoodsCates;
    }

    public void setdCreateTime(String dCreateTime) {
        this.dCreateTime = dCreateTime;
    }

    public void setdLastUpdateTime(String dLastUpdateTime) {
        this.dLastUpdateTime = dLastUpdateTime;
    }

    public void setiAskUserID(int iAskUserID) {
        this.iAskUserID = iAskUserID;
    }

    public void setiCardCatesId(int iCardCatesId) {
        this.iCardCatesId = iCardCatesId;
    }

    public void setiCardPointsId(int iCardPointsId) {
        this.iCardPointsId = iCardPointsId;
    }

    public void setiGameId(int iGameId) {
        this.iGameId = iGameId;
    }

    public void setiID(int iID) {
        this.iID = iID;
    }

    public void setiLastUserID(int iLastUserID) {
        this.iLastUserID = iLastUserID;
    }

    public void setiNoReadNums(int iNoReadNums) {
        this.iNoReadNums = iNoReadNums;
    }

    public void setiRemainNums(int iRemainNums) {
        this.iRemainNums = iRemainNums;
    }

    public void setiReplyUserID(int iReplyUserID) {
        this.iReplyUserID = iReplyUserID;
    }

    public void setiServerId(int iServerId) {
        this.iServerId = iServerId;
    }

    /**
     * Copies each argument straight into its field with no checks. Arguments follow field
     * declaration order, so swapping two adjacent ints or two adjacent strings still compiles and
     * silently stores the wrong values.
     */
    public MyGoodsLeaveMessageListItem(int iID, String vcGoodsNo, String ncGoodsName, String cGoodsCates, int iAskUserID, int iReplyUserID, int iLastUserID, String dCreateTime, String dLastUpdateTime, int iNoReadNums, String ncNotes, boolean bIsShield, int tiDeliverType, int iCardCatesId, int iCardPointsId, String ncCardCatesName, String ncCardPointsName, int iGameId, int iServerId, String ncGameName, String ncServerName, int iRemainNums, boolean bIsNotAnswer, boolean bIsHidden) {
        this.iID = iID;
        this.vcGoodsNo = vcGoodsNo;
        this.ncGoodsName = ncGoodsName;
        this.cGoodsCates = cGoodsCates;
        this.iAskUserID = iAskUserID;
        this.iReplyUserID = iReplyUserID;
        this.iLastUserID = iLastUserID;
        this.dCreateTime = dCreateTime;
        this.dLastUpdateTime = dLastUpdateTime;
        this.iNoReadNums = iNoReadNums;
        this.ncNotes = ncNotes;
        this.bIsShield = bIsShield;
        this.tiDeliverType = tiDeliverType;
        this.iCardCatesId = iCardCatesId;
        this.iCardPointsId = iCardPointsId;
        this.ncCardCatesName = ncCardCatesName;
        this.ncCardPointsName = ncCardPointsName;
        this.iGameId = iGameId;
        this.iServerId = iServerId;
        this.ncGameName = ncGameName;
        this.ncServerName = ncServerName;
        this.iRemainNums = iRemainNums;
        this.bIsNotAnswer = bIsNotAnswer;
        this.bIsHidden = bIsHidden;
    }

    /**
     * Reads all 24 keys by exact, case-sensitive name. On the first required key that is absent,
     * the JSONException propagates out of the constructor and no object is produced.
     */
    public MyGoodsLeaveMessageListItem(JSONObject json) throws JSONException {
        // optInt yields 0 when the key is missing or its value cannot be read as a number, so an
        // absent id looks the same as an id of 0. For example, {"iID":"17"} gives 17, while
        // {"iID":"x"} or no iID at all gives 0.
        this.iID = json.optInt("iID");
        // getString has no default, so a missing key throws JSONException. This holds for all ten
        // string fields, so the JSON must contain each of them, even when a value is empty.
        this.vcGoodsNo = json.getString("vcGoodsNo");
        this.ncGoodsName = json.getString("ncGoodsName");
        this.cGoodsCates = json.getString("cGoodsCates");
        this.iAskUserID = json.optInt("iAskUserID");
        this.iReplyUserID = json.optInt("iReplyUserID");
        this.iLastUserID = json.optInt("iLastUserID");
        // Both timestamps are kept as received text; any ordering or date arithmetic has to parse
        // them first.
        this.dCreateTime = json.getString("dCreateTime");
        this.dLastUpdateTime = json.getString("dLastUpdateTime");
        this.iNoReadNums = json.optInt("iNoReadNums");
        this.ncNotes = json.getString("ncNotes");
        // getBoolean also throws when the key is missing or the value is neither a boolean nor the
        // text true or false. The same applies to bIsNotAnswer and bIsHidden below.
        this.bIsShield = json.getBoolean("bIsShield");
        this.tiDeliverType = json.optInt("tiDeliverType");
        this.iCardCatesId = json.optInt("iCardCatesId");
        this.iCardPointsId = json.optInt("iCardPointsId");
        this.ncCardCatesName = json.getString("ncCardCatesName");
        this.ncCardPointsName = json.getString("ncCardPointsName");
        this.iGameId = json.optInt("iGameId");
        this.iServerId = json.optInt("iServerId");
        this.ncGameName =json.getString("ncGameName");
        this.ncServerName =json.getString("ncServerName");
        this.iRemainNums = json.optInt("iRemainNums");
        this.bIsNotAnswer = json.getBoolean("bIsNotAnswer");
        this.bIsHidden = json.getBoolean("bIsHidden");
    }
}
