package com.i7391.i7391App.callback;

/**
 * 得到 true 或 false 的商品查询
 */

public interface GoodsFlagView extends ApiCallback {
    /**
     * The flag comes after the message.
     */
    void showGoodsFlag(String s, boolean flag);
}
