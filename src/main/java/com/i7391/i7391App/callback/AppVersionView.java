/*
 * Callbacks for main messages, app version and a version flag; through ResultView an implementer
 * also handles showResult and onApiResult.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.AppVersionItemModel;
import com.i7391.i7391App.model.mainmessage.MainMessageModel;

public interface AppVersionView extends ResultView {
    // 主界面消息查询 不需要登录
    void showMainMessages(MainMessageModel messageModel);

    // 版本信息，不需要登录
    void showAppVersion(AppVersionItemModel versionItemModel);

    // 标志
    void showVersionFlag(String s, boolean success);
}
