/*
 * One callback with the game-point recharge model, plus inherited onApiResult.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.RechargeTWLModel;

/**
 * 游戏点印证码充值
 */

public interface RechargeTWLView extends ApiCallback {
    void showRechargeTWL(RechargeTWLModel twlModel);
}
