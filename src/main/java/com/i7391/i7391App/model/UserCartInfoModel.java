/*
 * Wraps one UserCartInfo as a BaseModel, kept by reference and replaceable through the setter.
 */
package com.i7391.i7391App.model;

public class UserCartInfoModel extends BaseModel{
    private UserCartInfo data;//UserCartInfo实体

    public UserCartInfoModel(UserCartInfo data) {
        this.data = data;
    }

    public UserCartInfo getData() {
        return data;
    }

    public void setData(UserCartInfo data) {
        this.data = data;
    }
}
