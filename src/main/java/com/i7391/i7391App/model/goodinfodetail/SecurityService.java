/*
 * Holds four sub-objects, Mobile, Tel, IDCard and BailValid, built either from ready parts or from
 * JSON text. The JSON constructor reads the text under each of the four keys and hands it to that
 * type's own string constructor, which, as Tel shows, parses it again as a JSON object. equals and
 * hashCode compare all four fields null-safely, so instances built from equal sub-objects match.
 */
package com.i7391.i7391App.model.goodinfodetail;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityService implements Serializable {
    private Mobile Mobile;
    private Tel Tel;
    private IDCard IDCard;
    private BailValid BailValid;

    public SecurityService() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a subclass instance is never equal to a plain
        // SecurityService.
        if (o == null || SecurityService.class != o.getClass()) return false;

        SecurityService that = (SecurityService) o;

        if (Mobile != null ? !Mobile.equals(that.Mobile) : that.Mobile != null) return false;
        if (Tel != null ? !Tel.equals(that.Tel) : that.Tel != null) return false;
        if (IDCard != null ? !IDCard.equals(that.IDCard) : that.IDCard != null) return false;
        return BailValid != null ? BailValid.equals(that.BailValid) : that.BailValid == null;

    }

    public BailValid getBailValid() {
        return BailValid;
    }

    public IDCard getIDCard() {
        return IDCard;
    }

    public Mobile getMobile() {
        return Mobile;
    }

    public Tel getTel() {
        return Tel;
    }

    @Override
    public int hashCode() {
        // Combines the four field hashes with the multiplier 31, null counting as 0: with only
        // BailValid set to hash h the result is h, and with only Mobile set to m it is m*29791,
        // which is 31 cubed.
        int result = Mobile != null ? Mobile.hashCode() : 0;
        result = 31 * result + (Tel != null ? Tel.hashCode() : 0);
        result = 31 * result + (IDCard != null ? IDCard.hashCode() : 0);
        result = 31 * result + (BailValid != null ? BailValid.hashCode() : 0);
        return result;
    }

    public void setBailValid(BailValid bailValid) {
        BailValid = bailValid;
    }

    public void setIDCard(IDCard IDCard) {
        this.IDCard = IDCard;
    }

    public void setMobile(Mobile mobile) {
        Mobile = mobile;
    }

    public void setTel(Tel tel) {
        Tel = tel;
    }

    @Override
    public String toString() {
        return "SecurityService{" +
                "Mobile=" + Mobile +
                ", Tel=" + Tel +
                ", IDCard=" + IDCard +
                ", BailValid=" + BailValid +
                '}';
    }




    /**
     * All four keys must be present; a missing key or malformed text in any of them throws
     * JSONException and no instance is made.
     */
    public SecurityService(String securityservice) throws JSONException{
        JSONObject object = new JSONObject(securityservice);
        this.Mobile = new com.i7391.i7391App.model.goodinfodetail.Mobile(object.getString("Mobile"));
        this.Tel = new com.i7391.i7391App.model.goodinfodetail.Tel(object.getString("Tel"));
        this.IDCard = new com.i7391.i7391App.model.goodinfodetail.IDCard(object.getString("IDCard"));
        this.BailValid = new com.i7391.i7391App.model.goodinfodetail.BailValid(object.getString("BailValid"));
    }

    public SecurityService(Mobile mobile, Tel tel, com.i7391.i7391App.model.goodinfodetail.IDCard IDCard, com.i7391.i7391App.model.goodinfodetail.BailValid bailValid) {
        Mobile = mobile;
        Tel = tel;
        this.IDCard = IDCard;
        BailValid = bailValid;
    }
}
