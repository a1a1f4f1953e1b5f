/*
 * Carries the result of a lucky-draw history request: a success flag plus either the list of prize
 * records or an error message, depending on which constructor was used.
 */
package com.i7391.i7391App.model.bonusmodel;

import com.i7391.i7391App.model.BaseModel;

import java.util.List;

public class BonusLuckdrawHistoryModel extends BaseModel {

    private boolean isSuccess;
    private List<BonusLuckdrawHistoryItem> data;
    private String errorStr;

    /**
     * This is the success form, and it leaves errorStr null.
     */
    public BonusLuckdrawHistoryModel(boolean isSuccess, List<BonusLuckdrawHistoryItem> data) {
        this.isSuccess = isSuccess;
        this.data = data;
    }

    public List<BonusLuckdrawHistoryItem> getData() {
        return data;
    }

    public String getErrorStr() {
        return errorStr;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setData(List<BonusLuckdrawHistoryItem> data) {
        this.data = data;
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }


    /**
     * This is the failure form, and it leaves data null, so callers should check isSuccess before
     * reading the list.
     */
    public BonusLuckdrawHistoryModel(boolean isSuccess, String errorStr) {
        this.isSuccess = isSuccess;
        this.errorStr = errorStr;
    }
}
