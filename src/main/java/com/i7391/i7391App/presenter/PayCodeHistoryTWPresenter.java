/*
 * Loads one page of pay-code history and turns it into a RechargeHistoryTWModel for the view. The
 * reply envelope is checked for status, each data element becomes a RechargeHistoryTW, and
 * pagination is read from the reply only when the page has rows. Failures go to onApiResult with
 * one shared title, and the loading dialog is dismissed before any parsing.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.RechargeHistoryTWView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.RechargeHistoryTW;
import com.i7391.i7391App.model.RechargeHistoryTWModel;
import com.i7391.i7391App.net.HttpHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayCodeHistoryTWPresenter extends BasePresenter {
    private Context context;
    private RechargeHistoryTWView view;

    public PayCodeHistoryTWPresenter(Context context, RechargeHistoryTWView view) {
        this.context = context;
        this.view = view;
        initDialog(context);
    }

    /**
     * page and page_size are path segments, so page 2 with size 10 requests
     * .../pay2gocodenolist/2/10.
     */
    public void loadPayCodeHistory(int page, int page_size){
        showDialog();
        HttpHelper.get("https://app.api.shop.example/api/charge/onlinecharge/pay2gocodenolist/" + page + "/" + page_size, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "付款碼查詢失敗");
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject json = new JSONObject(response.body());
                    boolean status = json.getBoolean("status");
                    if (status) {
                        List<RechargeHistoryTW> data = new ArrayList<>();
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            data.add(new RechargeHistoryTW(obj));
                        }
                        // An empty later page is still shown, with a Pagination(page, 0, 0) made
                        // locally so the list can tell it has reached the end. For example, page 3
                        // with no rows gives Pagination(3, 0, 0). An empty first page is reported
                        // as an empty-data error instead.
                        if (data.size() > 0) {
                            Pagination pagination = new Pagination(json.getString("pagination"));
                            view.showRechargeHistoryTW(new RechargeHistoryTWModel(data, pagination));
                        } else {
                            if (page != 1) {
                                view.showRechargeHistoryTW(new RechargeHistoryTWModel(data, new Pagination(page, 0, 0)));
                            } else {
                                view.onApiResult("數据集为空", 0, "付款碼查詢失敗");
                            }
                        }
                    } else {
                        // Only this path passes a server error code, read through getErrCode; the
                        // other failure paths pass 0.
                        view.onApiResult(json.getString("info"), getErrCode(json), "付款碼查詢失敗");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, "付款碼查詢失敗");
                }
            }
        },false,context,true);
    }
}
