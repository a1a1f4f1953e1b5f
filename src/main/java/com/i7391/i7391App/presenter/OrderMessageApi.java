/*
 * Serves the message centre: it lists, marks read and deletes both order messages and system
 * messages, reporting every result to one MessagesView. The two list loaders GET a page, parse the
 * JSON into OrderMessages or SystemMessages with pagination, and follow the same empty-page and
 * error rules as the other list presenters. The six write calls POST token parameters, some with a
 * message id, and show no dialog. They pass the raw reply body to the listener with true, or a
 * fixed server-failure text with false when the request fails, and never inspect the reply's
 * status. Order and system variants differ only in endpoint, parsed type and listener method.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.MessagesView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.mainmessage.OrderMessages;
import com.i7391.i7391App.model.mainmessage.OrderMessagesModel;
import com.i7391.i7391App.model.mainmessage.SystemMessages;
import com.i7391.i7391App.model.mainmessage.SystemMessagesModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  訂單、站內信息接口
 */
public class OrderMessageApi extends BasePresenter {

    private MessagesView listener;
    private Context context;

    public OrderMessageApi(Context context, MessagesView listener) {
        this.context = context;
        this.listener = listener;
        initDialog(context);
    }

    /**
     * Marks every order message read. The true flag only means the POST completed, so the listener
     * must read the body to learn whether the server accepted it.
     */
    public void markAllOrderMessagesRead(final String tag) {
        String url = "https://app.api.shopsite.example/api/message/updateallordermsgstatus";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError("將所有交易簡訊設定成已讀：" + response.body());
                listener.showAllOrderMessagesMarkedRead(response.body(), true, tag);
            }

