package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.UserCartInfoModel;

/**
 * Cart checkout screen. Flags A and B report separate requests.
 */
public interface UserCartView extends ApiCallback {
    // 确认下单
    void showCartFlagA(String s, boolean success);

    // 一键下单 显示购物车信息
    void showCartInfo(UserCartInfoModel model);

    // 关闭验证码 或 发送验证码
    void showCartFlagB(String s, boolean success);
}
