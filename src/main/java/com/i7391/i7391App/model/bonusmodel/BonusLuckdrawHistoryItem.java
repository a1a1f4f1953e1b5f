/*
 * Holds one lucky-draw prize record: a user ID, a prize ID and name, a prize category and a
 * picture URL. It is built from explicit values, from setters, or from a JSON object with matching
 * keys.
 */
package com.i7391.i7391App.model.bonusmodel;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 幸运抽奖
*
* 符合奖品池规则的组成项
* */
public class BonusLuckdrawHistoryItem {
    /**
     * Stores the user ID as a String read with getString, whereas BonusLuckdrawListItem stores its
     * user ID as an int.
     */
    private String iUserID;
    private int iPrizeID;
    private String ncPrizeName;
    private int tiPrizeCates;
    private String vcPicURL;

    public BonusLuckdrawHistoryItem(String iUserID, int iPrizeID, String ncPrizeName, int tiPrizeCates, String vcPicURL) {
        this.iUserID = iUserID;
        this.iPrizeID = iPrizeID;
        this.ncPrizeName = ncPrizeName;
        this.tiPrizeCates = tiPrizeCates;
        this.vcPicURL = vcPicURL;
    }

    public BonusLuckdrawHistoryItem() {
    }

    public String getNcPrizeName() {
        return ncPrizeName;
    }

    public int getTiPrizeCates() {
        return tiPrizeCates;
    }

    public String getVcPicURL() {
        return vcPicURL;
    }

    public int getiPrizeID() {
        return iPrizeID;
    }

    public String getiUserID() {
        return iUserID;
    }

    public void setNcPrizeName(String ncPrizeName) {
        this.ncPrizeName = ncPrizeName;
    }

    public void setTiPrizeCates(int tiPrizeCates) {
        this.tiPrizeCates = tiPrizeCates;
    }

    public void setVcPicURL(String vcPicURL) {
        this.vcPicURL = vcPicURL;
    }

    public void setiPrizeID(int iPrizeID) {
        this.iPrizeID = iPrizeID;
    }

    public void setiUserID(String iUserID) {
        this.iUserID = iUserID;
    }

    /**
     * The three string fields require their keys and throw JSONException if a key is absent.
     * iPrizeID and tiPrizeCates default to 0 through optInt, so a value of 0 cannot be told apart
     * from a missing key.
     */
    public BonusLuckdrawHistoryItem(JSONObject jo) throws JSONException {
        iUserID = jo.getString("iUserID");
        iPrizeID = jo.optInt("iPrizeID");
        ncPrizeName = jo.getString("ncPrizeName");
        tiPrizeCates = jo.optInt("tiPrizeCates");
        vcPicURL = jo.getString("vcPicURL");
    }
}
