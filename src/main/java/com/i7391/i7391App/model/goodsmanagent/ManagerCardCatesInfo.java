package com.i7391.i7391App.model.goodsmanagent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One part of the category of a managed goods entry; the list shows its title.
 */
public class ManagerCardCatesInfo {
    private String title;

    public ManagerCardCatesInfo(JSONObject jsonObject) throws JSONException {
        this.title = jsonObject.getString("title");
    }

    public String getTitle() {
        return title;
    }
}
