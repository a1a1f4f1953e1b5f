/*
 * Submits a user suggestion with its type, source, content, contact and version details, and
 * reports to a SuggestionsView. The dialog is shown before the post and dismissed in both
 * callbacks. Success wraps the raw body in a SuggestionsModel flagged true without inspecting it;
 * failure wraps the fixed server-failure message with false.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.SuggestionsView;
import com.i7391.i7391App.model.SuggestionsModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Map;

public class SuggestionApi extends BasePresenter {
    private SuggestionsView view;
    private Context context;

    public SuggestionApi(Context context, SuggestionsView view) {
        this.context = context;
        this.view = view;
        initDialog(this.context);
    }

    /** 提交意见建议 */
    public void submitSuggestion(int suggesttype, int source, String content,
                                 String contact, String osversion, String appversion) {
        showDialog();
        Map<String, String> map = buildTokenParams("order", "evaluation");
        // Both ints are sent as decimal text, e.g. suggesttype 3 becomes "3".
        map.put("suggesttype", String.valueOf(suggesttype));
        map.put("source", String.valueOf(source));
        map.put("content", content);
        map.put("contact", contact);
        map.put("osversion", osversion);
        map.put("appversion", appversion);
        // ostype is always sent as "1", whatever the caller passes.
        map.put("ostype", "1");
        HttpHelper.post("https://app.api.gamemart.example/api/usersuggest/addusersuggest", map, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showSuggestions(new SuggestionsModel(false, "伺服器不給力"));
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                // True only means the request completed; the server's verdict stays in the body.
                view.showSuggestions(new SuggestionsModel(true, response.body()));
            }
        }, false, context, false);
    }
}
