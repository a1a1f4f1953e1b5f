/*
 * Server answer handed on unparsed: the success flag and the response body (or the error text) the
 * screen parses. The type is the code type the check was made for.
 */
package com.i7391.i7391App.model;

public class FacebookCodeOutTimeCheckModel extends BaseModel {

    private boolean isSuccess;
    private String type;
    private String data;

    public FacebookCodeOutTimeCheckModel(boolean isSuccess, String type, String data) {
        this.isSuccess = isSuccess;
        this.type = type;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
