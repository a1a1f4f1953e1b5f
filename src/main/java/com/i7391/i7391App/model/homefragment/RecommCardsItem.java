/*
 * Carries the same four fields as the hot-list entry, plus an image address derived from BId
 * rather than stored.
 */
package com.i7391.i7391App.model.homefragment;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommCardsItem {
    private int Type;
    private String Text;
    private int BId;
    private String KeyAlpha;

    public int getBId() {
        return BId;
    }

    /**
     * The address is built by string concatenation on each call, so it always follows the current
     * BId. With BId 42 the name ends in card_pic_42.jpg, and an item parsed without a BId yields
     * card_pic_0.jpg.
     */
    public String getImageUrl(){
        return "https://pic.shop.example/card/card_pic_"+BId+".jpg";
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
     * Text and KeyAlpha are mandatory and throw when absent; Type and BId default to 0 through
     * optInt.
     */
    public RecommCardsItem(JSONObject json) throws JSONException {
        this.Type = json.optInt("Type");
        this.Text = json.getString("Text");
        this.BId = json.optInt("BId");
        this.KeyAlpha = json.getString("KeyAlpha");
    }

    public RecommCardsItem(int type, String text, int BId, String keyAlpha) {
        Type = type;
        Text = text;
        this.BId = BId;
        KeyAlpha = keyAlpha;
    }

    public RecommCardsItem() {
    }
}
