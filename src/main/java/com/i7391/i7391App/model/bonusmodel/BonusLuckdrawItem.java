/*
 * Describes one entry in a lucky-draw prize pool, made up of a pool ID, a prize ID, a prize name
 * and a picture URL. It is built directly or parsed from JSON.
 */
package com.i7391.i7391App.model.bonusmodel;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 幸运抽奖
*
* 奖品池中项组成
* */
public class BonusLuckdrawItem {
    private int iPoolID;
    private String ncPrizeName;
    /**
     * The field is spelled with a lowercase d and is read from the JSON key "iPrizeId". This
     * differs from the "iPrizeID" key that the history and list items read.
     */
    private int iPrizeId;
    private String vcPicURL;

    public BonusLuckdrawItem() {
    }

    public String getNcPrizeName() {
        return ncPrizeName;
    }

    public String getVcPicURL() {
        return vcPicURL;
    }

    public int getiPoolID() {
        return iPoolID;
    }

    public int getiPrizeId() {
        return iPrizeId;
    }

    public void setNcPrizeName(String ncPrizeName) {
        this.ncPrizeName = ncPrizeName;
    }

    public void setVcPicURL(String vcPicURL) {
        this.vcPicURL = vcPicURL;
    }

    public void setiPoolID(int iPoolID) {
        this.iPoolID = iPoolID;
    }

    public void setiPrizeId(int iPrizeId) {
        this.iPrizeId = iPrizeId;
    }

    public BonusLuckdrawItem(int iPoolID, String ncPrizeName, int iPrizeId, String vcPicURL) {
        this.iPoolID = iPoolID;
        this.ncPrizeName = ncPrizeName;
        this.iPrizeId = iPrizeId;
        this.vcPicURL = vcPicURL;
    }

    /**
     * getString throws JSONException when the name or URL key is missing. The two ID fields
     * default to 0 through optInt instead.
     */
    public BonusLuckdrawItem(JSONObject jo) throws JSONException {

        iPoolID = jo.optInt("iPoolID");
        ncPrizeName = jo.getString("ncPrizeName");
        iPrizeId = jo.optInt("iPrizeId");
        vcPicURL = jo.getString("vcPicURL");

    }


}
