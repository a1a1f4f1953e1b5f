package com.i7391.i7391App.model.goodsmanagent;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One part of the category of a managed goods entry; the list shows its title.
 */
public class ManagerCardCatesInfo implements Serializable {
    private String title;

    public ManagerCardCatesInfo(JSONObject jsonObject) throws JSONException {
        this.title = jsonObject.getString("title");
    }

    public String getTitle() {
        return title;
    }
}
