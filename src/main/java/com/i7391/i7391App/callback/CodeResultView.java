/*
 * The code check reports an int resultType rather than a boolean success flag.
 */
package com.i7391.i7391App.callback;

public interface CodeResultView extends ApiCallback {

    // 验证码校验结果
    void showCodeResult(String body, int resultType);

    // message（手机号、邮箱）
    void showMessageText(String s);
}
