/*
 * Wraps one OrderGoodsDetail as the data of a BaseModel subclass, set in the constructor and
 * replaceable through setData.
 */
package com.i7391.i7391App.model.ordergoodsdetail;

import com.i7391.i7391App.model.BaseModel;

/**
 * Description: 下架商品详情json外部类
 */
public class OrderGoodsDetailModel extends BaseModel {
	
	private OrderGoodsDetail data;

	public OrderGoodsDetail getData() {
		return data;
	}

	public void setData(OrderGoodsDetail data) {
		this.data = data;
	}

	public OrderGoodsDetailModel(OrderGoodsDetail data) {
		super();
		this.data = data;
	}
	
	
}
