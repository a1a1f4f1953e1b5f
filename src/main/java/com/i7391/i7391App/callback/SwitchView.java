package com.i7391.i7391App.callback;

/**
 * Release-form limits from CreateGoodsPresenter. Each callback gets the server body and true, or a
 * message and false when the request failed.
 */
public interface SwitchView extends ApiCallback {
    // 售價上下限（getmaxprice）
    void showMaxPrice(String result, boolean success);

    // 已發布數量與發布上限（getuserreleaselimit）
    void showReleaseLimit(String result, boolean success);
}
