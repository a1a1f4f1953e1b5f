package com.i7391.i7391App.callback;

/**
 * Base callback every view extends to receive raw API results.
 */
public interface ApiCallback {

    /**
     * API 执行结果
     *
     * @param url      API 地址
     * @param code     执行结果代码
     * @param response 返回值
     */
    void onApiResult(String url, int code, Object response);

}
