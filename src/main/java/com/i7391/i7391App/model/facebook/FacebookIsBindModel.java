/*
 * Holds the result of a Facebook binding check: a success flag plus a companion string. Both are
 * set by the constructor or the setters and read back through the getters, and the class inherits
 * whatever BaseModel provides.
 */
package com.i7391.i7391App.model.facebook;

import com.i7391.i7391App.model.BaseModel;

public class FacebookIsBindModel extends BaseModel {
    private boolean isSuccess;//是否绑定成功
    private String checkStr;//跳转地址

    public FacebookIsBindModel(boolean isSuccess, String checkStr) {
        this.isSuccess = isSuccess;
        this.checkStr = checkStr;
    }

    public String getCheckStr() {
        return checkStr;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setCheckStr(String checkStr) {
        this.checkStr = checkStr;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
