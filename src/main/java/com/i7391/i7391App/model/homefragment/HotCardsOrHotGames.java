/*
 * Holds one entry of a hot cards or hot games list: a type code, a text, a BId and a KeyAlpha
 * string, read from JSON or set directly.
 */
package com.i7391.i7391App.model.homefragment;

import org.json.JSONException;
import org.json.JSONObject;

public class HotCardsOrHotGames {
    private int Type;
    private String Text;
    private int BId;
    private String KeyAlpha;

    public HotCardsOrHotGames() {
    }

    public int getBId() {
        return BId;
    }

    public String getKeyAlpha() {
        return KeyAlpha;
    }

    public String getText() {
        return Text;
    }

    public int getType() {
        return Type;
    }

    public void setBId(int BId) {
        this.BId = BId;
    }

    public void setKeyAlpha(String keyAlpha) {
        KeyAlpha = keyAlpha;
    }

    public void setText(String text) {
        Text = text;
    }

    public void setType(int type) {
        Type = type;
    }
    /**
     * Text and KeyAlpha are required and throw JSONException when absent. Type and BId fall back
     * to 0 through optInt, so a missing BId cannot be told apart from a real BId of 0.
     */
    public HotCardsOrHotGames(JSONObject json) throws JSONException {
        this.Type = json.optInt("Type");
        this.Text = json.getString("Text");
        this.BId = json.optInt("BId");
        this.KeyAlpha = json.getString("KeyAlpha");
    }

    public HotCardsOrHotGames(int type, String text, int BId, String keyAlpha) {
        Type = type;
        Text = text;
        this.BId = BId;
        KeyAlpha = keyAlpha;
    }
}
