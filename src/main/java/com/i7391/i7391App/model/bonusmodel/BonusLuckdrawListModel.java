/*
 * Bundles a page of BonusLuckdrawListItem records with its Pagination under BaseModel. The only
 * constructor takes both values, and the setters can replace either one afterwards.
 */
package com.i7391.i7391App.model.bonusmodel;

import com.i7391.i7391App.model.BaseModel;
import com.i7391.i7391App.model.Pagination;

import java.util.List;

public class BonusLuckdrawListModel extends BaseModel {

    private List<BonusLuckdrawListItem> data;
    private Pagination pagination;

    public BonusLuckdrawListModel(List<BonusLuckdrawListItem> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }

    public List<BonusLuckdrawListItem> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setData(List<BonusLuckdrawListItem> data) {
        this.data = data;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }
}
