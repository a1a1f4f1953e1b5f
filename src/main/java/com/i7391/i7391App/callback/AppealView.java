package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.appeal.AppealListModel;
import com.i7391.i7391App.model.appeal.AppealRecentOrdersModel;
import com.i7391.i7391App.model.appeal.AppealReplyModel;
import com.i7391.i7391App.model.appeal.AppealTypeModel;

/**
 * 申诉
 */

public interface AppealView extends ApiCallback {
    // 申诉列表
    void showAppealList(AppealListModel listModel);

    // 申诉回复
    void showAppealReplySent(String s, boolean success);

    // 提交申诉
    void showAppealSubmitted(String s, boolean success);

    // 申诉回复列表
    void showAppealReply(AppealReplyModel replyModel);

    // 可申诉的订单
    void showRecentOrders(AppealRecentOrdersModel recentOrdersModel);

    // 可申诉 的理由类型
    void showAppealTypes(AppealTypeModel typeModel);
}
