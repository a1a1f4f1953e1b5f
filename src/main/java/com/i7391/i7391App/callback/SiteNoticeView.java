/*
 * Passes SiteNoticeModel, the same type HomeFragmentView's showHomeNotice receives.
 */
package com.i7391.i7391App.callback;

import com.i7391.i7391App.model.SiteNoticeModel;

/**
 * 网站公告
 */

public interface SiteNoticeView extends ApiCallback {
    void showSiteNotice(SiteNoticeModel noticeModel);
}
