/*
 * One page of GoodsLeaveMessageDetailItem records together with the Pagination for that page.
 */
package com.i7391.i7391App.model.goodsmsg;

import com.i7391.i7391App.model.BaseModel;
import com.i7391.i7391App.model.Pagination;
import java.util.List;

/**
 * No setters: the fields are set only when the constructor runs.
 */
public class GoodsLeaveMessageDetailModel extends BaseModel {

    private Pagination pagination;
    private List<GoodsLeaveMessageDetailItem> data;

    /**
     * Pagination comes first; both references are kept as passed, with no copy or null check, so
     * later edits to the list show through getData.
     */
    public GoodsLeaveMessageDetailModel(Pagination pagination, List<GoodsLeaveMessageDetailItem> data) {
        this.pagination = pagination;
        this.data = data;
    }

    public List<GoodsLeaveMessageDetailItem> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
