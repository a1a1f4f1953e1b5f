package com.i7391.i7391App.callback;

/**
 * 小铃铛提示
 */

public interface NoticeView extends ApiCallback {
    // 小铃铛出现消息
    void showNoticeA(String s);

    /**
     * Second bell message, separate from A.
     */
    void showNoticeB(String s);
}
