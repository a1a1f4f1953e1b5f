package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.BlacklistModel;

/**
 * 黑名单
 */

public interface BlacklistView extends ApiCallback {
    // 解除禁止卖货
    void showBlacklistA(String s, boolean success);

    // 黑名单列表
    void showBlacklist(BlacklistModel blacklistModel);

    // 解除 黑名单
    void showBlacklistB(String s, boolean success);
}
