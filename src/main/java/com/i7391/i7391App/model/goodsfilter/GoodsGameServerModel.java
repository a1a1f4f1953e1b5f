/*
 * Wraps the list of GoodsGameServer entries returned with a BaseModel response. The list reference
 * is kept as given and stays null after the no-argument constructor until setData is called.
 */
package com.i7391.i7391App.model.goodsfilter;

import com.i7391.i7391App.model.BaseModel;

import java.util.List;

public class GoodsGameServerModel extends BaseModel {
    private List<GoodsGameServer> data;

    public GoodsGameServerModel() {
    }

    public List<GoodsGameServer> getData() {
        return data;
    }

    public void setData(List<GoodsGameServer> data) {
        this.data = data;
    }

    public GoodsGameServerModel(List<GoodsGameServer> data) {
        this.data = data;
    }
}
