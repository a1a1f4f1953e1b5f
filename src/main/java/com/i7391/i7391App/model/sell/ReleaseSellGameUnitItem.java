/*
 * Picker entry for a game unit that holds iID, iGameId, ncUnitName and the bIsEnabled flag. It is
 * built from the four values or from a JSON object, and it shows ncUnitName in the picker. Its
 * fields are primitives and a String, which keeps it Serializable.
 */
package com.i7391.i7391App.model.sell;

import com.i7391.i7391App.uilibrary.picker.model.PickerItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseSellGameUnitItem implements Serializable,PickerItem {

    private int iID;
    private int iGameId;
    private String ncUnitName;
    private boolean bIsEnabled;

    /**
     * Takes all four fields; note that the flag comes last, after ncUnitName.
     */
    public ReleaseSellGameUnitItem(int iID, int iGameId, String ncUnitName, boolean bIsEnabled) {
        super();
        this.iID = iID;
        this.iGameId = iGameId;
        this.ncUnitName = ncUnitName;
        this.bIsEnabled = bIsEnabled;
    }

    public String getNcUnitName() {
        return ncUnitName;
    }

    /**
     * PickerViewText必须有值
     *
     * @return PickerViewText
     */
    @Override
    public String getPickerViewText() {
        // A null name is returned as "" so the picker never receives null.
        if (ncUnitName == null) {
            return "";
        } else {
            return ncUnitName;
        }
    }
    public int getiGameId() {
        return iGameId;
    }

    public int getiID() {
        return iID;
    }

    public boolean isbIsEnabled() {
        return bIsEnabled;
    }

    public void setNcUnitName(String ncUnitName) {
        this.ncUnitName = ncUnitName;
    }

    public void setbIsEnabled(boolean bIsEnabled) {
        this.bIsEnabled = bIsEnabled;
    }

    public void setiGameId(int iGameId) {
        this.iGameId = iGameId;
    }

    public void setiID(int iID) {
        this.iID = iID;
    }
    public ReleaseSellGameUnitItem(JSONObject object) throws JSONException{
        // The two ids use optInt and fall back to 0 if they are missing. ncUnitName and bIsEnabled
        // are required: getString and getBoolean throw JSONException when their key is absent or
        // the value cannot be read as that type.
        iID = object.optInt("iID");
        iGameId = object.optInt("iGameId");
        ncUnitName = object.getString("ncUnitName");
        bIsEnabled = object.getBoolean("bIsEnabled");
    }
    /**
     * Leaves the ids at 0, the name null and bIsEnabled false.
     */
    public ReleaseSellGameUnitItem() {
        super();
    }
}
