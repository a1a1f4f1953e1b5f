package com.i7391.i7391App.callback;

/**
 * Each callback carries the caller's tag, so one screen can tell concurrent requests apart.
 */
public interface ServerResultView extends ApiCallback {
    // one message deleted
    void showMessageDeleted(String body, int msgId, boolean success, String tag);

    // one system message marked read
    void showSystemMessageMarkedRead(String body, int msgId, boolean success, String tag);

    // one order message deleted
    void showOrderMessageDeleted(String body, int msgId, boolean success, String tag);

    /**
     * No message id parameter, unlike the single-message callbacks.
     */
    void showAllOrderMessagesMarkedRead(String body, boolean success, String tag);

    // one message marked read
    void showMessageMarkedRead(String body, int msgId, boolean success, String tag);

    /**
     * No message id parameter, unlike the single-message callbacks.
     */
    void showAllSystemMessagesMarkedRead(String body, boolean success, String tag);
}
