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

    // 发布指定用户的商品
    void showCreateAssignGoodsResult(String s, boolean success);

    // 广告位竞价
    void showPlaceAdBidResult(String s, boolean success);

    // 检查是否可以发布商品
    void showCheckReleaseResult(String s, boolean success);

    // 发布商品
    void showCreateGoodsResult(String s, boolean success);

    // 编辑商品
    void showEditGoodsResult(String s, boolean success);

    // 删除商品
    void showDeleteGoodsResult(String s, boolean success);

    // 降低广告竞价
    void showReduceAdBidResult(String s, boolean success);

    // 商品列表
    void showManagerGoodsList(GoodsManagerGoodsListModel goodsListModel);

    // 游戏单位列表
    void showManagerGameUnit(ReleaseSellGameUnitModel gameUnitModel);

    // 商品详情
    void showManagerGoodsDetail(GoodsManagerGoodsDetail goodsDetail);

    // 可竞价的商品列表
    void showAdBuyGoods(AdvertisingBuyGoodsListModel buyGoodsListModel);

    // 卡密列表
    void showCardPackageDetail(GoodsManagerCardPackageDetailListModel detailListModel);

    // 竞价列表
    void showAdvertising(AdvertisingListModel listModel);

    // 我的卡包列表
    void showCardPackages(GoodsManagerCardPackageListModel cardPackageListModel);

    // 上、下架商品；tag 为 updateShelfStatus 调用时传入的 tag
    void showShelfStatusResult(int tag, String s, boolean success);

}
