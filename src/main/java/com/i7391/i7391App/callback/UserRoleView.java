/*
 * Role message, commonly used role and goods detail callbacks; both model callbacks are @Nullable,
 * and ResultView adds showResult.
 */
package com.i7391.i7391App.callback;

import android.support.annotation.Nullable;

import com.i7391.i7391App.model.UserCommUsedRoleModel;
import com.i7391.i7391App.model.goodsdetail.GoodsInfoDetail;

public interface UserRoleView extends ResultView {
    // 提示信息
    void showRoleMessage(String s);

    void showUsedRole(@Nullable UserCommUsedRoleModel usedRoleModel);

    void showGoodsDetail(@Nullable GoodsInfoDetail detail);

}
