/*
 * Server answer handed on unparsed: the success flag and the response body (or the error text) the
 * screen parses. The msgtype is the one the code was checked for.
 */
package com.i7391.i7391App.model.register;

import com.i7391.i7391App.model.BaseModel;

public class RegisterModel2 extends BaseModel {

    private String data;
    private String msgtype;
    private boolean isSuccess;

    public RegisterModel2(String data, String msgtype, boolean isSuccess) {
        this.data = data;
        this.msgtype = msgtype;
        this.isSuccess = isSuccess;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public String getData() {
        return data;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
