package com.i7391.i7391App.callback;

/**
 * Base callback every view extends to receive raw API results.
 */
public interface ApiCallback {

    /**
     * API 执行结果
     *
     * @param message  服务器的 info 文字或本地的失败文字
     * @param code     执行结果代码
     * @param tag      调用方给这次请求的标签
     */
    void onApiResult(String message, int code, Object tag);

}
