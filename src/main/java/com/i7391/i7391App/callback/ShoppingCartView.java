package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.shoppingcart.ShoppingCartModel;

/**
 * 我的购物车
 */

public interface ShoppingCartView extends ApiCallback {
    // 单个商品加入购物车
    void showCartAdded(String s, boolean success);

    // 从购物车移除商品
    void showCartItemRemoved(String s, boolean success);

    // 更新购物车商品数量：修改前和修改后的数量
    void showCartItemUpdated(String s, boolean success, int oldGoodsNum, int goodsNum);

    // 获取购物车列表
    void showShoppingCart(ShoppingCartModel shoppingCartModel);

    // 购物车内该商品的数量
    void showCartGoodsNum(String s, boolean success);
}
