/*
 * Result holder for an app version request: a success flag plus either an AppVersionItem or an
 * error string, depending on which constructor built it.
 */
package com.i7391.i7391App.model;

public class AppVersionItemModel extends BaseModel {

    private boolean isSuccess;
    private AppVersionItem appVersionItem;
    private String errorStr;

    /**
     * Failure-style constructor: appVersionItem stays null, so callers must check isSuccess before
     * reading the item.
     */
    public AppVersionItemModel(boolean isSuccess, String errorStr) {
        this.isSuccess = isSuccess;
        this.errorStr = errorStr;
    }

    public AppVersionItem getAppVersionItem() {
        return appVersionItem;
    }

    public String getErrorStr() {
        return errorStr;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setAppVersionItem(AppVersionItem appVersionItem) {
        this.appVersionItem = appVersionItem;
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    /**
     * Success-style constructor; errorStr stays null here, so getErrorStr returns null on this
     * path.
     */
    public AppVersionItemModel(boolean isSuccess, AppVersionItem data) {
        this.isSuccess = isSuccess;
        this.appVersionItem = data;
    }
}
