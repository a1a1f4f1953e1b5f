package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.goodsmanagent.AdvertisingBuyGoodsListModel;
import com.i7391.i7391App.model.goodsmanagent.AdvertisingListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageDetailListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerCardPackageListModel;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsDetail;
import com.i7391.i7391App.model.goodsmanagent.GoodsManagerGoodsListModel;
import com.i7391.i7391App.model.sell.ReleaseSellGameUnitModel;

/**
 * 商品管理列表
 */

public interface GoodsManagerView extends ApiCallback {
    // 取消竞价
    void showCancelBidResult(String s, boolean success);

    // 试竞价
    void showTryBidResult(String s, boolean success);

    // 置顶
    void showManagerFlagC(String s, boolean success);

    // 广告位竞价
    void showPlaceAdBidResult(String s, boolean success);

    // 一口价 改为 拍卖价
    void showManagerFlagE(String s, boolean success);

    // 修改游戏名称
    void showManagerFlagF(String s, boolean success);

    // 修改卡包部分信息
    void showManagerFlagG(String s, boolean success);

    // 修改游戏角色
    void showManagerFlagH(String s, boolean success);

    // 降低广告竞价
    void showReduceAdBidResult(String s, boolean success);

    // 商品列表
    void showManagerGoodsList(GoodsManagerGoodsListModel goodsListModel);

    // 开户时间等
    void showManagerGameUnit(ReleaseSellGameUnitModel gameUnitModel);

    // 商品搜索
    void showManagerGoodsDetail(GoodsManagerGoodsDetail goodsDetail);

    // 推广商品购买记录信息
    void showAdBuyGoods(AdvertisingBuyGoodsListModel buyGoodsListModel);

    // 卡密列表
    void showCardPackageDetail(GoodsManagerCardPackageDetailListModel detailListModel);

    // 广告列表
    void showAdvertising(AdvertisingListModel listModel);

    // 卡密管理——>卡密搜索
    void showCardPackages(GoodsManagerCardPackageListModel cardPackageListModel);

    // 打开/关闭开关，报错 显示信息 int: false/true
    void showManagerResult(int requestCode, String s, boolean success);

}
