/*
 * Wraps one page of bonus ledger entries with the Pagination that describes that page, extending
 * BaseModel. Both fields can be passed to the constructor or set later, and the list reference is
 * stored exactly as given.
 */
package com.i7391.i7391App.model.bonusmodel;

import com.i7391.i7391App.model.BaseModel;
import com.i7391.i7391App.model.Pagination;

import java.util.List;

/*
* 五元购 积分信息
* */
public class BonusDetailModel extends BaseModel {
    private List<BonusDetail> data;
    private Pagination pagination;

    public BonusDetailModel(List<BonusDetail> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }

    public BonusDetailModel() {
    }

    public List<BonusDetail> getData() {
        return data;
    }

    public void setData(List<BonusDetail> data) {
        this.data = data;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }
}
