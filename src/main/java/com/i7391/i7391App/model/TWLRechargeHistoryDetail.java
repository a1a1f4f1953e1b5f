/*
 * Serializable record of one recharge history entry, built from eight values or from a JSON
 * object. Numeric fields tolerate missing keys, while string fields are required. Fields are plain
 * get/set with no validation.
 */
package com.i7391.i7391App.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances can be written with Java serialization, so any change to the field list affects
 * previously serialized forms.
 */
public class TWLRechargeHistoryDetail implements Serializable{
    private int tiPayCates;
    private String VcTakeNum;
    private int iValidMoney;
    private int iFee;
    private int tiChargeStatus;
    private String dOverdueTime;
    private String dRequestTime;
    private String vcOrderNo;

    public TWLRechargeHistoryDetail() {
    }

    public int getTiChargeStatus() {
        return tiChargeStatus;
    }

    public int getTiPayCates() {
        return tiPayCates;
    }

    public String getVcOrderNo() {
        return vcOrderNo;
    }

    public String getVcTakeNum() {
        return VcTakeNum;
    }

    public String getdOverdueTime() {
        return dOverdueTime;
    }

    public String getdRequestTime() {
        return dRequestTime;
    }

    public int getiFee() {
        return iFee;
    }

    public int getiValidMoney() {
        return iValidMoney;
    }

    public void setTiChargeStatus(int tiChargeStatus) {
        this.tiChargeStatus = tiChargeStatus;
    }

    public void setTiPayCates(int tiPayCates) {
        this.tiPayCates = tiPayCates;
    }

    public void setVcOrderNo(String vcOrderNo) {
        this.vcOrderNo = vcOrderNo;
    }

    public void setVcTakeNum(String vcTakeNum) {
        // This field is capitalized, matching the capitalized JSON key read in the JSON
        // constructor.
        VcTakeNum = vcTakeNum;
    }

    public void setdOverdueTime(String dOverdueTime) {
        this.dOverdueTime = dOverdueTime;
    }

    public void setdRequestTime(String dRequestTime) {
        this.dRequestTime = dRequestTime;
    }

    public void setiFee(int iFee) {
        this.iFee = iFee;
    }

    public void setiValidMoney(int iValidMoney) {
        this.iValidMoney = iValidMoney;
    }

    public TWLRechargeHistoryDetail(int tiPayCates, String vcTakeNum, int iValidMoney, int iFee, int tiChargeStatus, String dOverdueTime, String dRequestTime, String vcOrderNo) {
        this.tiPayCates = tiPayCates;
        VcTakeNum = vcTakeNum;
        this.iValidMoney = iValidMoney;
        this.iFee = iFee;
        this.tiChargeStatus = tiChargeStatus;
        this.dOverdueTime = dOverdueTime;
        this.dRequestTime = dRequestTime;
        this.vcOrderNo = vcOrderNo;
    }

    public TWLRechargeHistoryDetail(JSONObject json) throws JSONException {
        // optInt turns a missing key into 0, so the four int fields default to 0.
        tiPayCates = json.optInt("tiPayCates");
        // getString throws JSONException when a key is absent. So all four string keys, including
        // the case-sensitive "VcTakeNum", must be present, or no object is produced.
        VcTakeNum = json.getString("VcTakeNum");
        iValidMoney = json.optInt("iValidMoney");
        iFee = json.optInt("iFee");
        tiChargeStatus = json.optInt("tiChargeStatus");
        dOverdueTime = json.getString("dOverdueTime");
        dRequestTime = json.getString("dRequestTime");
        vcOrderNo = json.getString("vcOrderNo");
    }
}
