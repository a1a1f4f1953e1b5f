/*
 * Server answer handed on unparsed: the success flag and the response body (or the error text) the
 * screen parses.
 */
package com.i7391.i7391App.model.register;

import com.i7391.i7391App.model.BaseModel;

public class RegisterModel1 extends BaseModel {

    private String data;
    private boolean isSuccess;

    public RegisterModel1(String data, boolean isSuccess) {
        this.data = data;
        this.isSuccess = isSuccess;
    }

    public String getData() {
        return data;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
