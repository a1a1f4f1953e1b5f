/*
 * Describes one payment option for the order screens: a numeric type code, whether the web site
 * and the app accept it, a fee note, a remark, and a display name and drawable chosen from the
 * type code. Both filling constructors store the flags and remark as given, then switch on the
 * type to set the name and icon. The four-argument constructor also sets the fee note from the
 * type, while the five-argument one keeps the fee note the caller passes. There are no setters, so
 * a channel built here does not change afterwards.
 */
package com.i7391.i7391App.activity.ordercreate;

import com.i7391.i7391App.R;

public class PayChannel {
    private String payName;
    private int iconRes;
    /**
     * Type code that selects the name and icon in the constructors; 10 and 11 are known to both
     * constructors, while 0, 3 to 9 and 12 to 15 are known only to the four-argument one.
     */
    private int payType;
    private boolean supportsWeb;
    private boolean supportsApp;
    private String feeNote;
    private String remark;

    /**
     * Leaves every field at its default: null strings, zero for the type and icon, and false for
     * both flags.
     */
    public PayChannel(){
    }

    /**
     * Keeps the caller's fee note and only knows types 10 and 11; for any other type, payName
     * stays null and iconRes stays 0.
     */
    public PayChannel(int payType, boolean supportsWeb, boolean supportsApp,
                      String feeNote, String remark){
        this.payType = payType;
        this.supportsWeb = supportsWeb;
        this.supportsApp = supportsApp;
        this.feeNote = feeNote;
        this.remark =remark;

        switch (payType){
            case 10:
                payName = "網銀支付";
                iconRes = R.drawable.safety_pay_web;
                break;
            case 11:  // 支付寶
                payName = "支付寶";
                iconRes = R.drawable.ali_pay;
                break;
        }
    }

    /**
     * Sets the fee note from the type. Types 0, 10 and 11 get an empty note, the convenience-store
     * types get a fee text, and types 6 to 9, 14 and 15 get an official-site-only note. An
     * unlisted type, such as 1 or 2, leaves the name, fee note and icon unset.
     */
    public PayChannel(int payType, boolean supportsWeb, boolean supportsApp, String remark){
        this.payType = payType;
        this.supportsWeb = supportsWeb;
        this.supportsApp = supportsApp;
        this.remark =remark;

        switch (payType){
            case 0:  // 餘額支付
                payName = "餘額支付";
                feeNote = "";
                iconRes = R.drawable.safety_pay_zhifubao;
                break;
                case 3:  // 臺灣7-11
                    payName = "台灣里ibon 7-11支付";
                    feeNote = "(手續費30元)";
                    iconRes = R.drawable.safety_pay_711;
                    break;
                case 4:  // 臺灣全家
                    payName = "台灣里全家支付";
                    feeNote = "(手續費30元)";
                    iconRes = R.drawable.safey_pay_family;
                    break;
                case 5:
                    payName = "ExampleShop全家支付";
                    feeNote = "(手續費25元)";
                    iconRes = R.drawable.safety_pay_qjzdjk;
                    break;
                case 13:
                    payName = "OK超商支付";
                    feeNote = "(手續費25元到店支付)";
                    iconRes = R.drawable.safey_pay_ok_service;
                    break;
                case 12:
                    payName = "萊爾富支付";
                    feeNote = "(手續費20元)";
                    iconRes = R.drawable.safey_pay_wwy;
                    break;
                case 6:  // 臺灣WEB ATM
                    payName = "智付通 WEB-ATM";
                    feeNote = "(僅支援官網操作)";
                    iconRes = R.drawable.safey_pay_zfg_webatm;
                    break;
                case 7:  // 國泰WEB ATM
                    payName = "國泰世華銀行 WEB-ATM";
                    feeNote = "(僅支援官網操作)";
                    iconRes = R.drawable.safey_pay_gtshyh_webatm;
                    break;
                case 8:
                    payName = "ATM-自助繳款";
                    feeNote = "(僅支援官網操作)";
                    iconRes = R.drawable.pay_atm;
                    break;
                case 10:
                    payName = "網銀支付";
                    feeNote = "";
                    iconRes = R.drawable.safety_pay_web;
                    break;
                case 11:  // 支付寶
                    payName = "支付寶";
                    feeNote = "";
                    iconRes = R.drawable.ali_pay;
                    break;
                case 9:
                    payName = "八達通";
                    feeNote = "(僅支援官網操作)";
                    iconRes = R.drawable.i_card_pay;
                    break;
                case 15:
                    payName = "香港支付寶";
                    feeNote = "(僅支援官網操作)";
                    // Type 15 reuses the same icon as type 11.
                    iconRes = R.drawable.ali_pay;
                    break;
                case 14:
                    payName = "TNG";
                    feeNote = "(僅支援官網操作)";
                    iconRes = R.drawable.forign_pay_tng;
                    break;
        }
    }
    
    public String getPayName() {
        return payName;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Null for the no-argument constructor or for an unlisted type in the four-argument
     * constructor, and otherwise whatever the caller passed to the five-argument one.
     */
    public String getFeeNote() {
        return feeNote;
    }

    public String getRemark() {
        return remark;
    }

    public int getPayType() {
        return payType;
    }

    public boolean isSupportsWeb() {
        return supportsWeb;
    }

    public boolean isSupportsApp() {
        return supportsApp;
    }
}
