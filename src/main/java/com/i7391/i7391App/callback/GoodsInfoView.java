/*
 * Goods detail callbacks for a full or an easy detail and for seller info, each marked @Nullable,
 * so null must be handled.
 */
package com.i7391.i7391App.callback;

import android.support.annotation.Nullable;

import com.i7391.i7391App.model.GoodsInfoSellerModel;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoDetail;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoDetailEasy;

public interface GoodsInfoView extends ApiCallback {
    // 需要登陆的货品信息
    void showGoodsDetailFull(@Nullable GoodsInfoDetail detail);

    // 不需要登陆的货品信息（加载更宽泛）
    void showGoodsDetailEasy(@Nullable GoodsInfoDetailEasy detailEasy);

    /**
     * Seller info, the same model type GoodsInfoSellerView receives.
     */
    void showGoodsSeller(@Nullable GoodsInfoSellerModel sellerModel);
}
