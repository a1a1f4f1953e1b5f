package com.i7391.i7391App.callback;

import android.support.annotation.Nullable;

import com.i7391.i7391App.model.GoodsInfoModel;
import com.i7391.i7391App.model.goodsfilter.GoodsCardPointsModel;
import com.i7391.i7391App.model.goodsfilter.GoodsGameServerModel;

/**
 * 根据 大类小类 筛选 游戏点 和查询 卡密筛选
 */

public interface GoodsFilterView extends ApiCallback {
    // 根据小类获取游戏点的游戏信息
    void showGoodsInfo(@Nullable GoodsInfoModel infoModel);

    // 根据游戏点的游戏信息获取大区和服务器
    void showGameServer(@Nullable GoodsGameServerModel serverModel);

    // 根据游戏点的游戏信息获取点数
    void showCardPoints(@Nullable GoodsCardPointsModel pointsModel);
}
