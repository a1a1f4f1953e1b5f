package com.i7391.i7391App.callback;

/**
 * Each callback carries the caller's tag, so one screen can tell concurrent requests apart.
 */
public interface ServerResultView extends ApiCallback {
    // 征友频道删除 点赞通知
    void showMessageDeleted(String body, int msgId, boolean success, String tag);

    // 征友频道点赞 消息
    void showSystemMessageMarkedRead(String body, int msgId, boolean success, String tag);

    // 删除消息
    void showOrderMessageDeleted(String body, int msgId, boolean success, String tag);

    /**
     * No message id parameter, unlike the single-message callbacks.
     */
    void showAllOrderMessagesMarkedRead(String body, boolean success, String tag);

    // 已读订单消息
    void showMessageMarkedRead(String body, int msgId, boolean success, String tag);

    /**
     * No message id parameter, unlike the single-message callbacks.
     */
    void showAllSystemMessagesMarkedRead(String body, boolean success, String tag);
}
