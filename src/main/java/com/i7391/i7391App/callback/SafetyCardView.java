package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.SafetyCardModel;

/**
 * Replies to loading the secret card. Both failure methods pass a failure message and an error code.
 */
public interface SafetyCardView extends ApiCallback {
    // 保密卡内容
    void showSafetyCard(SafetyCardModel cardModel);

    // 服务器返回失败：服务器的信息和错误码
    void showSafetyCardServerError(String message, int errCode);

    // 数据解析错误或网络失败：错误码为 0
    void showSafetyCardRequestFailed(String message, int errCode);
}
