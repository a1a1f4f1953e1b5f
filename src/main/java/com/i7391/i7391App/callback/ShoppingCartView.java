package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.shoppingcart.ShoppingCartModel;

/**
 * 我的购物车
 */

public interface ShoppingCartView extends ApiCallback {
    // 删除
    void showCartA(String s, boolean success);

    // 单个商品加入购物车
    void showCartB(String s, boolean success);

    // 获取购物车数量
    void showCartCount(String s, boolean success, int position, int goodsNum);

    // 获取购物车列表
    void showShoppingCart(ShoppingCartModel shoppingCartModel);

    // 清空购物车
    void showCartC(String s, boolean success);
}
