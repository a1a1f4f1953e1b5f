/*
 * Holds one picker option read from JSON, a display name from "name" and a site id from "siteid",
 * both kept as strings.
 */
package com.i7391.i7391App.utils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.i7391.i7391App.uilibrary.picker.model.PickerViewItem;

public class OptionsEntity implements PickerViewItem, Serializable {

    private String name;
    private String siteId;

    /**
     * The picker's label is the name alone, so two options with the same name look identical.
     */
    @Override
    public String getPickerViewText() {
        return this.name;
    }

    public OptionsEntity(JSONObject jsonObject) throws JSONException {
        this.name = jsonObject.getString("name");
        this.siteId = jsonObject.getString("siteid");
    }

    /**
     * Leaves both fields null.
     */
    public OptionsEntity() {}

    public String getName() {
        return name;
    }

    public String getSiteId() {
        return siteId;
    }

}
