/*
 * Describes one bonus-point ledger entry: creation and expiry times as strings, an order number, a
 * type name, the points changed and a numeric type, either parsed from JSON or set directly.
 * getImgResource maps the numeric type to a drawable for display. equals and hashCode compare all
 * six fields, so entries can be matched or deduplicated in collections.
 */
package com.i7391.i7391App.model.bonusmodel;

import com.i7391.i7391App.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 五元购币（积分）列表详细
 */
public class BonusDetail {

    private String dCreateTime;
    private String dOverdue;
    private String vcOrderNo;
    private String ncBonusTypeName;
    private int iOperBonus;
    private int iBonusType;//积分类型

    /**
     * Leaves every field at its default, and an iBonusType of 0 maps to no icon.
     */
    public BonusDetail() {
    }

    public BonusDetail(String dCreateTime, String dOverdue, String vcOrderNo, String ncBonusTypeName, int iOperBonus, int iBonusType) {
        this.dCreateTime = dCreateTime;
        this.dOverdue = dOverdue;
        this.vcOrderNo = vcOrderNo;
        this.ncBonusTypeName = ncBonusTypeName;
        this.iOperBonus = iOperBonus;
        this.iBonusType = iBonusType;
    }

    /**
     * The four text fields use getString and throw JSONException when their key is missing.
     * iOperBonus and iBonusType fall back to 0 through optInt.
     */
    public BonusDetail(JSONObject jo) throws JSONException {
        dCreateTime = jo.getString("dCreateTime");
        dOverdue = jo.getString("dOverdue");
        vcOrderNo = jo.getString("vcOrderNo");
        ncBonusTypeName = jo.getString("ncBonusTypeName");
        iOperBonus = jo.optInt("iOperBonus");
        iBonusType = jo.optInt("iBonusType");
    }

    public String getNcBonusTypeName() {
        return ncBonusTypeName;
    }

    public void setNcBonusTypeName(String ncBonusTypeName) {
        this.ncBonusTypeName = ncBonusTypeName;
    }

    public String getVcOrderNo() {
        return vcOrderNo;
    }

    public void setVcOrderNo(String vcOrderNo) {
        this.vcOrderNo = vcOrderNo;
    }

    public String getdCreateTime() {
        return dCreateTime;
    }

    public void setdCreateTime(String dCreateTime) {
        this.dCreateTime = dCreateTime;
    }

    public String getdOverdue() {
        return dOverdue;
    }

    public void setdOverdue(String dOverdue) {
        this.dOverdue = dOverdue;
    }

    public int getiBonusType() {
        return iBonusType;
    }

    // Icon for the bonus type, 0 when the type has none
    public int getImgResource() {
        // Any type not matched by a case keeps this value, for example 202 or the 0 left by a
        // missing JSON key.
        int rid = 0;
        switch (iBonusType) {
            case 101:
                rid = R.mipmap.icon_bonusdetail_lad;
                break;
            case 102:
                rid = R.mipmap.icon_bonusdetail_launch;
                break;
            case 103:
                rid = R.mipmap.ic_bonus_invite;
                break;
            case 201:
                rid = R.mipmap.icon_bonusdetail_su;
                break;
            case 203:
                rid = R.mipmap.icon_bonusdetail_pay;
                break;
        }
        return rid;
    }

    public void setiBonusType(int iBonusType) {
        this.iBonusType = iBonusType;
    }

    public int getiOperBonus() {
        return iOperBonus;
    }

    public void setiOperBonus(int iOperBonus) {
        this.iOperBonus = iOperBonus;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Uses an exact class comparison rather than instanceof, so a subclass instance never
        // equals a BonusDetail and equals stays symmetric.
        if (obj == null || BonusDetail.class != obj.getClass()) return false;

        BonusDetail that = (BonusDetail) obj;

        if (iOperBonus != that.iOperBonus) return false;
        if (iBonusType != that.iBonusType) return false;
        // Each string field is compared null-safely: two nulls count as equal, while a null and a
        // non-null do not.
        if (dCreateTime != null ? !dCreateTime.equals(that.dCreateTime) : that.dCreateTime != null) return false;
        if (dOverdue != null ? !dOverdue.equals(that.dOverdue) : that.dOverdue != null) return false;
        if (vcOrderNo != null ? !vcOrderNo.equals(that.vcOrderNo) : that.vcOrderNo != null) return false;
        return ncBonusTypeName != null ? ncBonusTypeName.equals(that.ncBonusTypeName) : that.ncBonusTypeName == null;

    }

    @Override
    public int hashCode() {
        // Combines the same six fields that equals checks in a chain with a multiplier of 31, so
        // equal objects always get equal hashes. Null strings contribute 0, and int overflow
        // simply wraps around.
        int result = dCreateTime != null ? dCreateTime.hashCode() : 0;
        result = 31 * result + (dOverdue != null ? dOverdue.hashCode() : 0);
        result = 31 * result + (vcOrderNo != null ? vcOrderNo.hashCode() : 0);
        result = 31 * result + (ncBonusTypeName != null ? ncBonusTypeName.hashCode() : 0);
        result = 31 * result + iOperBonus;
        result = 31 * result + iBonusType;
        return result;
    }
}
