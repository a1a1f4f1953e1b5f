/*
 * Models one fund record for a bill list, filled field by field or from a server JSON object.
 * Amounts, dates, statuses and order numbers stay as the strings received. Two integer codes are
 * turned into display values: getImgResource maps the category type id to a drawable, and
 * getPoundageCurrency maps the currency code to a text label.
 */
package com.i7391.i7391App.model.fundmanagement;

import com.i7391.i7391App.R;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资金状况详细信息
 */
public class BillDetail {

    private String dcPoundage;//金额
    private int PoundageCurrency;//币别
    private String dcOperPay;
    private String dBillDate;//日期
    private int tiBillCatesTypeId;//1-发布出售费 2-交易保证金 3-物品买卖 4-提现，5-充值，6-解冻，7-冻结 ，11-自动续费，12-手动续费
                            // 15-保证金冻结 16-物品冻结 17-保证金解冻 18-物品解冻
    private String iBillCatesName;// 内容：充值/提现/保证金/交易/服务费
    private String ls_CashoutStatus;//状态 ，提现 提现状态 0:待审核，1:审核通过，2：审核不通过，3:提现完成;6 预留 备注 
    private String vcOrderNo;//订单号

    public BillDetail() {
    }

    public String getDcOperPay() {
        return dcOperPay;
    }

    public String getDcPoundage() {
        return dcPoundage;
    }

    /**
     * Starts from the default icon, so only type ids 1–4 get their own drawable. Any other id (for
     * example 5 or 7 from the field comment, or 0 when the JSON had no type id) returns
     * ic_bill_default.
     */
    public int getImgResource(){
        int imgResourceId = R.drawable.ic_bill_default;
        switch (getTiBillCatesTypeId()){
            case 1://发布出售费
                imgResourceId = R.drawable.ic_bill_release_fee;
                break;
            case 2://交易保证金
                imgResourceId = R.drawable.ic_bill_deposit;
                break;
            case 3://物品买卖
                imgResourceId = R.drawable.ic_bill_goods_trade;
                break;
            case 4://提现
                imgResourceId = R.drawable.ic_bill_withdraw;
                break;
        }
        return imgResourceId;
    }
    public String getLs_CashoutStatus() {
        return ls_CashoutStatus;
    }

    /**
     * 币别
     */
    public String getPoundageCurrency() {
        // Starts empty, so any code outside 1–4 yields "". That includes the -1 the JSON
        // constructor stores when the key is absent. Example: code 2 returns "HKD", while -1
        // returns "".
        String currency = "";
        switch (PoundageCurrency){
            case 1:
                currency = "元";
                break;
            case 2:
                currency = "HKD";
                break;
            case 3:
                currency = "RMB";
                break;
            case 4:
                currency = "MYR";
                break;
        }
        return currency;
    }

    public int getTiBillCatesTypeId() {
        return tiBillCatesTypeId;
    }

    public String getVcOrderNo() {
        return vcOrderNo;
    }

    public String getdBillDate() {
        return dBillDate;
    }

    public String getiBillCatesName() {
        return iBillCatesName;
    }

    public void setDcOperPay(String dcOperPay) {
        this.dcOperPay = dcOperPay;
    }

    public void setDcPoundage(String dcPoundage) {
        this.dcPoundage = dcPoundage;
    }

    public void setLs_CashoutStatus(String ls_CashoutStatus) {
        this.ls_CashoutStatus = ls_CashoutStatus;
    }

    public void setPoundageCurrency(int poundageCurrency) {
        PoundageCurrency = poundageCurrency;
    }

    public void setTiBillCatesTypeId(int tiBillCatesTypeId) {
        this.tiBillCatesTypeId = tiBillCatesTypeId;
    }

    public void setVcOrderNo(String vcOrderNo) {
        this.vcOrderNo = vcOrderNo;
    }

    public void setdBillDate(String dBillDate) {
        this.dBillDate = dBillDate;
    }

    public void setiBillCatesName(String iBillCatesName) {
        this.iBillCatesName = iBillCatesName;
    }

    /**
     * Takes the currency as its raw integer code. getPoundageCurrency converts it to a label only
     * when asked.
     */
    public BillDetail(String dcPoundage, int poundageCurrency, String dcOperPay, String dBillDate, int tiBillCatesTypeId, String iBillCatesName, String ls_CashoutStatus, String vcOrderNo) {
        this.dcPoundage = dcPoundage;
        PoundageCurrency = poundageCurrency;
        this.dcOperPay = dcOperPay;
        this.dBillDate = dBillDate;
        this.tiBillCatesTypeId = tiBillCatesTypeId;
        this.iBillCatesName = iBillCatesName;
        this.ls_CashoutStatus = ls_CashoutStatus;
        this.vcOrderNo = vcOrderNo;
    }

    /**
     * getString throws JSONException if any required key is missing: dcPoundage, dcOperPay,
     * dBillDate, iBillCatesName, ls_CashoutStatus or vcOrderNo. In that case no object is built.
     */
    public BillDetail(JSONObject jsonObject) throws JSONException {
        this.dcPoundage = jsonObject.getString("dcPoundage");

        // The currency is optional. When the key is present, optInt reads it and gives 0 if the
        // value is not numeric. When it is absent, -1 is stored, which getPoundageCurrency later
        // renders as "".
        if(jsonObject.has("PoundageCurrency"))
            this.PoundageCurrency = jsonObject.optInt("PoundageCurrency");
        else
            this.PoundageCurrency = -1;
        this.dcOperPay = jsonObject.getString("dcOperPay");
        this.dBillDate = jsonObject.getString("dBillDate");
        // optInt never throws. A missing or non-numeric type id becomes 0, which getImgResource
        // maps to the default icon.
        this.tiBillCatesTypeId = jsonObject.optInt("tiBillCatesTypeId");
        this.iBillCatesName = jsonObject.getString("iBillCatesName");
        this.ls_CashoutStatus = jsonObject.getString("ls_CashoutStatus");
        this.vcOrderNo = jsonObject.getString("vcOrderNo");
    }
}
