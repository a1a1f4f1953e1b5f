package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.bonusmodel.BonusDetailModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawHistoryModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawListModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawsModel;

/**
 * Bonus and scratch-card screens. Flags A, B and C are separate requests, and each passes a
 * message and whether it failed.
 */
public interface BonusView extends ApiCallback {
    // 额度明细
    void showBonusDetail(BonusDetailModel bonusDetailModel);

    // 刮刮卡
    void showBonusFlagA(String s, boolean success);

    // 刮刮卡中奖历史
    void showLuckdrawHistory(BonusLuckdrawHistoryModel historyModel);

    /**
     * Has no label. Its request is separate from flags A and C.
     */
    void showBonusFlagB(String s, boolean success);

    // 可领取的刮刮卡
    void showLuckdraws(BonusLuckdrawsModel luckdrawsModel);

    // 刮刮卡列表
    void showLuckdrawList(BonusLuckdrawListModel listModel);

    // 刮刮卡
    void showBonusFlagC(String s, boolean success);
}
