package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.UserCartInfoModel;

/**
 * Replies to daily sign-in, the sign-in status and the per-type order counts.
 */
public interface UserCartView extends ApiCallback {
    // 签到
    void showSignInResult(String s, boolean success);

    // 用户各类订单数量
    void showCartInfo(UserCartInfoModel model);

    // 获得是否能签到
    void showSignInStatus(String s, boolean success);
}
