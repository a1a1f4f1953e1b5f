/*
 * Backs the order conversation with the seller for a ContactSellerView: it loads the order's
 * question type and fixed questions, pages through the order's message history, and posts a new
 * message. Parsed results go to showFixedQuestions or showContactSeller. Failures go to
 * onApiResult with a title specific to each operation, and a sent message's raw body goes to
 * showContactMessage. loadFixedQuestions runs a cached response through onSuccess. Unlike the
 * other two methods it never calls showDialog, although its callbacks still dismiss the dialog.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.model.ContactSeller;
import com.i7391.i7391App.model.ContactSellerModel;
import com.i7391.i7391App.model.FixedQuestion;
import com.i7391.i7391App.model.FixedQuestionListModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.callback.ContactSellerView;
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

public class ContactSellerPresenter extends BasePresenter {
    private Context context;
    private ContactSellerView view;

    public ContactSellerPresenter(Context context, ContactSellerView view) {
        this.context = context;
        this.view = view;
        //创建Dialog
        initDialog(context);
    }

    /**
     * 获取交易类型及固定问题
     */
    public void loadFixedQuestions(String orderNo) {
        String api = "https://app.api.example/api/qa/getorderfixedquestions";

        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("orderno", orderNo);

        HttpHelper.post(api, params, new StringCallback() {
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                // A cached body goes through the same parsing as a live one, so the view can
                // receive the questions twice.
                if (response != null) {
                    onSuccess(response);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    AppLog.logError(response.body());
                    JSONObject json = new JSONObject(response.body());
                    boolean status = json.getBoolean("status");
                    if (status) {
                        JSONObject data = json.getJSONObject("data");
                        // optInt returns 0 when "iQuestionType" is missing, so an absent type
                        // takes the second branch, which yields a model with a null list and a
                        // false flag. A type of 1 parses "FixedQuestionList", and any other value
                        // sends nothing to the view.
                        if (data.optInt("iQuestionType") == 1) {
                            JSONArray array = data.getJSONArray("FixedQuestionList");
                            List<FixedQuestion> list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                list.add(new FixedQuestion(array.getJSONObject(i)));
                            }
                            view.showFixedQuestions(new FixedQuestionListModel(list, true));
                        } else if (data.optInt("iQuestionType") == 0) {
                            view.showFixedQuestions(new FixedQuestionListModel(null, false));
                        }

                    } else {
                        view.onApiResult(json.getString("info"), getErrCode(json), "獲取交易類型及固定問題列表失敗");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, "獲取交易類型及固定問題列表失敗");
                }
            }

            @Override
            public void onError(Response<String> response) {
                AppLog.logInfoWithTag("SHOPPING", "獲取交易類型及固定問題列表失敗");
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "獲取交易類型及固定問題列表失敗");
            }
        }, true, context, true);
    }

    /**
     * 加载订单所有消息
     *
     * @param orderNo  订单号
     * @param pageSize 分页尺寸
     * @param pageNo   页码
     */
    public void loadOrderMessages(String orderNo, final int pageSize, final int pageNo) {
        //在Dialog中显示加载动画
        showDialog();

        // The path segments are page number, page size, then order number; for example, pageNo 2,
        // pageSize 20 and order "A1" give .../getordermsg/2/20/A1.
        String api = "https://app.api.example/api/qa/getordermsg/" + pageNo + "/" + pageSize + "/" + orderNo;

        HttpHelper.get(api, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();

                try {
                    JSONObject json = new JSONObject(response.body());
                    boolean status = json.getBoolean("status");
                    if (status) {
                        JSONArray array = json.getJSONArray("data");
                        List<ContactSeller> sellerList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            sellerList.add(new ContactSeller(object));
                        }
                        //创建分页对象
                        if (sellerList.size() > 0) {
                            Pagination pagination = new Pagination(json.getString("pagination"));
                            view.showContactSeller(new ContactSellerModel(sellerList, pagination));
                        } else {
                            // An empty page after the first one is treated as the end of the
                            // history: the view gets the empty list with a locally built
                            // Pagination(pageNo, 0, 0). An empty first page means there is no
                            // history at all, and it is reported through onApiResult.
                            if (pageNo != 1) {
                                view.showContactSeller(new ContactSellerModel(sellerList,
                                        new Pagination(pageNo, 0, 0)));
                            } else {
                                view.onApiResult("數据集为空", getErrCode(json), "聯絡賣家的歷史消息失敗");
                            }
                        }
                    } else {
                        view.onApiResult(json.getString("info"), getErrCode(json), "聯絡賣家的歷史消息失敗");
                        AppLog.logInfoWithTag("SHOPPING", json.getString("info"));
                    }
                } catch (JSONException e) {
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, "聯絡賣家的歷史消息失敗");
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "聯絡賣家的歷史消息失敗");
            }
        }, false, context, true);
    }

    /**
     * 发送消息
     */
    public void sendMessage(String orderNo, String type, final String content) {
        //在Dialog中显示加载动画
        showDialog();

        String api = "https://app.api.example/api/qa/sendtrademsg";

        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("orderno", orderNo);
        params.put("fixedid", type);
        params.put("content", content);

        HttpHelper.post(api, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                // The reply body is passed on unparsed; on failure the same method gets a fixed
                // failure text, so one callback carries both outcomes.
                view.showContactMessage(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showContactMessage("發送失敗");
            }
        }, false, context, true);
    }
}
