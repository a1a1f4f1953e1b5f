/*
 * Carries the lucky-draw pool response: a success flag, the pool entries, the draw cost as a
 * string and an info message. All four values are supplied through the single constructor.
 */
package com.i7391.i7391App.model.bonusmodel;

import com.i7391.i7391App.model.BaseModel;

import java.util.List;

/*
* 幸运抽奖
* */
public class BonusLuckdrawsModel extends BaseModel {
    private boolean isSuccess;
    private List<BonusLuckdrawItem> data;
    /**
     * The cost is held as a String, so any arithmetic on it needs a parse first.
     */
    private String PrizeCost;
    private String info;


    /**
     * There is no no-arg constructor, so every field must be given up front, passing null where a
     * value is absent.
     */
    public BonusLuckdrawsModel(boolean isSuccess, List<BonusLuckdrawItem> data, String prizeCost, String info) {
        this.isSuccess = isSuccess;
        this.data = data;
        PrizeCost = prizeCost;
        this.info = info;
    }

    public List<BonusLuckdrawItem> getData() {
        return data;
    }

    public String getInfo() {
        return info;
    }

    public String getPrizeCost() {
        return PrizeCost;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setData(List<BonusLuckdrawItem> data) {
        this.data = data;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setPrizeCost(String prizeCost) {
        PrizeCost = prizeCost;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }


}
