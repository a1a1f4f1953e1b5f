/*
 * One page of GoodsDetailAnswerItem records together with the Pagination for that page.
 */
package com.i7391.i7391App.model.goodsmsg;

import com.i7391.i7391App.model.BaseModel;
import com.i7391.i7391App.model.Pagination;
import java.util.List;

public class GoodsDetailAnswerModel extends BaseModel {

    private Pagination pagination;
    private List<GoodsDetailAnswerItem> data;

    /**
     * Same argument order as GoodsDetailAllAnswerModel: Pagination first, list second. Both are
     * stored as passed, with no copy or null check, and no setter changes them later.
     */
    public GoodsDetailAnswerModel(Pagination pagination, List<GoodsDetailAnswerItem> data) {
        this.pagination = pagination;
        this.data = data;
    }

    public List<GoodsDetailAnswerItem> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
