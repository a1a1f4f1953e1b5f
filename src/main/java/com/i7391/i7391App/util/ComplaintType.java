/*
 * Holds one complaint type read from JSON: the name is required, so a missing "name" makes the
 * constructor throw JSONException, while a missing or non-numeric id becomes 0.
 */
package com.i7391.i7391App.util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintType implements Serializable {

    public ComplaintType(JSONObject jsonObject) throws JSONException {
        name = jsonObject.getString("name");
        complaintTypeId = jsonObject.optInt("iComplaintTypeId");
    }

    private String name;

    private int complaintTypeId;

    public String getName() {
        return name;
    }

    public int getComplaintTypeId() {
        return complaintTypeId;
    }

    public ComplaintType() {
    }
}
