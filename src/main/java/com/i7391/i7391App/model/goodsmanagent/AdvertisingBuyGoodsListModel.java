/*
 * Carries the result of fetching the goods offered for an advertising purchase. On success it
 * holds a success flag with the item list; on failure it holds a failure flag with an error text.
 * Each constructor fills only its own pair, so errorStr is null after the list constructor and
 * data is null after the error constructor.
 */
package com.i7391.i7391App.model.goodsmanagent;

import com.i7391.i7391App.model.BaseModel;

import java.util.List;

public class AdvertisingBuyGoodsListModel extends BaseModel {

    private boolean isSuccess;
    private List<AdvertisingBuyGoodsListItem> data;
    private String errorStr;

    public AdvertisingBuyGoodsListModel(List<AdvertisingBuyGoodsListItem> data, boolean isSuccess) {
        this.data = data;
        this.isSuccess = isSuccess;
    }

    public List<AdvertisingBuyGoodsListItem> getData() {
        return data;
    }

    public String getErrorStr() {
        return errorStr;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setData(List<AdvertisingBuyGoodsListItem> data) {
        this.data = data;
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public AdvertisingBuyGoodsListModel(String errorStr, boolean isSuccess) {
        this.errorStr = errorStr;
        this.isSuccess = isSuccess;
    }
}
