package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.SiteNoticeModel;
import com.i7391.i7391App.model.homefragment.HomeFragmentModel;

/**
 * 首页
 */

public interface HomeFragmentView extends ApiCallback {
    // 首页未读消息 和 信息通知
    void showHomeFragment(HomeFragmentModel fragmentModel);

    // 首页小铃铛
    void showHomeNotice(SiteNoticeModel noticeModel);
}
