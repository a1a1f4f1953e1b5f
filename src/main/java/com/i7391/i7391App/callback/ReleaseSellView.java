package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.sell.ReleaseSellCardValueModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameServerModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.model.sell.ReleaseSellGoodsModel;
import com.i7391.i7391App.model.sell.ReleaseSellLatelyModel;
import com.i7391.i7391App.model.sell.SearchReleaseSellGoodsModel;

/**
 * Screen for publishing a sell listing. The String/boolean callbacks pass the server body and true,
 * or a message and false when the request failed.
 */
public interface ReleaseSellView extends ApiCallback {

    // 该游戏可发布的商品类别
    void showSellCategories(String result, boolean success);

    // 发布商品的结果
    void showSellReleased(String result, boolean success);

    // 最近发布的商品
    void showLatelySell(ReleaseSellLatelyModel sellLatelyModel);

    // 发布出售 售价上下限
    void showSellMaxPrice(String result, boolean success);

    // 搜索商品
    void showSearchSellGoods(SearchReleaseSellGoodsModel sellGoodsModel);

    // 已发布数量与发布上限
    void showSellReleaseLimit(String result, boolean success);

    // 是否可发布（checkrelease）
    void showSellReleaseCheck(String result, boolean success);

    // 可发布的商品列表
    void showSellGoods(ReleaseSellGoodsModel sellGoodsModel);

    // 游戏的单位列表
    void showSellGameUnit(ReleaseSellGameUnitModel model);

    // 获取游戏服务器信息
    void showSellGameServer(ReleaseSellGameServerModel model);

    // 获取卡密价值信息
    void showSellCardValue(ReleaseSellCardValueModel model);

}
