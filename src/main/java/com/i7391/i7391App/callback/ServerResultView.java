package com.i7391.i7391App.callback;

/**
 * Each callback carries the caller's tag, so one screen can tell concurrent requests apart.
 */
public interface ServerResultView extends ApiCallback {
    // 征友频道删除 点赞通知
    void showResultA(String body, int msgId, boolean success, String tag);

    // 征友频道点赞 消息
    void showResultB(String body, int msgId, boolean success, String tag);

    // 删除消息
    void showResultC(String body, int msgId, boolean success, String tag);

    /**
     * No message id parameter, unlike A, B, C and E.
     */
    void showResultD(String body, boolean success, String tag);

    // 已读订单消息
    void showResultE(String body, int msgId, boolean success, String tag);

    /**
     * No message id parameter, unlike A, B, C and E.
     */
    void showResultF(String body, boolean success, String tag);
}
