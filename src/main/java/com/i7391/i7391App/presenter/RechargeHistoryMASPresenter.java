/*
 * Loads one page of MAS recharge history. It reuses the HKD history view, row and model types, so
 * its results reach the view through showRechargeHistoryHKD. Each data element becomes a
 * RechargeHistoryHKD, pagination is read from the reply only for a non-empty page, and every
 * failure passes the caller's tag. The loading dialog is dismissed before parsing.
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

public class RechargeHistoryMASPresenter extends BasePresenter {
    private Context context;
    private RechargeHistoryHKDView view;

    public RechargeHistoryMASPresenter(Context context, RechargeHistoryHKDView view) {
        this.context = context;
        this.view = view;
        initDialog(context);
    }

    /**
     * Only the endpoint differs from RechargeHistoryHKDPresenter.loadHistory. page 2 with size 15
     * requests .../getchargetomaslist/2/15, and tag is final so the callback can read it.
     */
    public void loadHistory(int page, int page_size, final String tag) {
        showDialog();
        HttpHelper.get("https://app.api.shop.example/api/charge/onlinecharge/getchargetomaslist/" + page + "/" + page_size, new StringCallback() {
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
                        // A page with rows uses the server's pagination string. An empty page
                        // after the first is still shown, with Pagination(page, 0, 0), so for
                        // example page 5 yields Pagination(5, 0, 0). An empty first page becomes
                        // an empty-data error.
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
                        // A false status is the only failure that carries a server code, through
                        // getErrCode; the other paths pass 0.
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
