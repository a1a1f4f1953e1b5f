/*
 * Server answer handed on unparsed: the success flag and the response body (or the error text) the
 * screen parses. The payMoney is the amount asked for.
 */
package com.i7391.i7391App.model.twrecharge;

import com.i7391.i7391App.model.BaseModel;

public class RechargeHiLifeModel extends BaseModel {

    private boolean isSuccess;
    private String data;
    private String payMoney;

    public RechargeHiLifeModel(boolean isSuccess, String data, String payMoney) {
        this.isSuccess = isSuccess;
        this.data = data;
        this.payMoney = payMoney;
    }

    public String getData() {
        return data;
    }
}
