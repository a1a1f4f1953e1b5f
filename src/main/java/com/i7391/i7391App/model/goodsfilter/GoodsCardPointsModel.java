/*
 * Wraps the list of GoodsCard options returned with a BaseModel response; the list reference is
 * stored and handed out as given.
 */
package com.i7391.i7391App.model.goodsfilter;

import com.i7391.i7391App.model.BaseModel;

import java.util.List;

public class GoodsCardPointsModel extends BaseModel {
    private List<GoodsCard> data;

    public GoodsCardPointsModel() {
    }

    public List<GoodsCard> getData() {
        return data;
    }

    public void setData(List<GoodsCard> data) {
        this.data = data;
    }

    public GoodsCardPointsModel(List<GoodsCard> data) {
        this.data = data;
    }
}
