/*
 * Extended by AppVersionView, FacebookBindView and UserRoleView; adds showResult with code,
 * errCode and success.
 */
package com.i7391.i7391App.callback;

public interface ResultView extends ApiCallback {
    // 获取短信验证码 结果
    void showResult(String code, int errCode, boolean success);
}
