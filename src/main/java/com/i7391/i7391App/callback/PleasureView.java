package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.MyPleasureModel;

/**
 * Followed-items list plus a message-only result.
 */
public interface PleasureView extends ApiCallback {
    // 我的关注 列表
    void showPleasure(MyPleasureModel pleasureModel);

    // status 为 -2 或 1
    void showPleasureMessage(String s);
}
