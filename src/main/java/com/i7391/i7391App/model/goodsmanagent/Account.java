/*
 * Holds one game account listed for sale, tied to a goods number, with role name, profession,
 * rank, gender and four yes/no flags. It can be filled through setters, the all-fields constructor
 * or one JSON object. equals and hashCode cover the same ten fields, so instances behave
 * consistently in hash-based collections and list comparisons.
 */
package com.i7391.i7391App.model.goodsmanagent;

import android.os.Build;
import android.support.annotation.RequiresApi;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {

    private String vcGoodsNo;
    private String vcAccountName;
    private String ncRoleName;
    private String ncProfession;
    private int siRank;
    private int tiGender;
    private boolean bIsReally;
    private boolean bIsResetPwd;
    private boolean bIsBindSafeCard;
    private boolean bIsHavingAffidavit;

    public Account() {
    }

    /**
     * Both overrides use java.util.Objects, which Android provides only from API 19, hence the
     * KitKat annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean equals(Object obj) {
        if(this == obj){
            return true;
        }
        // This requires the exact same runtime class rather than using instanceof, so a subclass
        // instance never equals an Account and the comparison stays symmetric.
        if(obj == null || Account.class != obj.getClass()){
            return false;
        }
        Account target = (Account)obj;
        // The six primitive fields are compared first as a cheap early exit. The four strings
        // follow through Objects.equals, which treats two nulls as equal and a null against a
        // non-null as unequal.
        if(siRank != target.siRank || tiGender != target.tiGender
                || bIsReally != target.bIsReally || bIsResetPwd != target.bIsResetPwd
                || bIsBindSafeCard != target.bIsBindSafeCard || bIsHavingAffidavit != target.bIsHavingAffidavit){
            return false;
        }
        else if(!Objects.equals(vcGoodsNo,target.vcGoodsNo)){
            return false;
        }
        else if(!Objects.equals(vcAccountName,target.vcAccountName)){
            return false;
        }
        else if(!Objects.equals(ncRoleName,target.ncRoleName)){
            return false;
        }
        else if(!Objects.equals(ncProfession,target.ncProfession)){
            return false;
        }
        else {
            return true;
        }
    }

    public String getNcProfession() {
        return ncProfession;
    }

    public String getNcRoleName() {
        return ncRoleName;
    }

    public int getSiRank() {
        return siRank;
    }

    public int getTiGender() {
        return tiGender;
    }

    public String getVcAccountName() {
        return vcAccountName;
    }

    public String getVcGoodsNo() {
        return vcGoodsNo;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, so equal accounts always get the same
        // hash. A null string adds a fixed value instead of throwing.
        return Objects.hash(vcGoodsNo,vcAccountName,ncRoleName,ncProfession,siRank,tiGender,bIsReally,bIsResetPwd,
                bIsBindSafeCard,bIsHavingAffidavit);
    }

    public boolean isbIsBindSafeCard() {
        return bIsBindSafeCard;
    }

    public boolean isbIsHavingAffidavit() {
        return bIsHavingAffidavit;
    }

    public boolean isbIsReally() {
        return bIsReally;
    }

    public boolean isbIsResetPwd() {
        return bIsResetPwd;
    }

    public void setNcProfession(String ncProfession) {
        this.ncProfession = ncProfession;
    }

    public void setNcRoleName(String ncRoleName) {
        this.ncRoleName = ncRoleName;
    }

    public void setSiRank(int siRank) {
        this.siRank = siRank;
    }

    public void setTiGender(int tiGender) {
        this.tiGender = tiGender;
    }

    public void setVcAccountName(String vcAccountName) {
        this.vcAccountName = vcAccountName;
    }

    public void setVcGoodsNo(String vcGoodsNo) {
        this.vcGoodsNo = vcGoodsNo;
    }

    public void setbIsBindSafeCard(boolean bIsBindSafeCard) {
        this.bIsBindSafeCard = bIsBindSafeCard;
    }

    public void setbIsHavingAffidavit(boolean bIsHavingAffidavit) {
        this.bIsHavingAffidavit = bIsHavingAffidavit;
    }

    public void setbIsReally(boolean bIsReally) {
        this.bIsReally = bIsReally;
    }

    public void setbIsResetPwd(boolean bIsResetPwd) {
        this.bIsResetPwd = bIsResetPwd;
    }

    public Account(String vcGoodsNo, String vcAccountName, String ncRoleName, String ncProfession, int siRank,
                   int tiGender, boolean bIsReally, boolean bIsResetPwd, boolean bIsBindSafeCard, boolean bIsHavingAffidavit) {
        this.vcGoodsNo = vcGoodsNo;
        this.vcAccountName = vcAccountName;
        this.ncRoleName = ncRoleName;
        this.ncProfession = ncProfession;
        this.siRank = siRank;
        this.tiGender = tiGender;
        this.bIsReally = bIsReally;
        this.bIsResetPwd = bIsResetPwd;
        this.bIsBindSafeCard = bIsBindSafeCard;
        this.bIsHavingAffidavit = bIsHavingAffidavit;
    }

    /**
     * The four strings and four flags are required keys and throw JSONException when missing.
     * siRank and tiGender fall back to 0 when missing or not numeric, so a rank of 0 cannot be
     * told apart from an absent rank.
     */
    public Account(JSONObject jsonObject) throws JSONException {
        this.vcGoodsNo = jsonObject.getString("vcGoodsNo");
        this.vcAccountName = jsonObject.getString("vcAccountName");
        this.ncRoleName = jsonObject.getString("ncRoleName");
        this.ncProfession = jsonObject.getString("ncProfession");
        this.siRank = jsonObject.optInt("siRank");
        this.tiGender = jsonObject.optInt("tiGender");
        this.bIsReally = jsonObject.getBoolean("bIsReally");
        this.bIsResetPwd = jsonObject.getBoolean("bIsResetPwd");
        this.bIsBindSafeCard = jsonObject.getBoolean("bIsBindSafeCard");
        this.bIsHavingAffidavit = jsonObject.getBoolean("bIsHavingAffidavit");
    }
}
