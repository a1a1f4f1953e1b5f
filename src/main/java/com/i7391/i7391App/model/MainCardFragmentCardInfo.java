/*
 * One card category entry holding an id, a name, a region number and a cKeyalpha string. It is
 * read from JSON or built from explicit values.
 */
package com.i7391.i7391App.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MainCardFragmentCardInfo {
    private int iCardCatesID;
    private String ncCardName;
    private int tiRegion;
    private String cKeyalpha;

    /**
     * The empty constructor leaves both ints at 0 and both strings null.
     */
    public MainCardFragmentCardInfo() {
    }

    public String getNcCardName() {
        return ncCardName;
    }

    public int getTiRegion() {
        return tiRegion;
    }

    public String getcKeyalpha() {
        return cKeyalpha;
    }

    public int getiCardCatesID() {
        return iCardCatesID;
    }

    public void setNcCardName(String ncCardName) {
        this.ncCardName = ncCardName;
    }

    public void setTiRegion(int tiRegion) {
        this.tiRegion = tiRegion;
    }

    public void setcKeyalpha(String cKeyalpha) {
        this.cKeyalpha = cKeyalpha;
    }

    public void setiCardCatesID(int iCardCatesID) {
        this.iCardCatesID = iCardCatesID;
    }

    /**
     * iCardCatesID and tiRegion use optInt, so a missing or non-numeric value becomes 0, while a
     * numeric string such as "3" becomes 3. ncCardName and cKeyalpha use getString and throw
     * JSONException when absent, so the whole entry fails.
     */
    public MainCardFragmentCardInfo(JSONObject jsonObject) throws JSONException {
        this.iCardCatesID = jsonObject.optInt("iCardCatesID");
        this.ncCardName = jsonObject.getString("ncCardName");
        this.tiRegion = jsonObject.optInt("tiRegion");
        this.cKeyalpha = jsonObject.getString("cKeyalpha");
    }

    public MainCardFragmentCardInfo(int iCardCatesID, String ncCardName, int tiRegion, String cKeyalpha) {
        this.iCardCatesID = iCardCatesID;
        this.ncCardName = ncCardName;
        this.tiRegion = tiRegion;
        this.cKeyalpha = cKeyalpha;
    }
}
