/*
 * Posts delete and mark-as-read requests for two kinds of message and reports each outcome to a
 * ServerResultView. All four methods follow one pattern: build the token parameter map, add the
 * message id, post, then pass the raw reply or a fixed failure message to the view. The id, a
 * success flag and the caller's tag go along with it. No loading dialog is shown here, although
 * the constructor prepares one.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.ServerResultView;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Map;

public class MessagePresenter extends BasePresenter{

    private Context context;
    private ServerResultView view;

    public MessagePresenter(Context context, ServerResultView view){
        this.context = context;
        this.view = view;
        initDialog(context);
    }

    public void deleteOrderMsg(final int msgId, final String tag){
        Map<String, String> map = buildTokenParams("order", "evaluation");
        // The delete endpoints take the id under msgidlist and the read endpoints use msgid. Here
        // the list holds one id written as decimal text, so 42 becomes "42".
        map.put("msgidlist", "" + msgId);
        HttpHelper.post("https://app.api.shop.example/api/message/delordermsg", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError("删除交易簡訊：" + response.body());
                // msgId and tag are echoed back so the view can match the reply to a row and a
                // request. The body itself is not parsed here.
                view.showMessageDeleted(response.body(), msgId, true, tag);
            }

            @Override
            public void onError(Response<String> response) {
                // Failures carry the same id and tag with a false flag and a fixed message in
                // place of the reply body.
                view.showMessageDeleted("伺服器不給力", msgId, false, tag);
            }
        }, false, context, true);
    }

    public void deleteSysMsg(final int msgId, final String tag){
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("msgidlist", "" + msgId);
        HttpHelper.post("https://app.api.shop.example/api/message/delsysmsg", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError("删除站内簡訊：" + response.body());
                view.showMessageDeleted(response.body(), msgId, true, tag);
            }

            @Override
            public void onError(Response<String> response) {
                view.showMessageDeleted("伺服器不給力", msgId, false, tag);
            }
        }, false, context, true);

    }

    public void markOrderMsgRead(final int msgId, final String tag){
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("msgid", "" + msgId);
        HttpHelper.post("https://app.api.shop.example/api/message/updateordermsgstatus", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError("交易簡訊置為已讀反饋：" + response.body());
                // Read-status replies go to showMessageMarkedRead rather than showMessageDeleted,
                // with the same argument order.
                view.showMessageMarkedRead(response.body(), msgId, true, tag);
            }

            @Override
            public void onError(Response<String> response) {
                view.showMessageMarkedRead("伺服器不給力", msgId, false, tag);
            }
        }, false, context, true);
    }

    public void markSysMsgRead(final int msgId, final String tag){
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("msgid", "" + msgId);
        HttpHelper.post("https://app.api.shop.example/api/message/updatesysmsgstatus", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError("站内簡訊置為已讀反饋：" + response.body());
                view.showMessageMarkedRead(response.body(), msgId, true, tag);
            }

            @Override
            public void onError(Response<String> response) {
                view.showMessageMarkedRead("伺服器不給力", msgId, false, tag);
            }
        }, false, context, true);
    }
}
