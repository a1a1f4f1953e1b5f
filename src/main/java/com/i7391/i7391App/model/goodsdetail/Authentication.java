/*
 * Flattens the same four-key shape that SecurityService parses into plain strings, keeping only
 * the title of each sub-object; it has no equals or hashCode, so comparison is by identity.
 */
package com.i7391.i7391App.model.goodsdetail;

import org.json.JSONException;
import org.json.JSONObject;

public class Authentication {
    private String Mobile;
    private String Tel;
    private String IDCard;
    private String BailValid;

    public Authentication() {
    }

    public String getBailValid() {
        return BailValid;
    }

    public String getIDCard() {
        return IDCard;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getTel() {
        return Tel;
    }

    public void setBailValid(String bailValid) {
        BailValid = bailValid;
    }

    public void setIDCard(String IDCard) {
        this.IDCard = IDCard;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public Authentication(String mobile, String tel, String IDCard, String bailValid) {
        Mobile = mobile;
        Tel = tel;
        this.IDCard = IDCard;
        BailValid = bailValid;
    }

    /**
     * Each of the four values is parsed as its own JSON object and reduced to its title, so a
     * Mobile entry whose object holds title A leaves getMobile() returning A; any missing key or
     * title throws JSONException.
     */
    public Authentication(String json) throws JSONException{
        JSONObject object = new JSONObject(json);
        this.Mobile = new JSONObject(object.getString("Mobile")).getString("title");
        this.Tel  = new JSONObject(object.getString("Tel")).getString("title");
        this.IDCard = new JSONObject(object.getString("IDCard")).getString("title");
        this.BailValid = new JSONObject(object.getString("BailValid")).getString("title");



    }


}
