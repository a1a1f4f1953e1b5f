/*
 * Stores one message in a goods message thread, read from a JSON object or set field by field.
 * Unlike GoodsDetailAnswerItem, getiUserID here returns the raw int, and the masked form comes
 * only from hideMiddleUserId.
 */
package com.i7391.i7391App.model.goodsmsg;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsLeaveMessageDetailItem {
    private boolean bisShield;
    /**
     * Free text from the JSON "buyerorseller" key, kept separately from the bIsBuyer flag; nothing
     * here derives one from the other.
     */
    private String buyerorseller;
    private int iBasicId;
    private int iUserID;
    private int iFixedAskId;
    private String ncNotes;
    private boolean bIsBuyer;
    private boolean bIsRead;
    private boolean bIsHidden;
    private String dCreateTime;

    /**
     * Leaves strings null, ids 0 and flags false; hideMiddleUserId then returns "0".
     */
    public GoodsLeaveMessageDetailItem() {
    }

    public String getBuyerorseller() {
        return buyerorseller;
    }

    public String getNcNotes() {
        return ncNotes;
    }

    public String getdCreateTime() {
        return dCreateTime;
    }

    public int getiBasicId() {
        return iBasicId;
    }

    public int getiFixedAskId() {
        return iFixedAskId;
    }

    public int getiUserID() {
        return iUserID;
    }

    /**
     * Keeps the first and last characters of the decimal ID and stars the rest, so 4021 gives
     * "4**1"; IDs of one or two characters, such as 0 from a missing key, come back unchanged.
     */
    public String hideMiddleUserId()
    {
        String mask="";
        String str=iUserID+"";
        if(str==null||"".equals(str))
        {
            return "**";
        }
        if(str.length()<=2)
        {
            return str;
        }
        String head=String.valueOf(str.charAt(0));
        String endt=String.valueOf(str.charAt(str.length()-1));
        // Runs length minus 2 times, adding one star for each hidden middle character.
        for(int i=0;i<str.length()-2;i++)
        {
            mask=mask+"*";
        }
        mask=head+mask+endt;
        return mask;
    }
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

    public void setBisShield(boolean bisShield) {
        this.bisShield = bisShield;
    }

    public void setBuyerorseller(String buyerorseller) {
        this.buyerorseller = buyerorseller;
    }

    public void setNcNotes(String ncNotes) {
        this.ncNotes = ncNotes;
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

    public void setiFixedAskId(int iFixedAskId) {
        this.iFixedAskId = iFixedAskId;
    }

    public void setiUserID(int iUserID) {
        this.iUserID = iUserID;
    }

    /**
     * Assigns the arguments in declaration order without checks; this model has no vcGoodsNo or
     * iID field, unlike the reply model.
     */
    public GoodsLeaveMessageDetailItem(boolean bisShield, String buyerorseller, int iBasicId, int iUserID, int iFixedAskId, String ncNotes, boolean bIsBuyer, boolean bIsRead, boolean bIsHidden, String dCreateTime) {
        this.bisShield = bisShield;
        this.buyerorseller = buyerorseller;
        this.iBasicId = iBasicId;
        this.iUserID = iUserID;
        this.iFixedAskId = iFixedAskId;
        this.ncNotes = ncNotes;
        this.bIsBuyer = bIsBuyer;
        this.bIsRead = bIsRead;
        this.bIsHidden = bIsHidden;
        this.dCreateTime = dCreateTime;
    }

    /**
     * getBoolean and getString throw JSONException on a missing or mistyped key, rejecting the
     * whole message, while iBasicId, iUserID and iFixedAskId default to 0 through optInt.
     */
    public GoodsLeaveMessageDetailItem(JSONObject jsonObject) throws JSONException {
        bisShield = jsonObject.getBoolean("bisShield");
        buyerorseller = jsonObject.getString("buyerorseller");
        iBasicId = jsonObject.optInt("iBasicId");
        iUserID = jsonObject.optInt("iUserID");
        iFixedAskId = jsonObject.optInt("iFixedAskId");
        ncNotes = jsonObject.getString("ncNotes");
        bIsBuyer = jsonObject.getBoolean("bIsBuyer");
        bIsRead = jsonObject.getBoolean("bIsRead");
        bIsHidden = jsonObject.getBoolean("bIsHidden");
        dCreateTime = jsonObject.getString("dCreateTime");
    }
}
