/*
 * Holds an account's attribute set as strings: profession, rank, gender and four yes/no flags. It
 * is built from a JSON string or field by field, and is Serializable so it can be passed whole.
 * equals and hashCode cover all seven fields and treat nulls safely, so two instances parsed from
 * the same JSON compare equal. The flags stay as text and are never converted to booleans, so
 * callers compare strings.
 */
package com.i7391.i7391App.model.goodinfodetail;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AcountAttribute字段属性
 */

public class AccountAttribute implements Serializable {

    private String ncProfession;//专业信息（掌柜认证）
    private String siRank;//小党级别
    private String tiGender;//性别
    /**
     * The flag fields are compared as exact strings in equals, so "true" and "True" count as
     * different values.
     */
    private String bIsReally;//是否实名认证 True：已认证  False：未认证
    private String bIsResetPwd;//是否重置密码 True：已重置密码   False:未重置密码
    private String bIsBindSafeCard;//安全卡是否绑定 True:绑定 False:未绑定
    private String bIsHavingAffidavit;//是否存在宣誓书 True:存在 False:不存在

    public AccountAttribute() {
    }


    public String getNcProfession() {
        return ncProfession;
    }

    public String getSiRank() {
        return siRank;
    }

    public String getTiGender() {
        return tiGender;
    }

    public String getbIsBindSafeCard() {
        return bIsBindSafeCard;
    }

    public String getbIsHavingAffidavit() {
        return bIsHavingAffidavit;
    }

    public String getbIsReally() {
        return bIsReally;
    }

    public String getbIsResetPwd() {
        return bIsResetPwd;
    }

    public void setNcProfession(String ncProfession) {
        this.ncProfession = ncProfession;
    }

    public void setSiRank(String siRank) {
        this.siRank = siRank;
    }

    public void setTiGender(String tiGender) {
        this.tiGender = tiGender;
    }

    public void setbIsBindSafeCard(String bIsBindSafeCard) {
        this.bIsBindSafeCard = bIsBindSafeCard;
    }

    public void setbIsHavingAffidavit(String bIsHavingAffidavit) {
        this.bIsHavingAffidavit = bIsHavingAffidavit;
    }

    public void setbIsReally(String bIsReally) {
        this.bIsReally = bIsReally;
    }

    public void setbIsResetPwd(String bIsResetPwd) {
        this.bIsResetPwd = bIsResetPwd;
    }

    /**
     * Prints all seven fields in declaration order, each quoted. A null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "AccountAttribute{" +
                "ncProfession='" + ncProfession + '\'' +
                ", siRank='" + siRank + '\'' +
                ", tiGender='" + tiGender + '\'' +
                ", bIsReally='" + bIsReally + '\'' +
                ", bIsResetPwd='" + bIsResetPwd + '\'' +
                ", bIsBindSafeCard='" + bIsBindSafeCard + '\'' +
                ", bIsHavingAffidavit='" + bIsHavingAffidavit + '\'' +
                '}';
    }

    public AccountAttribute(String ncProfession, String siRank, String tiGender, String bIsReally, String bIsResetPwd, String bIsBindSafeCard, String bIsHavingAffidavit) {
        this.ncProfession = ncProfession;
        this.siRank = siRank;
        this.tiGender = tiGender;
        this.bIsReally = bIsReally;
        this.bIsResetPwd = bIsResetPwd;
        this.bIsBindSafeCard = bIsBindSafeCard;
        this.bIsHavingAffidavit = bIsHavingAffidavit;
    }

    /**
     * Parses the whole JSON text itself. It throws JSONException if the text is not a JSON object
     * or if any of the seven keys is missing, so a partial payload produces no object rather than
     * one with null fields.
     */
    public AccountAttribute(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        this.ncProfession = jsonObject.getString("ncProfession");
        this.siRank = jsonObject.getString("siRank");
        this.tiGender = jsonObject.getString("tiGender");
        this.bIsReally = jsonObject.getString("bIsReally");
        this.bIsResetPwd = jsonObject.getString("bIsResetPwd");
        this.bIsBindSafeCard = jsonObject.getString("bIsBindSafeCard");
        this.bIsHavingAffidavit = jsonObject.getString("bIsHavingAffidavit");
    }

    /**
     * Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
     * AccountAttribute. Fields are checked in declaration order, and the method returns false at
     * the first mismatch.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(obj == null || AccountAttribute.class != obj.getClass())
            return false;
        AccountAttribute accountAttribute = (AccountAttribute) obj;
        // The null-safe pattern repeated for each field: a non-null field must equal the other's,
        // and a null field matches only another null.
        if(this.ncProfession != null ? !this.ncProfession.equals(accountAttribute.ncProfession) : accountAttribute.ncProfession != null)
            return false;
        if(this.siRank != null ? !this.siRank.equals(accountAttribute.siRank) : accountAttribute.siRank != null)
            return false;
        if(this.tiGender != null ? !this.tiGender.equals(accountAttribute.tiGender) : accountAttribute.tiGender != null)
            return false;
        if(this.bIsReally != null ? !this.bIsReally.equals(accountAttribute.bIsReally) : accountAttribute.bIsReally != null)
            return false;
        if(this.bIsResetPwd != null ? !this.bIsResetPwd.equals(accountAttribute.bIsResetPwd) : accountAttribute.bIsResetPwd != null)
            return false;
        if(this.bIsBindSafeCard != null ? !this.bIsBindSafeCard.equals(accountAttribute.bIsBindSafeCard) : accountAttribute.bIsBindSafeCard != null)
            return false;
        if(this.bIsHavingAffidavit != null ? !this.bIsHavingAffidavit.equals(accountAttribute.bIsHavingAffidavit) : accountAttribute.bIsHavingAffidavit != null)
            return false;
        return true;
    }

    /**
     * Hashes the same seven fields that equals compares, so equal objects hash alike; a null field
     * contributes 0. Example: with every field null except bIsBindSafeCard = "a" (hash 97), the
     * result is 97 × 31 = 3007.
     */
    @Override
    public int hashCode() {
        int result = ncProfession != null ? ncProfession.hashCode() : 0;
        result = 31 * result + (siRank != null ? siRank.hashCode() : 0);
        result = 31 * result + (tiGender != null ? tiGender.hashCode() : 0);
        result = 31 * result + (bIsReally != null ? bIsReally.hashCode() : 0);
        result = 31 * result + (bIsResetPwd != null ? bIsResetPwd.hashCode() : 0);
        result = 31 * result + (bIsBindSafeCard != null ? bIsBindSafeCard.hashCode() : 0);
        result = 31 * result + (bIsHavingAffidavit != null ? bIsHavingAffidavit.hashCode() : 0);
        return result;
    }
}
