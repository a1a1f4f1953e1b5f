package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.BlacklistModel;

/**
 * 黑名单
 */

public interface BlacklistView extends ApiCallback {
    // 解除 黑名单
    void showBlacklistRemoved(String s, boolean success);

    // 黑名单列表
    void showBlacklist(BlacklistModel blacklistModel);

    // 加入 黑名单
    void showBlacklistAdded(String s, boolean success);
}
