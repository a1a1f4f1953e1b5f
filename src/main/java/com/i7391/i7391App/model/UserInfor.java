/*
 * Holds one user's account profile as plain fields, built either from 21 explicit values or by
 * parsing a JSON string. The JSON constructor reads required keys with getString, getBoolean and
 * getDouble and optional keys with has and optInt. It then turns the balance amounts into display
 * strings whose form depends on the currency type returned by ShopApplication.getCurrencyType().
 * The ID reject reason arrives Base64-encoded and passes through getFromBase64 before it is
 * stored. equals, hashCode and toString all cover the same 21 fields, and the getters and setters
 * read and write those fields without checks.
 */
package com.i7391.i7391App.model;

import codec.Base64Decoder;
import codec.Decoder;

import android.annotation.SuppressLint;

import com.i7391.i7391App.ShopApplication;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfor implements Serializable {
    private  int iUserID;
    private String ncRealName;
    private String ncMarkedRealName;
    /**
     * Amounts here and in dc711, dcPay, dcMortagage and dcFrozen are kept as finished display
     * text, not numbers; the JSON constructor picks integer or two-decimal form, so any arithmetic
     * must parse them back first.
     */
    private String userBalance;
    private String BuyerTradeMsgNum;
    private int tiUserType;
    private String dLastLoginTime;
    private String vcNationcode;
    private boolean bIsBindIP;
    private boolean bIsValidateSecretCard;
    /**
     * Unlike bIsBindIP and bIsValidateSecretCard, this flag and bIsBailValid are ints, because the
     * JSON constructor reads them with optInt and stores 0 when the key is absent.
     */
    private int bIsValidateIDCard;
    private String ncIDRejectReason;
    private String vcMobile;
    private int BuyerQuestionCount;
    private int SellerAnswerCount;
    private int bIsBailValid;
    private int iIsCardWholeSaler;
    private String dc711;
    private String dcPay;
    private String dcMortagage;
    private String dcFrozen;

    public UserInfor() {}

    /**
     * Returns null in two cases: when the input is null, and when decoding or UTF-8 conversion
     * throws. In the second case the stack trace is printed and the exception goes no further, so
     * callers only ever see a String or null.
     */
    public  static String getFromBase64(String s) {
        byte[] bytes = null;

        if(s==null){
            return null;
        }else{
            Decoder d=new Base64Decoder();
            try {
                bytes=d.decode(s);
                // The decoded bytes are read as UTF-8, so text encoded from another charset would
                // come out garbled rather than fail.
                return new String(bytes,"UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
    /**
     * The annotation suppresses Android lint's API-level check for the java.util.Objects calls
     * below.
     */
    @Override
    @SuppressLint("NewApi")
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Requires the exact same class, so an instance of a subclass is never equal to a plain
        // UserInfor, even with identical fields.
        if (o == null || UserInfor.class != o.getClass())
            return false;
        UserInfor userInfor = (UserInfor) o;
        // Compares all 21 fields, so two objects built from the same JSON under the same currency
        // type are equal. Objects.equals treats two nulls as equal.
        return iUserID == userInfor.iUserID
                && tiUserType == userInfor.tiUserType
                && bIsBindIP == userInfor.bIsBindIP
                && bIsValidateSecretCard == userInfor.bIsValidateSecretCard
                && bIsValidateIDCard == userInfor.bIsValidateIDCard
                && BuyerQuestionCount == userInfor.BuyerQuestionCount
                && SellerAnswerCount == userInfor.SellerAnswerCount
                && bIsBailValid == userInfor.bIsBailValid
                && iIsCardWholeSaler == userInfor.iIsCardWholeSaler
                && Objects.equals(ncRealName, userInfor.ncRealName)
                && Objects.equals(ncMarkedRealName, userInfor.ncMarkedRealName)
                && Objects.equals(userBalance, userInfor.userBalance)
                && Objects.equals(BuyerTradeMsgNum, userInfor.BuyerTradeMsgNum)
                && Objects.equals(dLastLoginTime, userInfor.dLastLoginTime)
                && Objects.equals(vcNationcode, userInfor.vcNationcode)
                && Objects.equals(ncIDRejectReason, userInfor.ncIDRejectReason)
                && Objects.equals(vcMobile, userInfor.vcMobile)
                && Objects.equals(dc711, userInfor.dc711)
                && Objects.equals(dcPay, userInfor.dcPay)
                && Objects.equals(dcMortagage, userInfor.dcMortagage)
                && Objects.equals(dcFrozen, userInfor.dcFrozen);
    }

    public int getBuyerQuestionCount() {
        return BuyerQuestionCount;
    }

    public String getBuyerTradeMsgNum() {
        return BuyerTradeMsgNum;
    }

    public String getDc711() {
        return dc711;
    }

    public String getDcFrozen() {
        return dcFrozen;
    }

    public String getDcMortagage() {
        return dcMortagage;
    }

    public String getDcPay() {
        return dcPay;
    }

    public String getNcIDRejectReason() {
        return ncIDRejectReason;
    }

    public String getNcMarkedRealName() {
        return ncMarkedRealName;
    }

    public String getNcRealName() {
        return ncRealName;
    }

    public int getSellerAnswerCount() {
        return SellerAnswerCount;
    }

    public int getTiUserType() {
        return tiUserType;
    }

    public String getUserBalance() {
        return userBalance;
    }

    public String getVcMobile() {
        return vcMobile;
    }

    public String getVcNationcode() {
        return vcNationcode;
    }

    public int getbIsBailValid() {
        return bIsBailValid;
    }

    public int getbIsValidateIDCard() {
        return bIsValidateIDCard;
    }

    public String getdLastLoginTime() {
        return dLastLoginTime;
    }

    public int getiIsCardWholeSaler() {
        return iIsCardWholeSaler;
    }

    public int getiUserID() {
        return iUserID;
    }

    @Override
    @SuppressLint("NewApi")
    public int hashCode() {
        // Hashes the same 21 fields that equals compares, which keeps equal objects at equal hash
        // codes; changing either method alone would break use as a HashMap or HashSet key.
        return Objects.hash(iUserID, ncRealName, ncMarkedRealName, userBalance,
                BuyerTradeMsgNum, tiUserType, dLastLoginTime, vcNationcode,
                bIsBindIP, bIsValidateSecretCard, bIsValidateIDCard, ncIDRejectReason,
                vcMobile, BuyerQuestionCount, SellerAnswerCount, bIsBailValid,
                iIsCardWholeSaler, dc711, dcPay, dcMortagage, dcFrozen);
    }

    public boolean isbIsBindIP() {
        return bIsBindIP;
    }

    public boolean isbIsValidateSecretCard() {
        return bIsValidateSecretCard;
    }

    public void setBuyerQuestionCount(int buyerQuestionCount) {
        BuyerQuestionCount = buyerQuestionCount;
    }

    public void setBuyerTradeMsgNum(String buyerTradeMsgNum) {
        BuyerTradeMsgNum = buyerTradeMsgNum;
    }

    public void setDc711(String dc711) {
        this.dc711 = dc711;
    }

    public void setDcFrozen(String dcFrozen) {
        this.dcFrozen = dcFrozen;
    }

    public void setDcMortagage(String dcMortagage) {
        this.dcMortagage = dcMortagage;
    }

    public void setDcPay(String dcPay) {
        this.dcPay = dcPay;
    }

    public void setNcIDRejectReason(String ncIDRejectReason) {
        this.ncIDRejectReason = ncIDRejectReason;
    }

    public void setNcMarkedRealName(String ncMarkedRealName) {
        this.ncMarkedRealName = ncMarkedRealName;
    }

    public void setNcRealName(String ncRealName) {
        this.ncRealName = ncRealName;
    }

    public void setSellerAnswerCount(int sellerAnswerCount) {
        SellerAnswerCount = sellerAnswerCount;
    }

    public void setTiUserType(int tiUserType) {
        this.tiUserType = tiUserType;
    }

    public void setUserBalance(String userBalance) {
        this.userBalance = userBalance;
    }

    public void setVcMobile(String vcMobile) {
        this.vcMobile = vcMobile;
    }

    public void setVcNationcode(String vcNationcode) {
        this.vcNationcode = vcNationcode;
    }

    public void setbIsBailValid(int bIsBailValid) {
        this.bIsBailValid = bIsBailValid;
    }

    public void setbIsBindIP(boolean bIsBindIP) {
        this.bIsBindIP = bIsBindIP;
    }

    public void setbIsValidateIDCard(int bIsValidateIDCard) {
        this.bIsValidateIDCard = bIsValidateIDCard;
    }

    public void setbIsValidateSecretCard(boolean bIsValidateSecretCard) {
        this.bIsValidateSecretCard = bIsValidateSecretCard;
    }

    public void setdLastLoginTime(String dLastLoginTime) {
        this.dLastLoginTime = dLastLoginTime;
    }

    public void setiIsCardWholeSaler(int iIsCardWholeSaler) {
        this.iIsCardWholeSaler = iIsCardWholeSaler;
    }

    public void setiUserID(int iUserID) {
        this.iUserID = iUserID;
    }

    @Override
    public String toString() {
        // Prints every field, including the real name and mobile number, so the result carries
        // personal data wherever it is logged.
        return "UserInfor{" +
                "iUserID=" + iUserID +
                ", ncRealName='" + ncRealName + '\'' +
                ", ncMarkedRealName='" + ncMarkedRealName + '\'' +
                ", userBalance='" + userBalance + '\'' +
                ", BuyerTradeMsgNum='" + BuyerTradeMsgNum + '\'' +
                ", tiUserType=" + tiUserType +
                ", dLastLoginTime='" + dLastLoginTime + '\'' +
                ", vcNationcode='" + vcNationcode + '\'' +
                ", bIsBindIP=" + bIsBindIP +
                ", bIsValidateSecretCard=" + bIsValidateSecretCard +
                ", bIsValidateIDCard=" + bIsValidateIDCard +
                ", ncIDRejectReason='" + ncIDRejectReason + '\'' +
                ", vcMobile='" + vcMobile + '\'' +
                ", BuyerQuestionCount=" + BuyerQuestionCount +
                ", SellerAnswerCount=" + SellerAnswerCount +
                ", bIsBailValid=" + bIsBailValid +
                ", iIsCardWholeSaler=" + iIsCardWholeSaler +
                ", dc711='" + dc711 + '\'' +
                ", dcPay='" + dcPay + '\'' +
                ", dcMortagage='" + dcMortagage + '\'' +
                ", dcFrozen='" + dcFrozen + '\'' +
                '}';
    }

    /**
     * Stores every argument as given, with no parsing or formatting, so the amount strings passed
     * here appear unchanged in the getters.
     */
    public UserInfor(int iUserID, String ncRealName, String ncMarkedRealName,
                     String userBalance, String buyerTradeMsgNum, int tiUserType,
                     String dLastLoginTime, String vcNationcode, boolean bIsBindIP,
                     boolean bIsValidateSecretCard, int bIsValidateIDCard,
                     String ncIDRejectReason, String vcMobile, int buyerQuestionCount,
                     int sellerAnswerCount, int bIsBailValid, int iIsCardWholeSaler,
                     String dc711, String dcPay, String dcMortagage, String dcFrozen) {
        this.iUserID = iUserID;
        this.ncRealName = ncRealName;
        this.ncMarkedRealName = ncMarkedRealName;
        this.userBalance = userBalance;
        BuyerTradeMsgNum = buyerTradeMsgNum;
        this.tiUserType = tiUserType;
        this.dLastLoginTime = dLastLoginTime;
        this.vcNationcode = vcNationcode;
        this.bIsBindIP = bIsBindIP;
        this.bIsValidateSecretCard = bIsValidateSecretCard;
        this.bIsValidateIDCard = bIsValidateIDCard;
        this.ncIDRejectReason = ncIDRejectReason;
        this.vcMobile = vcMobile;
        BuyerQuestionCount = buyerQuestionCount;
        SellerAnswerCount = sellerAnswerCount;
        this.bIsBailValid = bIsBailValid;
        this.iIsCardWholeSaler = iIsCardWholeSaler;
        this.dc711 = dc711;
        this.dcPay = dcPay;
        this.dcMortagage = dcMortagage;
        this.dcFrozen = dcFrozen;
    }

    /**
     * Throws JSONException when a key read with getString, getBoolean or getDouble is missing.
     * Non-numeric iUserID or userBalance text instead throws NumberFormatException from parseInt
     * or Double.valueOf.
     */
    public UserInfor(String s) throws JSONException {

        JSONObject json = new JSONObject(s);
        this.vcMobile = json.getString("vcMobile");
        this.iUserID = Integer.parseInt(json.getString("iUserID"));
        this.ncRealName = json.getString("ncRealName");
        // An empty or null real name is replaced with a fixed placeholder string, so
        // getNcRealName() returns non-empty text after JSON parsing.
        if (ncRealName == null || "".equals(ncRealName)) {
            ncRealName = "未知";
        }
        this.ncMarkedRealName = json.getString("ncMarkedRealName");
        json.getString("tiUserType");
        // DecimalFormat built from a pattern uses the default locale's symbols, so the decimal
        // separator in the stored strings follows the device locale.
        DecimalFormat df = new DecimalFormat("0.00");
        double userBalance = Double.valueOf(json.getString("userBalance"));
        double dc711 = 0.00;
        double dcPay = 0.00;
        double dcMortagage = 0.00;
        double dcFrozen = 0.00;
        // Only the presence of dc711 is tested. If it is absent, all four amounts stay 0.00. If it
        // is present but dcPay, dcMortagage or dcFrozen is missing, getDouble throws.
        if (json.has("dc711")) {
            dc711 = json.getDouble("dc711");
            dcPay = json.getDouble("dcPay");
            dcMortagage = json.getDouble("dcMortagage");
            dcFrozen = json.getDouble("dcFrozen");
        }
        // The value stored in tiUserType comes from ShopApplication.getCurrencyType(), and that
        // value, not any JSON field, selects the formatting branch below.
        this.tiUserType = ShopApplication.getCurrencyType();
        // Type 1 truncates every amount toward zero and keeps dc711. For example, a balance of
        // 123.99 becomes "123" and -1.7 becomes "-1".
        if (tiUserType == 1) {
            this.userBalance = (int) userBalance + "";
            this.dc711 = (int) dc711 + "";
            this.dcPay = (int) dcPay + "";
            this.dcMortagage = (int) dcMortagage + "";
            this.dcFrozen = (int) dcFrozen + "";
        } else if (tiUserType == 2) {
            this.userBalance = df.format(userBalance);
            this.dc711 = "0";
            this.dcPay = df.format(dcPay);
            this.dcMortagage = df.format(dcMortagage);
            this.dcFrozen = df.format(dcFrozen);
        } else if (tiUserType == 3) {
            this.userBalance = df.format(userBalance);
            this.dc711 = "0";
            this.dcPay = df.format(dcPay);
            this.dcMortagage = df.format(dcMortagage);
            this.dcFrozen = df.format(dcFrozen);
        } else if (tiUserType == 4) {
            this.userBalance = df.format(userBalance);
            this.dc711 = "0";
            this.dcPay = df.format(dcPay);
            this.dcMortagage = df.format(dcMortagage);
            this.dcFrozen = df.format(dcFrozen);
        } else {
            this.userBalance = ((int) userBalance) + "";
            this.dc711 = "0";
            this.dcPay = ((int) dcPay) + "";
            this.dcMortagage = ((int) dcMortagage) + "";
            this.dcFrozen = ((int) dcFrozen) + "";
        }
        this.BuyerTradeMsgNum = json.getString("BuyerTradeMsgNum");
        this.dLastLoginTime = json.getString("dLastLoginTime");
        this.vcNationcode = json.getString("vcNationcode") == null ? "" : json.getString("vcNationcode");
        this.bIsBindIP = json.getBoolean("bIsBindIP");
        this.bIsValidateSecretCard = json.getBoolean("bIsValidateSecretCard");
        // optInt returns 0 when the key is absent or not numeric, so bIsValidateIDCard,
        // iIsCardWholeSaler and the two counts default to 0 instead of throwing.
        this.bIsValidateIDCard = json.optInt("bIsValidateIDCard");
        // The key itself is required, since getString throws if it is missing. Bad Base64 does not
        // throw here; it leaves ncIDRejectReason null.
        this.ncIDRejectReason = getFromBase64(json.getString("ncIDRejectReason"));
        this.iIsCardWholeSaler = json.optInt("iIsCardWholeSaler");
        this.BuyerQuestionCount = json.optInt("BuyerQuestionCount");
        this.SellerAnswerCount = json.optInt("SellerAnswerCount");
        // A missing bIsBailValid key gives 0, the same value optInt returns for a missing or
        // non-numeric entry.
        if (json.has("bIsBailValid")) {
            this.bIsBailValid = json.optInt("bIsBailValid");
        } else {
            this.bIsBailValid = 0;
        }

    }


}
