/*
 * Loads one page of HKD recharge history and turns it into a RechargeHistoryHKDModel for the view.
 * The caller's tag is echoed on every failure so the view can tell which load failed. Each data
 * element becomes a RechargeHistoryHKD, and pagination is read from the reply only when the page
 * has rows. The loading dialog is dismissed before parsing starts.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.RechargeHistoryHKDView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.RechargeHistoryHKD;
import com.i7391.i7391App.model.RechargeHistoryHKDModel;
import com.i7391.i7391App.net.HttpHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeHistoryHKDPresenter extends BasePresenter {
    private Context context;
    private RechargeHistoryHKDView view;

    public RechargeHistoryHKDPresenter(Context context, RechargeHistoryHKDView view) {
        this.context = context;
        this.view = view;
        initDialog(context);
    }

    /**
     * page and page_size are path segments, so page 1 with size 20 requests
     * .../getchargetohklist/1/20. tag is final because the anonymous callback reads it.
     */
    public void loadHistory(int page, int page_size, final String tag) {
        showDialog();
        HttpHelper.get("https://app.api.shop.example/api/charge/onlinecharge/getchargetohklist/" + page + "/" + page_size, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, tag);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject json = new JSONObject(response.body());
                    boolean status = json.getBoolean("status");
                    if (status) {
                        List<RechargeHistoryHKD> data = new ArrayList<>();
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            data.add(new RechargeHistoryHKD(obj));
                        }
                        // Rows present: the server's pagination string is parsed. No rows on a
                        // later page: Pagination(page, 0, 0) is made locally so the list sees an
                        // empty end page, for example page 4 gives Pagination(4, 0, 0). No rows on
                        // page 1: an empty-data error is reported instead.
                        if (data.size() > 0) {
                            Pagination pagination = new Pagination(json.getString("pagination"));
                            view.showRechargeHistoryHKD(new RechargeHistoryHKDModel(data, pagination));
                        } else {
                            if (page != 1) {
                                view.showRechargeHistoryHKD(new RechargeHistoryHKDModel(data, new Pagination(page, 0, 0)));
                            } else {
                                view.onApiResult("數据集为空", 0, tag);
                            }
                        }
                    } else {
                        // Only a false status passes a server code from getErrCode; network and
                        // parse failures pass 0.
                        view.onApiResult(json.getString("info"), getErrCode(json), tag);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, tag);
                }

            }
        }, false, context, true);
    }
}
