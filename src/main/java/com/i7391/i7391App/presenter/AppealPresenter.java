/*
 * Drives the complaint screens: each public method sends one request through HttpHelper and
 * reports the outcome to the AppealView given to the constructor. The three list loaders and the
 * type loader parse a JSON envelope whose boolean status chooses between a data array and an info
 * message. For each element of data they build one item object, then wrap the list in a model for
 * the view. The two submit methods hand the raw response body to the view without parsing it. The
 * loading dialog and its show counter are inherited from BasePresenter; the constructor passes the
 * context to initDialog.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.AppealView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.appeal.AppealListItem;
import com.i7391.i7391App.model.appeal.AppealListModel;
import com.i7391.i7391App.model.appeal.AppealRecentOrdersItem;
import com.i7391.i7391App.model.appeal.AppealRecentOrdersModel;
import com.i7391.i7391App.model.appeal.AppealReplyModel;
import com.i7391.i7391App.model.appeal.AppealReply_Extrainfo;
import com.i7391.i7391App.model.appeal.AppealReply_Item;
import com.i7391.i7391App.model.appeal.AppealTypeModel;
import com.i7391.i7391App.model.appeal.MSubTypeItem;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申訴頁的邏輯
 */
public class AppealPresenter extends BasePresenter {
    /**
     * Receives every result and failure of this presenter; it is assigned only in the constructor.
     */
    private AppealView view;
    /**
     * Passed to initDialog and to every HttpHelper call.
     */
    private Context context;

    public AppealPresenter(Context context, AppealView view) {
        this.context = context;
        this.view = view;
        initDialog(context);
    }

