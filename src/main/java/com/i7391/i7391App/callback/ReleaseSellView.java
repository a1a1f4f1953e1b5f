package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.sell.ReleaseSellCardValueModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameServerModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;
import com.i7391.i7391App.model.sell.ReleaseSellGoodsModel;
import com.i7391.i7391App.model.sell.ReleaseSellLatelyModel;
import com.i7391.i7391App.model.sell.SearchReleaseSellGoodsModel;

/**
 * Screen for publishing a sell listing. The String/boolean callbacks pass the server message and
 * whether the request failed.
 */
public interface ReleaseSellView extends ApiCallback {

    // 发布出售游戏大类（标题0）
    void showSellTitle(String s, boolean success);

    // 发布出售游戏小类（标题1）
    void showSellSubtitle(String s, boolean success);

    // 发布商品 设置商品售价（最近发布数据）
    void showLatelySell(ReleaseSellLatelyModel sellLatelyModel);

    // 发布出售 添加标签
    void showSellTagged(String s, boolean success);

    // 搜索商品
    void showSearchSellGoods(SearchReleaseSellGoodsModel sellGoodsModel);

    // 变成一口价
    void showSellDisabled(String s, boolean success);

    // 发布出售 调整售价
    void showSellHidden(String s, boolean success);

    // 发布出售 发布卡密商品
    void showSellGoods(ReleaseSellGoodsModel sellGoodsModel);

    // 游戏角色出售
    void showSellGameUnit(ReleaseSellGameUnitModel model);

    // 获取游戏服务器信息
    void showSellGameServer(ReleaseSellGameServerModel model);

    // 获取卡密价值信息
    void showSellCardValue(ReleaseSellCardValueModel model);

}
