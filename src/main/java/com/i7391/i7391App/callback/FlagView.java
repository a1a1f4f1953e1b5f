package com.i7391.i7391App.callback;

/**
 * Two independent success and failure results.
 */
public interface FlagView extends ApiCallback {
    // 成功/失败
    void showFlagA(String s, boolean success);

    /**
     * Second flag result, separate from A.
     */
    void showFlagB(String s, boolean success);
}
