/*
 * A BaseModel carrying a card information string and a flag for whether checking succeeded. Both
 * are given at construction and can be changed later.
 */
package com.i7391.i7391App.model;

public class TWCardModel extends BaseModel{
    private String data;//卡信息
    private boolean checkSuccess;//校验是否成功

    public TWCardModel(String data,boolean checkSuccess) {
        this.data = data;
        this.checkSuccess = checkSuccess;
    }

    public String getData() {
        return data;
    }

    public boolean isCheckSuccess() {
        return checkSuccess;
    }

    public void setCheckSuccess(boolean checkSuccess) {
        this.checkSuccess = checkSuccess;
    }

    public void setData(String data) {
        this.data = data;
    }
}