    /**
     * 獲取申訴類型列表
     */
    public void loadComplaintTypes() {
        // The dialog is shown before the request, and both callbacks call dismissDialog first, so
        // it is dismissed on error, on success and on a parse failure alike.
        showDialog();
        String urlStr = "https://app.api.gameshop.example/api/appeal/getcomplaints";
        HttpHelper.get(urlStr, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "獲取申訴類型列表失敗");
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body().toString());
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    // getBoolean throws JSONException if status is missing or cannot be read as a
                    // boolean, and that ends in the catch below.
                    boolean status = jsonObject.getBoolean("status");
                    // The list is created outside the status check, so a false status leaves it
                    // empty and reaches the same error branch as an empty data array.
                    List<MSubTypeItem> list = new ArrayList<>();
                    if (status) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemJson = jsonArray.getJSONObject(i);
                            MSubTypeItem item = new MSubTypeItem(itemJson);
                            list.add(item);
                        }

                    }
                    // For example, status true with data [] and status false both give size 0 and
                    // the same parse-error message, so the view never gets an empty type model.
                    if (list.size() > 0) {
                        AppealTypeModel appealTypeModel = new AppealTypeModel(list);
                        view.showAppealTypes(appealTypeModel);
                    } else {
                        view.onApiResult("數據解析錯誤，請聯繫客服", 0, "獲取申訴類型列表失敗");
                    }

                } catch (JSONException e) {
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, "獲取申訴類型列表失敗");
                    e.printStackTrace();
                }
            }
        }, false, context, true);
    }

    /**
     * 回覆申訴
     */
    public void replyToComplaint(String img, String content, String id) {
        showDialog();
        String urlStr = "https://app.api.gameshop.example/api/appeal/complaintreplay";
        // Starts from the token map that BasePresenter builds from the two given names, then adds
        // the reply fields; createComplaint passes the same two names.
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("img", img);
        map.put("content", content);
        map.put("id", id);
        HttpHelper.post(urlStr, map, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // A timeout counts whether it is the reported exception itself or its cause, and
                // it gets its own message; any other error gets the generic one.
                if (response.getException() instanceof SocketTimeoutException
                        || response.getException().getCause() instanceof SocketTimeoutException) {
                    view.showAppealReplySent("伺服器鏈接超時", false);
                } else {
                    view.showAppealReplySent("伺服器不給力", false);
                }

            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                // The body goes to the view unparsed with true, which only means the HTTP call
                // succeeded, so the view has to read the server's own status from the text.
                view.showAppealReplySent(response.body(), true);
            }
        }, false, context, true);
    }

    /**
     * 獲取近期的訂單列表
     */
    public void loadRecentOrders(int pageIndex) {
        // The page number is the last path segment, so page 3 gives a path ending in /3.
        String urlStr = "https://app.api.gameshop.example/api/appeal/getuserrecentlyorders/" + pageIndex;
        HttpHelper.get(urlStr, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                // Failures go through the same showRecentOrders callback as results, as a model
                // built with false and code 0 that carries a message.
                AppealRecentOrdersModel appealRecentOrdersModel = new AppealRecentOrdersModel(false, 0);
                if (response.getException() instanceof SocketTimeoutException
                        || response.getException().getCause() instanceof SocketTimeoutException) {
                    appealRecentOrdersModel.setMsg("伺服器鏈接超時");
                } else {
                    appealRecentOrdersModel.setMsg("伺服器不給力");
                }
                view.showRecentOrders(appealRecentOrdersModel);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body().toString());
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        List<AppealRecentOrdersItem> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemJson = jsonArray.getJSONObject(i);
                            AppealRecentOrdersItem item = new AppealRecentOrdersItem(itemJson);
                            list.add(item);
                        }
                        // The model is built with true even when data is empty, so an empty page
                        // reaches the view as a successful empty list.
                        AppealRecentOrdersModel appealRecentOrdersModel = new AppealRecentOrdersModel(true, list);
                        view.showRecentOrders(appealRecentOrdersModel);
                    } else {
                        // A server-side failure keeps the code from getErrCode and the info text;
                        // if info is missing, getString throws before the view is called and the
                        // catch sends the parse-error model instead.
                        AppealRecentOrdersModel appealRecentOrdersModel = new AppealRecentOrdersModel(false, getErrCode(jsonObject));
                        appealRecentOrdersModel.setMsg(jsonObject.getString("info"));
                        view.showRecentOrders(appealRecentOrdersModel);
                    }

                } catch (JSONException e) {
                    AppealRecentOrdersModel appealRecentOrdersModel = new AppealRecentOrdersModel(false, 0);
                    appealRecentOrdersModel.setMsg("數據解析錯誤，請聯繫客服");
                    view.showRecentOrders(appealRecentOrdersModel);
                    e.printStackTrace();
                }
            }
        }, false, context, true);
    }

    /**
     * 創建申訴任務
     */
    public void createComplaint(String img, String title, String content, String journalno, String typeid, String orderno) {
        showDialog();
        String urlStr = "https://app.api.gameshop.example/api/appeal/complaintcreate";
        // Uses the same token parameters as replyToComplaint, plus the six complaint fields
        // exactly as passed in.
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("img", img);
        map.put("title", title);
        map.put("content", content);
        map.put("journalno", journalno);
        map.put("typeid", typeid);
        map.put("orderno", orderno);
        HttpHelper.post(urlStr, map, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // Unlike replyToComplaint, this does not single out timeouts; every error gets the
                // generic message.
                view.showAppealSubmitted("伺服器不給力", false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                // As in replyToComplaint, the unparsed body is passed with true.
                view.showAppealSubmitted(response.body(), true);
            }
        }, false, context, true);
    }

    /**
     * 獲取申訴列表
     */
    public void loadComplaints(int pageSize, int pageIndex, String msg) {
        // Shows the inherited dialog directly, and bumps the counter, only when the counter is
        // zero and the dialog exists; if the counter is already above zero, nothing is shown.
        if (dialogShowCount == 0 && loadingDialog != null) {
            dialogShowCount++;
            loadingDialog.show();
        }
        // The path takes page index first and page size second, the reverse of the parameter
        // order: pageSize 10 and pageIndex 2 give a path ending in /2/10.
        String urlStr = "https://app.api.gameshop.example/api/appeal/complaintlist/" + pageIndex + "/" + pageSize;
        HttpHelper.get(urlStr, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError("申訴列表獲取成功");
                dismissDialog();
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.getBoolean("status")) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        List<AppealListItem> list = new ArrayList<>();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            AppealListItem appealListItem = new AppealListItem(jsonArray.getJSONObject(j));
                            list.add(appealListItem);
                        }
                        if (list.size() > 0) {
                            // Pagination is built from the pagination field read as a string; if
                            // that field is missing it throws, and the load is reported as a parse
                            // error.
                            Pagination pagination = new Pagination(object.getString("pagination"));
                            view.showAppealList(new AppealListModel(pagination, list));
                        } else {
                            // An empty first page is reported through onApiResult as an empty data
                            // set; an empty later page still reaches showAppealList with an empty
                            // list, so an empty page 4 gives a pagination of 4, 0, 0.
                            if (pageIndex == 1) {
                                view.onApiResult("數据集为空", 0, msg);
                            } else {
                                Pagination pagination = new Pagination(pageIndex, 0, 0);
                                view.showAppealList(new AppealListModel(pagination, list));
                            }
                        }
                    } else {
                        // msg is the caller's label, passed through unchanged as the third
                        // argument on every failure path.
                        view.onApiResult(object.getString("info"), getErrCode(object), msg);
                    }
                } catch (JSONException e) {
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, msg);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, msg);
                AppLog.logError("申訴列表獲取失敗");
            }
        }, false, context, true);
    }

    /**
     * 獲取申訴回復列表
     */
    public void loadComplaintReplies(int pageSize, int pageIndex, int complaintid, String msg) {
        // Uses the same counter-guarded dialog show as loadComplaints.
        if (dialogShowCount == 0 && loadingDialog != null) {
            dialogShowCount++;
            loadingDialog.show();
        }
        // The path segments are page index, page size and complaint id, in that order: pageIndex
        // 1, pageSize 20 and complaintid 57 end in /1/20/57.
        String urlStr = "https://app.api.gameshop.example/api/appeal/complaintreplaylist/" + pageIndex + "/" + pageSize + "/" + complaintid;
        HttpHelper.get(urlStr, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, msg);
                AppLog.logError("申訴回復列表獲取失敗");
            }

            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError("申訴回復列表獲取成功");
                dismissDialog();
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.getBoolean("status")) {
                        // extrainfo is required whenever status is true, and it is parsed before
                        // data, so a missing extrainfo fails the whole load as a parse error.
                        JSONObject jsonObject = object.getJSONObject("extrainfo");
                        AppealReply_Extrainfo extrainfo = new AppealReply_Extrainfo(jsonObject);

                        JSONArray jsonArray = object.getJSONArray("data");
                        List<AppealReply_Item> list = new ArrayList<>();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            AppealReply_Item appealReply_item = new AppealReply_Item(jsonArray.getJSONObject(j));
                            list.add(appealReply_item);
                        }
                        if (list.size() > 0) {
                            Pagination pagination = new Pagination(object.getString("pagination"));
                            view.showAppealReply(new AppealReplyModel(extrainfo, list, pagination));
                        } else {
                            // An empty reply list still reaches the view with the extra info and
                            // Pagination(1, 0, 0), whatever page was requested.
                            view.showAppealReply(new AppealReplyModel(extrainfo, list, new Pagination(1, 0, 0)));
                        }
                    } else {
                        view.onApiResult(object.getString("info"), getErrCode(object), msg);
                    }
                } catch (JSONException e) {
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, msg);
                    e.printStackTrace();
                }

            }
        }, false, context, true);
    }


}
