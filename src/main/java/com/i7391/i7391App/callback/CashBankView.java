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

    // 设为常用 status no true is error; yes false
    void showBankFlagA(String s, boolean success);

    // 删除卡号
    void showBankFlagB(String s, boolean success);

    // 常用银行卡
    void showFrequentBank(FrequentlyusedbankModel bankModel);
}
