/*
 * Server answer handed on unparsed: the success flag and the response body (or the error text) the
 * screen parses. The type is the message type the code was checked for.
 */
package com.i7391.i7391App.model.facebook;

import com.i7391.i7391App.model.BaseModel;

public class FacebookRegisterCodeSMSCheckModel extends BaseModel {

    private boolean isSuccess;
    private String type;
    private String data;

    public FacebookRegisterCodeSMSCheckModel(boolean isSuccess, String type, String data) {
        this.isSuccess = isSuccess;
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
