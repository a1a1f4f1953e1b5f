/*
 * One page of GoodsInfoData records together with the Pagination for that page.
 */
package com.i7391.i7391App.model;

import com.i7391.i7391App.model.goodsdetail.GoodsInfoData;
import java.util.List;

public class GoodsInfoModel extends BaseModel {

    private List<GoodsInfoData> data;
    private Pagination pagination;

    public GoodsInfoModel(List<GoodsInfoData> data, Pagination pagination) {
        this.data = data;
        this.pagination = pagination;
    }

    public List<GoodsInfoData> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }
}
