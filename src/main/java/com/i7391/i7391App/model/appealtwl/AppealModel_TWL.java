/*
 * Server answer handed on unparsed: the success flag and the response body (or the error text) the
 * screen parses.
 */
package com.i7391.i7391App.model.appealtwl;

import com.i7391.i7391App.model.BaseModel;

public class AppealModel_TWL extends BaseModel {

    private boolean isSuccess;
    private String data;

    public AppealModel_TWL(boolean isSuccess, String data) {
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
