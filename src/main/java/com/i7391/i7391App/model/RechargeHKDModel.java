/*
 * Server answer handed on unparsed: the response body the screen parses.
 */
package com.i7391.i7391App.model;

public class RechargeHKDModel extends BaseModel {

    private String data;

    public RechargeHKDModel(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
