/*
 * Holds the seller summary shown with a goods detail. It is filled either through the all-fields
 * constructor and setters or parsed from one JSON text. The JSON constructor reads every field as
 * a required key and builds the nested Authentication from its own text. It turns the credit score
 * into an int, while the other fields stay as strings exactly as the JSON gives them.
 */
package com.i7391.i7391App.model.goodsdetail;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfoSeller {

    private String iUserID;
    private String bIsOnline;
    private String tiUserType;
    private int iSellerCreditworthing;
    private String dHighOpinionRate;
    /**
     * This field has the same name as its type, and the accessors spell the type out with its full
     * package path.
     */
    private Authentication Authentication;
    private String sLastLoginTime;

    public GoodsInfoSeller() {
    }

    public com.i7391.i7391App.model.goodsdetail.Authentication getAuthentication() {
        return Authentication;
    }

    public String getTiUserType() {
        return tiUserType;
    }

    public String getbIsOnline() {
        return bIsOnline;
    }

    public String getdHighOpinionRate() {
        return dHighOpinionRate;
    }

    public int getiSellerCreditworthing() {
        return iSellerCreditworthing;
    }

    public String getiUserID() {
        return iUserID;
    }

    public String getsLastLoginTime() {
        return sLastLoginTime;
    }

    public void setAuthentication(com.i7391.i7391App.model.goodsdetail.Authentication authentication) {
        Authentication = authentication;
    }

    public void setTiUserType(String tiUserType) {
        this.tiUserType = tiUserType;
    }

    public void setbIsOnline(String bIsOnline) {
        this.bIsOnline = bIsOnline;
    }

    public void setdHighOpinionRate(String dHighOpinionRate) {
        this.dHighOpinionRate = dHighOpinionRate;
    }

    public void setiSellerCreditworthing(int iSellerCreditworthing) {
        this.iSellerCreditworthing = iSellerCreditworthing;
    }

    public void setiUserID(String iUserID) {
        this.iUserID = iUserID;
    }

    public void setsLastLoginTime(String sLastLoginTime) {
        this.sLastLoginTime = sLastLoginTime;
    }

    /**
     * Parses str as one JSON object. A missing key for any of the seven fields, or text that is
     * not a JSON object, throws JSONException, so no partly filled seller is returned.
     */
    public GoodsInfoSeller(String str) throws JSONException {
        JSONObject jsonObject = new JSONObject(str);

        this.iUserID = jsonObject.getString("iUserID");
        this.bIsOnline = jsonObject.getString("bIsOnline");
        this.tiUserType = jsonObject.getString("tiUserType");
        // The credit score is read as text and then parsed. Text that is not a whole number, such
        // as "4.5", throws NumberFormatException, which is unchecked and not covered by the
        // declared JSONException.
        this.iSellerCreditworthing = Integer.parseInt(jsonObject.getString("iSellerCreditworthing"));
        this.dHighOpinionRate = jsonObject.getString("dHighOpinionRate");
        // The Authentication value is handed on as text to the Authentication string constructor,
        // and whatever that constructor throws propagates out of this one.
        this.Authentication = new Authentication(jsonObject.getString("Authentication"));
        this.sLastLoginTime = jsonObject.getString("sLastLoginTime");
    }
    public GoodsInfoSeller(String iUserID, String bIsOnline, String tiUserType, int iSellerCreditworthing, String dHighOpinionRate, com.i7391.i7391App.model.goodsdetail.Authentication authentication, String sLastLoginTime) {
        this.iUserID = iUserID;
        this.bIsOnline = bIsOnline;
        this.tiUserType = tiUserType;
        this.iSellerCreditworthing = iSellerCreditworthing;
        this.dHighOpinionRate = dHighOpinionRate;
        Authentication = authentication;
        this.sLastLoginTime = sLastLoginTime;
    }
}
