/*
 * One model callback whose argument, unlike the other goods-detail views, carries no @Nullable
 * mark.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.GoodsInfoDetailHistoryModel;

/**
 * 购买记录
 */

public interface GoodsHistoryView extends ApiCallback {
    void showGoodsHistory(GoodsInfoDetailHistoryModel historyModel);
}