            @Override
            public void onError(Response<String> response) {
                listener.showAllOrderMessagesMarkedRead("伺服器不給力", false, tag);
            }
        }, false, context, true);
    }

    /**
     * The page number comes first in the path, then type, then size; for example page 2, type 0,
     * size 15 gives .../2/0/15.
     */
    public void loadOrderMessages(final int pageNum, final int type, final int size, final String tag) {
        // Shows the inherited loading dialog only when the inherited counter is zero and the
        // dialog exists, then bumps the counter; while the counter is above zero a second call
        // skips showing it.
        if (dialogShowCount == 0) {
            if (loadingDialog != null) {
                dialogShowCount++;
                loadingDialog.show();
            }
        }
        String url = "https://app.api.shopsite.example/api/message/ordermsglist/" + pageNum + "/" + type + "/" + size;

        HttpHelper.get(url, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Dismissed before parsing, so the dialog closes on every reply, including replies
                // that fail to parse.
                dismissDialog();
                AppLog.logError(response.body());
                try {
                    JSONObject json = new JSONObject(response.body());
                    // When status is false the failure is reported to the listener as an error.
                    if (json.getBoolean("status")) {
                        // 成功時候才解析data，否則無法解析
                        List<OrderMessages> ordersList = new ArrayList<>();
                        JSONArray arr = json.getJSONArray("data");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject data = arr.getJSONObject(i);
                            ordersList.add(new OrderMessages(data));
                        }
                        // Pagination is parsed only for a non-empty page. An empty page 3 becomes
                        // an empty model with Pagination(3, 0, 0), while an empty page 1 is
                        // reported through onApiResult with code 0.
                        if (ordersList.size() > 0) {
                            Pagination pagination = new Pagination(json.getString("pagination"));
                            listener.showOrderMessages(new OrderMessagesModel(ordersList, pagination));
                        } else {
                            if (pageNum != 1) {
                                listener.showOrderMessages(new OrderMessagesModel(ordersList, new Pagination(pageNum, 0, 0)));
                            } else {
                                AppLog.logError("交易簡訊列表为空");
                                listener.onApiResult("數据集为空", 0, tag);
                            }
                        }
                    } else {
                        AppLog.logError("交易簡訊列表獲取失敗");
                        listener.onApiResult(json.getString("info"), getErrCode(json), tag);
                    }
                } catch (JSONException e) {
                    // Covers a body that is not a JSON object and a missing status, data, info or
                    // pagination key; each case reports code 0.
                    AppLog.logError("交易簡訊列表解析失敗");
                    listener.onApiResult("數據解析錯誤，請聯繫客服", 0, tag);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                listener.onApiResult("伺服器不給力", 0, tag);
                AppLog.logError("交易簡訊列表獲取失敗");
            }
        }, false, context, true);
    }

    /**
     * Marks one order message read. The id is sent as the msgid string and echoed back to the
     * listener so it can update the matching row.
     */
    public void markOrderMessageRead(final int id, final String tag) {
        String url = "https://app.api.shopsite.example/api/message/updateordermsgstatus";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("msgid", "" + id);
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError("交易簡訊置為已讀反饋：" + response.body());
                listener.showMessageMarkedRead(response.body(), id, true, tag);
            }

            @Override
            public void onError(Response<String> response) {
                listener.showMessageMarkedRead("伺服器不給力", id, false, tag);
            }
        }, false, context, true);
    }

    /**
     * Deletes one order message by sending its id alone in the msgidlist field. The id is echoed
     * to showOrderMessageDeleted along with the outcome flag.
     */
    public void deleteOrderMessage(final int id, final String tag) {
        String url = "https://app.api.shopsite.example/api/message/delordermsg";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("msgidlist", id + "");
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError("删除交易簡訊：" + response.body());
                listener.showOrderMessageDeleted(response.body(), id, true, tag);
            }

            @Override
            public void onError(Response<String> response) {
                listener.showOrderMessageDeleted("伺服器不給力", id, false, tag);
            }
        }, false, context, true);
    }

    /**
     * The system-message counterpart of markAllOrderMessagesRead, using its own endpoint and
     * reporting through showAllSystemMessagesMarkedRead with the same meaning of the flag.
     */
    public void markAllSystemMessagesRead(final String tag) {
        String url = "https://app.api.shopsite.example/api/message/updateallsysmsgstatus";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError("APP將所有站内簡訊設定成已讀：" + response.body());
                listener.showAllSystemMessagesMarkedRead(response.body(), true, tag);
            }

            @Override
            public void onError(Response<String> response) {
                listener.showAllSystemMessagesMarkedRead("伺服器不給力", false, tag);
            }
        }, false, context, true);
    }

    /**
     * Mirrors loadOrderMessages, including the counter-guarded dialog, but reads the
     * system-message list and builds SystemMessages.
     */
    public void loadSystemMessages(final int pageNum, final int type, final int size, final String tag) {
        if (dialogShowCount == 0) {
            if (loadingDialog != null) {
                dialogShowCount++;
                loadingDialog.show();
            }
        }
        String url = "https://app.api.shopsite.example/api/message/sysmsglist/" + pageNum + "/" + type + "/" + size;

        HttpHelper.get(url, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                try {
                    JSONObject json = new JSONObject(response.body());
                    // A false status is reported to the listener as an error here too.
                    if (json.getBoolean("status")) {
                        // 成功時候才解析data，否則無法解析
                        List<SystemMessages> messagesList = new ArrayList<>();
                        JSONArray arr = json.getJSONArray("data");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject data = arr.getJSONObject(i);
                            messagesList.add(new SystemMessages(data));
                        }
                        // The same empty-page rule as the order list applies: only a non-empty
                        // page parses pagination from the reply.
                        if (messagesList.size() > 0) {
                            Pagination pagination = new Pagination(json.getString("pagination"));
                            listener.showSystemMessages(new SystemMessagesModel(messagesList, pagination));
                        } else {
                            if (pageNum != 1) {
                                listener.showSystemMessages(new SystemMessagesModel(messagesList, new Pagination(pageNum, 0, 0)));
                            } else {
                                AppLog.logError("站內簡訊列表为空");
                                listener.onApiResult("數据集为空", 0, tag);
                            }
                        }
                    } else {
                        AppLog.logError("站內簡訊列表獲取失敗");
                        listener.onApiResult(json.getString("info"), getErrCode(json), tag);
                    }
                } catch (JSONException e) {
                    AppLog.logError("站內簡訊列表解析失敗");
                    listener.onApiResult("數據解析錯誤，請聯繫客服", 0, tag);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                listener.onApiResult("伺服器不給力", 0, tag);
                AppLog.logError("站內簡訊列表獲取失敗");
            }
        }, false, context, true);
    }

    /**
     * Marks one system message read through msgid; the id is echoed back with the outcome.
     */
    public void markSystemMessageRead(final int id, final String tag) {
        String url = "https://app.api.shopsite.example/api/message/updatesysmsgstatus";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("msgid", "" + id);
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError("站内簡訊置為已讀反饋：" + response.body());
                listener.showSystemMessageMarkedRead(response.body(), id, true, tag);
            }

            @Override
            public void onError(Response<String> response) {
                listener.showSystemMessageMarkedRead("伺服器不給力", id, false, tag);
            }
        }, false, context, true);
    }

    /**
     * Deletes one system message through msgidlist. The result goes to showMessageDeleted, not to
     * a system-specific callback.
     */
    public void deleteSystemMessage(final int id, final String tag) {
        String url = "https://app.api.shopsite.example/api/message/delsysmsg";
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("msgidlist", id + "");
        HttpHelper.post(url, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError("删除站内簡訊：" + response.body());
                listener.showMessageDeleted(response.body(), id, true, tag);
            }

            @Override
            public void onError(Response<String> response) {
                listener.showMessageDeleted("伺服器不給力", id, false, tag);
            }
        }, false, context, true);
    }
}
