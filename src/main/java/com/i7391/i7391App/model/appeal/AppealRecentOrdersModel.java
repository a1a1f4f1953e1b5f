/*
 * The user's recent orders an appeal can be made for. On success it holds the list; on failure the
 * error code and the message set by the presenter.
 */
package com.i7391.i7391App.model.appeal;

import com.i7391.i7391App.model.BaseModel;

import java.util.List;

public class AppealRecentOrdersModel extends BaseModel {

    private boolean isSuccess;
    private int errCode;
    private String msg;
    private List<AppealRecentOrdersItem> data;

    public AppealRecentOrdersModel(boolean isSuccess, int errCode) {
        this.isSuccess = isSuccess;
        this.errCode = errCode;
    }

    public AppealRecentOrdersModel(boolean isSuccess, List<AppealRecentOrdersItem> data) {
        this.isSuccess = isSuccess;
        this.data = data;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<AppealRecentOrdersItem> getData() {
        return data;
    }
}
