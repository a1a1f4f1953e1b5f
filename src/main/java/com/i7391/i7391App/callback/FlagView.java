package com.i7391.i7391App.callback;

/**
 * Bail-deposit screens. Each callback gets the server body and true, or a message and false when
 * the request failed.
 */
public interface FlagView extends ApiCallback {
    // 保證金金額
    void showBailDeposit(String result, boolean success);

    // 保證金申請（交易密碼驗證）的結果
    void showDepositApplied(String result, boolean success);
}
