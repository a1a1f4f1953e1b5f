/*
 * Seller info may arrive null, as its @Nullable mark allows, while the order goods detail model
 * carries no such mark.
 */
package com.i7391.i7391App.callback;

import android.support.annotation.Nullable;

import com.i7391.i7391App.model.GoodsInfoSellerModel;
import com.i7391.i7391App.model.ordergoodsdetail.OrderGoodsDetailModel;

public interface GoodsInfoSellerView extends ApiCallback {
    // 卖家信息
    void showSellerInfo(@Nullable GoodsInfoSellerModel sellerModel);

    // 需要商品ID和额外商品ID
    void showOrderGoodsDetail(OrderGoodsDetailModel orderGoodsDetailModel);
}
