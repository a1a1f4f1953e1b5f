package com.i7391.i7391App.callback;

/**
 * Each callback carries the request URL, so one screen can tell concurrent requests apart.
 */
public interface ServerResultView extends ApiCallback {
    // 征友频道删除 点赞通知
    void showResultA(String url, int code, boolean b, String message);

    // 征友频道点赞 消息
    void showResultB(String url, int code, boolean b, String message);

    // 删除消息
    void showResultC(String url, int code, boolean b, String message);

    /**
     * No code parameter, unlike A, B, C and E.
     */
    void showResultD(String url, boolean b, String message);

    // 已读订单消息
    void showResultE(String url, int code, boolean b, String message);

    /**
     * No code parameter, unlike A, B, C and E.
     */
    void showResultF(String url, boolean b, String message);
}
