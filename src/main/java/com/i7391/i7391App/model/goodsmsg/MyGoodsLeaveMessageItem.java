/*
 * Stores one message entry: the same reply fields as GoodsDetailAnswerItem plus the asking and
 * replying user IDs and the goods name, filled from JSON or field by field. No masking is done
 * here, and every getter returns the stored value as is.
 */
package com.i7391.i7391App.model.goodsmsg;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 我的留言*/
public class MyGoodsLeaveMessageItem {
    private boolean bisShield;
    private String vcGoodsNo;
    private int iID;
    private int iBasicId;
    private int iUserID;
    private String ncNotes;
    private boolean bIsBuyer;
    private boolean bIsRead;
    private boolean bIsHidden;
    private String dCreateTime;
    /**
     * These three capitalised fields map to JSON keys spelled the same way, "AskUserId",
     * "ReplyUserId" and "GoodsName", unlike the lower-case-prefixed keys above.
     */
    private int AskUserId;
    private int ReplyUserId;
    private String GoodsName;

    /**
     * Leaves GoodsName and the other strings null, ids 0 and flags false until they are set.
     */
    public MyGoodsLeaveMessageItem() {
    }

    public int getAskUserId() {
        return AskUserId;
    }

    public String getGoodsName() {
        return GoodsName;
    }

    public String getNcNotes() {
        return ncNotes;
    }

    public int getReplyUserId() {
        return ReplyUserId;
    }

    public String getVcGoodsNo() {
        return vcGoodsNo;
    }

    public String getdCreateTime() {
        return dCreateTime;
    }

    public int getiBasicId() {
        return iBasicId;
    }

    public int getiID() {
        return iID;
    }

    public int getiUserID() {
        return iUserID;
    }

    /**
     * Named after the lower-case field bisShield, while the other flags use the isb prefix.
     */
    public boolean isBisShield() {
        return bisShield;
    }

    public boolean isbIsBuyer() {
        return bIsBuyer;
    }

    public boolean isbIsHidden() {
        return bIsHidden;
    }

    public boolean isbIsRead() {
        return bIsRead;
    }

    public void setAskUserId(int askUserId) {
        AskUserId = askUserId;
    }

    public void setBisShield(boolean bisShield) {
        this.bisShield = bisShield;
    }

    public void setGoodsName(String goodsName) {
        GoodsName = goodsName;
    }

    public void setNcNotes(String ncNotes) {
        this.ncNotes = ncNotes;
    }

    public void setReplyUserId(int replyUserId) {
        ReplyUserId = replyUserId;
    }

    public void setVcGoodsNo(String vcGoodsNo) {
        this.vcGoodsNo = vcGoodsNo;
    }

    public void setbIsBuyer(boolean bIsBuyer) {
        this.bIsBuyer = bIsBuyer;
    }

    public void setbIsHidden(boolean bIsHidden) {
        this.bIsHidden = bIsHidden;
    }

    public void setbIsRead(boolean bIsRead) {
        this.bIsRead = bIsRead;
    }

    public void setdCreateTime(String dCreateTime) {
        this.dCreateTime = dCreateTime;
    }

    public void setiBasicId(int iBasicId) {
        this.iBasicId = iBasicId;
    }

    public void setiID(int iID) {
        this.iID = iID;
    }

    public void setiUserID(int iUserID) {
        this.iUserID = iUserID;
    }

    /**
     * Takes the ten shared fields first and the three extra ones last, all assigned without
     * checks.
     */
    public MyGoodsLeaveMessageItem(boolean bisShield, String vcGoodsNo, int iID, int iBasicId, int iUserID, String ncNotes, boolean bIsBuyer, boolean bIsRead, boolean bIsHidden, String dCreateTime, int askUserId, int replyUserId, String goodsName) {
        this.bisShield = bisShield;
        this.vcGoodsNo = vcGoodsNo;
        this.iID = iID;
        this.iBasicId = iBasicId;
        this.iUserID = iUserID;
        this.ncNotes = ncNotes;
        this.bIsBuyer = bIsBuyer;
        this.bIsRead = bIsRead;
        this.bIsHidden = bIsHidden;
        this.dCreateTime = dCreateTime;
        AskUserId = askUserId;
        ReplyUserId = replyUserId;
        GoodsName = goodsName;
    }

    /**
     * Any missing boolean or string key, including "GoodsName", throws JSONException and no item
     * is built; the five int keys fall back to 0.
     */
    public MyGoodsLeaveMessageItem(JSONObject jsonObject) throws JSONException {
        bisShield = jsonObject.getBoolean("bisShield");
        vcGoodsNo = jsonObject.getString("vcGoodsNo");
        iID = jsonObject.optInt("iID");
        iBasicId = jsonObject.optInt("iBasicId");
        iUserID = jsonObject.optInt("iUserID");
        ncNotes = jsonObject.getString("ncNotes");
        bIsBuyer = jsonObject.getBoolean("bIsBuyer");
        bIsRead = jsonObject.getBoolean("bIsRead");
        bIsHidden = jsonObject.getBoolean("bIsHidden");
        dCreateTime = jsonObject.getString("dCreateTime");
        // A missing AskUserId or ReplyUserId reads as 0, which cannot be told apart from an
        // explicit 0 in the JSON.
        AskUserId = jsonObject.optInt("AskUserId");
        ReplyUserId = jsonObject.optInt("ReplyUserId");
        GoodsName = jsonObject.getString("GoodsName");
    }
}
