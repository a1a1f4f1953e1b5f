/*
 * Fetches the forum site notices as a JSON array and turns them into a SiteNoticeModel for a
 * SiteNoticeView. The dialog is shown first and dismissed in both callbacks; errors report through
 * onApiResult with the caller's tag. The Pagination is derived from the returned items rather than
 * from the request arguments.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.SiteNoticeView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.SiteNoticeItem;
import com.i7391.i7391App.model.SiteNoticeModel;
import com.i7391.i7391App.net.HttpHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SiteNoticeApi extends BasePresenter {
    private SiteNoticeView view;
    private Context context;

    public SiteNoticeApi(Context context, SiteNoticeView view) {
        this.context = context;
        this.view = view;
        initDialog(this.context);
    }

    /** 论坛公告 */
    public void loadSiteNotices(int pageNo, int pageSize, final String tag) {
        showDialog();

        HttpHelper.get("http://bbs.gamemart.example/forum.php?mod=sitenotice", new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, tag);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    // The body must be a top-level JSON array; a JSON object or non-JSON text
                    // throws JSONException and reports the parse-error message.
                    JSONArray object = new JSONArray(response.body());
                    if(object.length() == 0) {
                        // An empty array yields an empty list with Pagination(0, 0, 0).
                        view.showSiteNotice(new SiteNoticeModel(new ArrayList<SiteNoticeItem>(), new Pagination(0, 0, 0)));
                    } else {
                        List<SiteNoticeItem> items = new ArrayList<SiteNoticeItem>();
                        for(int i = 0; i < object.length(); i++) {
                            items.add(new SiteNoticeItem(object.getJSONObject(i)));
                        }
                        // Otherwise everything is treated as one page: page 1 with count and size
                        // both equal to the item count, e.g. 5 notices give Pagination(1, 5, 5).
                        view.showSiteNotice(new SiteNoticeModel(items, new Pagination(1, items.size(), items.size())));
                    }
                } catch (JSONException e) {
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, tag);
                    e.printStackTrace();
                }
            }
        }, true, context, false);
    }
}
