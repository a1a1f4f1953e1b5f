/*
 * Server answer handed on unparsed, with the number of the verification step that asked for it.
 */
package com.i7391.i7391App.model;

public class VerificationModel extends BaseModel {

    private String data;
    private int type;

    public VerificationModel(String data, int type) {
        this.data = data;
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
