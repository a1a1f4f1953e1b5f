package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.NotificationSettingModel;

/**
 * 通知设定
 */

public interface NotificationSettingView extends ApiCallback {
    // 切换设定
    void showNotificationSetting(NotificationSettingModel model, int messageType);

    // 切换设定状态
    void showNotificationA(String body, int code, boolean success);
}
