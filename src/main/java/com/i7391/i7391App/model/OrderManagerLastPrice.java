/*
 * Holds an order's original and changed prices as raw strings, with no numeric parsing or
 * formatting. The String constructor parses JSON text itself and requires both keys, so malformed
 * text or a missing key throws JSONException.
 */
package com.i7391.i7391App.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderManagerLastPrice {
    private String original_price;      //原价格
    private String changed_price;       //改价后的价格

    public OrderManagerLastPrice() {

    }

    public String getChanged_price() {
        return changed_price;
    }

    public String getOriginal_price() {
        return original_price;
    }

    public void setChanged_price(String changed_price) {
        this.changed_price = changed_price;
    }

    public void setOriginal_price(String original_price) {
        this.original_price = original_price;
    }

    public OrderManagerLastPrice(String original_price, String changed_price) {
        this.original_price = original_price;
        this.changed_price = changed_price;
    }

    /**
     * Takes raw JSON text rather than a JSONObject, so parsing and field reads both happen here;
     * "original_price" and "changed_price" are both required.
     */
    public OrderManagerLastPrice(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        this.original_price = jsonObject.getString("original_price");
        this.changed_price = jsonObject.getString("changed_price");
    }
}
