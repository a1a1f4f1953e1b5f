/*
 * One card delivered with an order: its record id, card number and password (the password may be
 * empty).
 */
package com.i7391.i7391App.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCardInfo {

    private int id;
    private String cardno;
    private String cardpwd;

    public OrderCardInfo(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getInt("id");
        cardno = jsonObject.getString("cardno");
        cardpwd = jsonObject.getString("cardpwd");
    }

    public int getId() {
        return id;
    }

    public String getCardno() {
        return cardno;
    }

    public String getCardpwd() {
        return cardpwd;
    }
}
