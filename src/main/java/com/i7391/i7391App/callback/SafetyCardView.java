package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.SafetyCardModel;

/**
 * Code A is for viewing and code B is for the txt download. Both pass a failure message and the server's error code.
 */
public interface SafetyCardView extends ApiCallback {
    // 非安全码列表界面 返回订单内容
    void showSafetyCard(SafetyCardModel cardModel);

    // 非安全码列表界面->查看代码
    void showSafetyCardCodeA(String message, int errCode);

    // 非安全码列表界面->下载txt代码
    void showSafetyCardCodeB(String message, int errCode);
}
