/*
 * Pairs an integer type code with a text value, read from JSON or set directly.
 */
package com.i7391.i7391App.model.homefragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraData {
    private int Type;
    private String Data;

    public ExtraData() {
    }

    public String getData() {
        return Data;
    }

    public int getType() {
        return Type;
    }

    public void setData(String data) {
        Data = data;
    }

    public void setType(int type) {
        Type = type;
    }
    public ExtraData(JSONObject json) throws JSONException {
        // getInt throws JSONException when Type is missing or not numeric, unlike the optInt used
        // in the sibling models, so both keys are required here.
        this.Type =json.getInt("Type");
        this.Data = json.getString("Data");
    }


    public ExtraData(int type, String data) {
        Type = type;
        Data = data;
    }
}
