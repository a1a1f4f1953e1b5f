/*
 * One forum announcement: its title, the address opened in the web view and its type (1 marks a
 * highlighted notice).
 */
package com.i7391.i7391App.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteNoticeItem {

    private String title;
    private String url;
    private int type;

    public SiteNoticeItem(JSONObject jsonObject) throws JSONException {
        title = jsonObject.getString("title");
        url = jsonObject.getString("url");
        type = jsonObject.getInt("type");
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }
}
