/*
 * Server answer handed on unparsed: the success flag and the response body (or the error text) the
 * screen parses. The area is the one the request was made for, so a screen can ignore answers for
 * another area.
 */
package com.i7391.i7391App.model.register;

import com.i7391.i7391App.model.BaseModel;

public class RegisterResultModel extends BaseModel {

    private String data;
    private Integer area;
    private boolean isSuccess;

    public RegisterResultModel(String data, Integer area, boolean isSuccess) {
        this.data = data;
        this.area = area;
        this.isSuccess = isSuccess;
    }

    public Integer getArea() {
        return area;
    }

    public String getData() {
        return data;
    }
}
