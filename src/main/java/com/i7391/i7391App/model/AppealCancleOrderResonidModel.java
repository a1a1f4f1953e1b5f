/*
 * Pairs a success flag with the list of AppealCancleOrderResonidItem reasons that a caller can
 * show as picker choices.
 */
package com.i7391.i7391App.model;

import java.util.List;

public class AppealCancleOrderResonidModel extends BaseModel {

    private boolean isSuccess;
    private List<AppealCancleOrderResonidItem> data;

    /**
     * The list reference is stored as given and not copied, and it can be null if the caller
     * passes null.
     */
    public AppealCancleOrderResonidModel(boolean isSuccess, List<AppealCancleOrderResonidItem> data) {
        this.isSuccess = isSuccess;
        this.data = data;
    }

    public List<AppealCancleOrderResonidItem> getData() {
        return data;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setData(List<AppealCancleOrderResonidItem> data) {
        this.data = data;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
