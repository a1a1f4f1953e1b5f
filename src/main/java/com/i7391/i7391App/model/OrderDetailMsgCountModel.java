/*
 * Server answer handed on unparsed: the success flag and the response body (or the error text) the
 * screen parses.
 */
package com.i7391.i7391App.model;

public class OrderDetailMsgCountModel extends BaseModel {

    private boolean isSuccess;
    private String data;

    public OrderDetailMsgCountModel(boolean isSuccess, String data) {
        this.isSuccess = isSuccess;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
