/*
 * One callback passing the reply string and a success flag, plus onApiResult.
 */
package com.i7391.i7391App.callback;

public interface ToggleView extends ApiCallback {
    // 抽屉背包开关
    void showToggle(String s, boolean success);
}
