/*
 * One page of TWHiLifeRechargeHistoryItem records together with the Pagination for that page.
 */
package com.i7391.i7391App.model.twrecharge;

import com.i7391.i7391App.model.BaseModel;
import com.i7391.i7391App.model.Pagination;
import java.util.List;

/**
 * Fields are assigned only in the constructor; there are no setters.
 */
public class TWHiLifeRechargeHistoryModel extends BaseModel {

    private List<TWHiLifeRechargeHistoryItem> data;
    private Pagination pagination;

    /**
     * Data comes before pagination; the list reference is stored as passed, not copied or
     * null-checked, so getData returns that same list.
     */
    public TWHiLifeRechargeHistoryModel(List<TWHiLifeRechargeHistoryItem> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }

    public List<TWHiLifeRechargeHistoryItem> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
