/*
 * Fetches the card password entries for one order and hands them to an OrderCardView. The
 * constructor prepares the loading dialog; loadCardPassword shows it before the GET request, and
 * both callbacks dismiss it before reporting. A response whose "status" is true becomes a list of
 * OrderCardInfo, one per element of "data". A false status, a parse error or a network error all
 * go to onApiResult with the same title.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.model.OrderCardInfo;
import com.i7391.i7391App.model.OrderCardModel;
import com.i7391.i7391App.callback.OrderCardView;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardPasswordPresenter extends BasePresenter {
    private Context context;
    private OrderCardView view;

    public CardPasswordPresenter(Context context, OrderCardView view) {
        this.context = context;
        this.view = view;
        //创建Dialog
        initDialog(context);
    }

    public void loadCardPassword(String orderNo) {
        //在Dialog中显示加载动画
        showDialog();

        // The order number is appended as-is as the last path segment.
        String api = "https://app.api.example/api/order/getcardpwd/" + orderNo;

        HttpHelper.get(api, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();

                try {
                    JSONObject json = new JSONObject(response.body());
                    boolean status = json.getBoolean("status");
                    if (status) {
                        List<OrderCardInfo> list = new ArrayList<>();
                        JSONArray array = json.getJSONArray("data");
                        // The list keeps the order of the "data" array; an empty array still
                        // produces a model, with an empty list, not an error.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            list.add(new OrderCardInfo(object));
                        }
                        view.showOrderCard(new OrderCardModel(list));
                    } else {
                        AppLog.logError(json.getString("info"));
                        // The code from getErrCode is passed with the server's "info" text, while
                        // the parse and network branches below use code 0.
                        view.onApiResult(json.getString("info"), getErrCode(json), "獲取卡密信息失敗");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, "獲取卡密信息失敗");
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "獲取卡密信息失敗");
            }
        }, false, context, true);
    }
}
