package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.SafetyCardModel;

/**
 * Code A is for viewing and code B is for the txt download. Both pass the code and a status.
 */
public interface SafetyCardView extends ApiCallback {
    // 非安全码列表界面 返回订单内容
    void showSafetyCard(SafetyCardModel cardModel);

    // 非安全码列表界面->查看代码
    void showSafetyCardCodeA(String code, int status);

    // 非安全码列表界面->下载txt代码
    void showSafetyCardCodeB(String code, int status);
}
