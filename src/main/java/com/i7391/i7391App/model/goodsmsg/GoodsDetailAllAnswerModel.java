/*
 * One page of GoodsDetailAllAnswerItem records together with the Pagination for that page.
 */
package com.i7391.i7391App.model.goodsmsg;

import com.i7391.i7391App.model.BaseModel;
import com.i7391.i7391App.model.Pagination;
import java.util.List;

public class GoodsDetailAllAnswerModel extends BaseModel {

    /**
     * The Pagination is passed first. Its getTotal() counts records over all pages, while data
     * holds only this page: for {"page":1,"pagesize":20,"total":57}, getTotal() returns 57
     * whatever the list size.
     */
    private Pagination pagination;
    private List<GoodsDetailAllAnswerItem> data;

    public GoodsDetailAllAnswerModel(Pagination pagination, List<GoodsDetailAllAnswerItem> data) {
        this.pagination = pagination;
        this.data = data;
    }

    public List<GoodsDetailAllAnswerItem> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
