/*
 * Wraps one page of card package summaries with its Pagination, extending BaseModel. Both are
 * stored by reference as passed, with no copy or null check, so a caller that later edits its list
 * changes what getData returns.
 */
package com.i7391.i7391App.model.goodsmanagent;

import com.i7391.i7391App.model.BaseModel;
import com.i7391.i7391App.model.Pagination;

import java.util.List;

public class GoodsManagerCardPackageListModel extends BaseModel {
        private List<GoodsManagerCardPackageListItem> data;

        private Pagination pagination;

    public GoodsManagerCardPackageListModel(List<GoodsManagerCardPackageListItem> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }

    public List<GoodsManagerCardPackageListItem> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setData(List<GoodsManagerCardPackageListItem> data) {
        this.data = data;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }
}
