package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.cash.FrequentlyusedbankModel;
import com.i7391.i7391App.model.cashbank.CashBranchBankModel;
import com.i7391.i7391App.model.cashbank.GeneralBankModel;

/**
 * 钱包实施现金
 * 提现相关
 */

public interface CashBankView extends ApiCallback {
    // 公用列表
    void showGeneralBank(GeneralBankModel bankModel);

    // 分行列表
    void showBranchBank(CashBranchBankModel branchBankModel);

    // 提交提现申请的结果; success true means the server replied, false a network failure
    void showCashOutSubmitted(String s, boolean success);

    // 提现信息
    void showCashOutInfo(String s, boolean success);

    // 常用银行卡
    void showFrequentBank(FrequentlyusedbankModel bankModel);
}
