/*
 * Holds a card's two string values and an image address, and builds them empty, from three
 * strings, or by parsing JSON text with the keys num1, num2 and imgUrl. equals and hashCode read
 * the same three fields, so cards with equal strings, nulls included, act as one key in hash-based
 * collections.
 */
package com.i7391.i7391App.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SafetyCard {
    private String num1;
    private String num2;
    private String imgUrl; // 图片地址

    public SafetyCard() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (null == obj) return false;

        // Only the exact class matches, so a subclass instance is never equal. Each field is
        // compared null-safely: two nulls match, and null against a value does not.
        if (SafetyCard.class == obj.getClass()) {
            SafetyCard sc = (SafetyCard) obj;

            if (null != num1 ? !num1.equals(sc.num1) : null != sc.num1) {
                return false;
            }

            if (null != num2 ? !num2.equals(sc.num2) : null != sc.num2) {
                return false;
            }

            if (null != imgUrl ? !imgUrl.equals(sc.imgUrl) : null != sc.imgUrl) {
                return false;
            }

            return true;
        }

        return false;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getNum1() {
        return num1;
    }

    public String getNum2() {
        return num2;
    }

    @Override
    public int hashCode() {
        // Starts from num1's hash, using 0 for null, then folds in num2 and imgUrl, multiplying by
        // 31 each time. For example, num1 "a" (hash 97) with the others null gives 97, then 3007,
        // then 93217.
        int result = null != num1 ? num1.hashCode() : 0;
        result = 31 * result + (null != num2 ? num2.hashCode() : 0);
        result = 31 * result + (null != imgUrl ? imgUrl.hashCode() : 0);
        return result;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setNum1(String num1) {
        this.num1 = num1;
    }

    public void setNum2(String num2) {
        this.num2 = num2;
    }

    @Override
    public String toString() {
        return "SafetyCard{" +
                "num1='" + num1 + '\'' +
                ", num2='" + num2 + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                '}';
    }

    public SafetyCard(String data) throws JSONException {
        // Throws JSONException if the text is not a JSON object or any of the three keys is
        // absent, so no partly filled card comes out.
        JSONObject object = new JSONObject(data);
        num1 = object.getString("num1");
        num2 = object.getString("num2");
        imgUrl = object.getString("imgUrl");
    }

    public SafetyCard(String num1, String num2, String imgUrl) {
        this.num1 = num1;
        this.num2 = num2;
        this.imgUrl = imgUrl;
    }
}
