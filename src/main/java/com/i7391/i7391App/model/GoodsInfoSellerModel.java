/*
 * Wraps a single GoodsInfoSeller as a BaseModel result; the empty constructor leaves data null
 * until setData is called.
 */
package com.i7391.i7391App.model;

import com.i7391.i7391App.model.goodsdetail.GoodsInfoSeller;

public class GoodsInfoSellerModel extends BaseModel {

    private GoodsInfoSeller data;

    public GoodsInfoSeller getData() {
        return data;
    }

    public void setData(GoodsInfoSeller data) {
        this.data = data;
    }

    public GoodsInfoSellerModel() {
    }

    public GoodsInfoSellerModel(GoodsInfoSeller data) {
        this.data = data;
    }
}
