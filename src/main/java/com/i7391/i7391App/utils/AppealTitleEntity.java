/*
 * Builds a serializable complaint type from a JSON object, reading the "name" string and the
 * "iComplaintTypeId" integer.
 */
package com.i7391.i7391App.utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppealTitleEntity implements Serializable {

    private String name;
    private int complaintTypeId;

    /**
     * Throws JSONException if either key is missing, so no half-filled entity is returned.
     */
    public AppealTitleEntity(JSONObject jsonObject) throws JSONException {
        this.name = jsonObject.getString("name");
        this.complaintTypeId = jsonObject.getInt("iComplaintTypeId");
    }

    public AppealTitleEntity() {}

    public int getComplaintTypeId() {
        return complaintTypeId;
    }

    public String getName() {
        return name;
    }

}
