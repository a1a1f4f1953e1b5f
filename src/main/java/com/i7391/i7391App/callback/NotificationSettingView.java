package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.NotificationSettingModel;

/**
 * 通知设定
 */

public interface NotificationSettingView extends ApiCallback {
    // 读取设定
    void showNotificationSetting(NotificationSettingModel model, int messageType);

    // 保存设定的结果
    void showNotificationSettingSaved(String body, int code, boolean success);
}
