package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.appealtwl.AppealListModel_TWL;
import com.i7391.i7391App.model.appealtwl.AppealModel_TWL;

/**
 * 申诉 游戏点
 */

public interface AppealTwlView extends ApiCallback {
    // 申诉列表 游戏点 已提交申诉 列表
    void showAppealList(AppealListModel_TWL appealListModel);

    // 申诉详情 游戏点
    void showAppealDetail(AppealModel_TWL appealModel);
}
