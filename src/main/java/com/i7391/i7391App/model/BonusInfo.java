/*
 * Bonus details for a goods number: an integer amount, an overdue string, and a flag that marks
 * whether the info is usable.
 */
package com.i7391.i7391App.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BonusInfo {
    private String vcGoodsNo;
    private boolean isBonusInfoOK;
    private int iBonus;
    private String bonusOverdue;

    public BonusInfo(String vcGoodsNo, boolean isBonusInfoOK, int iBonus, String bonusOverdue) {
        this.vcGoodsNo = vcGoodsNo;
        this.isBonusInfoOK = isBonusInfoOK;
        this.iBonus = iBonus;
        this.bonusOverdue = bonusOverdue;
    }

    public String getBonusOverdue() {
        return bonusOverdue;
    }

    public String getVcGoodsNo() {
        return vcGoodsNo;
    }

    public int getiBonus() {
        return iBonus;
    }

    public boolean isBonusInfoOK() {
        return isBonusInfoOK;
    }

    public void setBonusInfoOK(boolean bonusInfoOK) {
        isBonusInfoOK = bonusInfoOK;
    }

    public void setBonusOverdue(String bonusOverdue) {
        this.bonusOverdue = bonusOverdue;
    }

    public void setVcGoodsNo(String vcGoodsNo) {
        this.vcGoodsNo = vcGoodsNo;
    }

    public void setiBonus(int iBonus) {
        this.iBonus = iBonus;
    }

    /**
     * Parsing sets isBonusInfoOK to true unconditionally, so any instance built from JSON counts
     * as valid; iBonus falls back to 0 through optInt, while a missing vcGoodsNo or bonusOverdue
     * throws JSONException.
     */
    public BonusInfo(JSONObject jsonObject) throws JSONException {
        this.vcGoodsNo = jsonObject.getString("vcGoodsNo");
        this.isBonusInfoOK = true;
        this.iBonus = jsonObject.optInt("iBonus");
        this.bonusOverdue = jsonObject.getString("bonusOverdue");
    }

    /**
     * The empty constructor leaves isBonusInfoOK false and iBonus 0, which is how it differs from
     * a parsed instance.
     */
    public BonusInfo() {
    }
}
