/*
 * Wraps a single title string, filled from a JSON object text or a setter, with value equality on
 * that title.
 */
package com.i7391.i7391App.model.goodinfodetail;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Tel implements Serializable {
    private String title;

    public Tel() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Tel.class != o.getClass()) return false;

        Tel tel = (Tel) o;

        return title != null ? title.equals(tel.title) : tel.title == null;

    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        return title != null ? title.hashCode() : 0;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "Tel{" +
                "title='" + title + '\'' +
                '}';
    }

    /**
     * Parses the text as a JSON object and takes only its title key; malformed text or a missing
     * title throws JSONException.
     */
    public Tel(String tel) throws JSONException {
        JSONObject object = new JSONObject(tel);
        this.title = object.getString("title");
    }
}
