/*
 * Stores one reply on a goods item, read from a JSON object or set field by field, and offers two
 * ways to show the poster's user ID with its middle digits replaced by asterisks.
 */
package com.i7391.i7391App.model.goodsmsg;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 留言信息*/
public class GoodsDetailAnswerItem {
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

    public GoodsDetailAnswerItem() {
    }

    public String getNcNotes() {
        return ncNotes;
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

    /**
     * Returns masked text rather than the raw number: the first and last characters stay and each
     * one between becomes '*', so 12345 gives "1***5", and 42 gives "42" because the loop runs
     * zero times.
     */
    public String getiUserID() {
        String str=iUserID+"";
        String mask=String.valueOf(str.charAt(0));
        char lastChar=str.charAt(str.length()-1);
        for(int i=0;i<str.length()-2;i++)
        {
            mask=mask+"*";
        }
        mask=mask+String.valueOf(lastChar);
        return mask;
    }

    /**
     * Same masking as getiUserID, but returns IDs of one or two characters unchanged before any
     * masking, so 7 gives "7" and 98765 gives "9***5".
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

    public void setNcNotes(String ncNotes) {
        this.ncNotes = ncNotes;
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
     * Assigns each argument to the field of the same name, in declaration order; no value is
     * checked.
     */
    public GoodsDetailAnswerItem(boolean bisShield, String vcGoodsNo, int iID, int iBasicId, int iUserID, String ncNotes, boolean bIsBuyer, boolean bIsRead, boolean bIsHidden, String dCreateTime) {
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
    }

    /**
     * Requires every boolean and string key, because getBoolean and getString throw JSONException
     * when one is missing, while the three ids fall back to 0 through optInt.
     */
    public GoodsDetailAnswerItem(JSONObject jsonObject) throws JSONException {
        bisShield = jsonObject.getBoolean("bisShield");
        vcGoodsNo = jsonObject.getString("vcGoodsNo");
        iID = jsonObject.optInt("iID");
        iBasicId = jsonObject.optInt("iBasicId");
        // A missing iUserID becomes 0, which hideMiddleUserId then shows as "0".
        iUserID = jsonObject.optInt("iUserID");
        ncNotes = jsonObject.getString("ncNotes");
        bIsBuyer = jsonObject.getBoolean("bIsBuyer");
        bIsRead = jsonObject.getBoolean("bIsRead");
        bIsHidden = jsonObject.getBoolean("bIsHidden");
        dCreateTime = jsonObject.getString("dCreateTime");
    }
}
