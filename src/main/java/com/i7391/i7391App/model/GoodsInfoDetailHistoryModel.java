/*
 * One page of GoodsInfoHistory records together with the Pagination for that page.
 */
package com.i7391.i7391App.model;

import com.i7391.i7391App.model.goodsdetail.GoodsInfoHistory;
import java.util.List;

public class GoodsInfoDetailHistoryModel extends BaseModel {

    private List<GoodsInfoHistory> data;
    private Pagination pagination;

    public GoodsInfoDetailHistoryModel(List<GoodsInfoHistory> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }

    public List<GoodsInfoHistory> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
