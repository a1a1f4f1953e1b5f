package com.i7391.i7391App.callback;

/**
 * ATM及超商繳款支付結果
 */

public interface NoticeView extends ApiCallback {
    // ATM繳款支付結果
    void showAtmPayResult(String s);

    /**
     * Convenience-store payment result, the reply to the same query as showAtmPayResult.
     */
    void showStorePayResult(String s);
}
