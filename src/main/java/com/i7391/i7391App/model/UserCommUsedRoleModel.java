/*
 * A BaseModel carrying a success flag and a list of a user's common roles. Both come from the
 * constructor and can be replaced later, and the list is kept by reference.
 */
package com.i7391.i7391App.model;

import java.util.List;

public class UserCommUsedRoleModel extends BaseModel {
    /**
     * The success flag is set separately from the list, so a caller should check it before relying
     * on data.
     */
    private boolean isSuccess;
    private List<UserCommUsedRoleItem> data; // 用户常用角色实体集合

    public UserCommUsedRoleModel(boolean isSuccess, List<UserCommUsedRoleItem> data) {
        this.isSuccess = isSuccess;
        this.data = data;
    }

    public List<UserCommUsedRoleItem> getData() {
        return data;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setData(List<UserCommUsedRoleItem> data) {
        this.data = data;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
