/*
 * Server answer handed on unparsed: the success flag and the response body (or the error text) the
 * screen parses.
 */
package com.i7391.i7391App.model.facebook;

import com.i7391.i7391App.model.BaseModel;

public class FacebookBindCodeSMSModel extends BaseModel {

    private boolean isSuccess;
    private String resultStr;

    public FacebookBindCodeSMSModel(boolean isSuccess, String resultStr) {
        this.isSuccess = isSuccess;
        this.resultStr = resultStr;
    }

    public String getResultStr() {
        return resultStr;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
