/*
 * Parses a JSON text into an object whose equality and hash code depend only on its title, so two
 * cards with the same title count as the same.
 */
package com.i7391.i7391App.model.goodinfodetail;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one title string parsed from a nested JSON text such as {"title":"x"}.
 */
public class IDCard implements Serializable {
    private String title;

    public IDCard(String jsonString) throws JSONException {
        // Throws JSONException when the text is not a JSON object or lacks a title key.
        JSONObject object = new JSONObject(jsonString);
        this.title = object.getString("title");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || IDCard.class != o.getClass()) return false;
        return title != null ? title.equals(((IDCard) o).title) : ((IDCard) o).title == null;
    }

    @Override
    public int hashCode() {
        return title != null ? title.hashCode() : 0;
    }
}
