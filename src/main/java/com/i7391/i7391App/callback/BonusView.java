package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.bonusmodel.BonusDetailModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawHistoryModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawListModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawsModel;

/**
 * Bonus and scratch-card screens. showLuckdrawResult, showItemPrizeClaimed and showItemMallPrize
 * each pass the reply body, or a message on network failure, and whether the request succeeded.
 */
public interface BonusView extends ApiCallback {
    // 额度明细
    void showBonusDetail(BonusDetailModel bonusDetailModel);

    // 抽奖结果
    void showLuckdrawResult(String s, boolean success);

    // 刮刮卡中奖历史
    void showLuckdrawHistory(BonusLuckdrawHistoryModel historyModel);

    // 提交实物奖品的收件资料
    void showItemPrizeClaimed(String s, boolean success);

    // 可领取的刮刮卡
    void showLuckdraws(BonusLuckdrawsModel luckdrawsModel);

    // 刮刮卡列表
    void showLuckdrawList(BonusLuckdrawListModel listModel);

    // 实物奖品的收件资料
    void showItemMallPrize(String s, boolean success);
}
