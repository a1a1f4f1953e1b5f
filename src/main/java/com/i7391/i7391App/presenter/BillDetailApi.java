/*
 * Fetches one page of bill entries for a given length type, parses the JSON reply into BillDetail
 * objects and hands them, with their paging data, to a BillDetailView. An inherited loading dialog
 * is shown before the GET and dismissed first in either callback. Each handled outcome ends in one
 * listener call. Data, or an empty page after the first, goes to showBillDetail. An empty first
 * page, a false status, unparsable JSON or a transport error goes to onApiResult with the caller's
 * tag.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.BillDetailView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.fundmanagement.BillDetail;
import com.i7391.i7391App.model.fundmanagement.BillDetailModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  賬單明細接口
 */
public class BillDetailApi extends BasePresenter {
    private Context context;
    private BillDetailView listener;

    /**
     * Calls the inherited initDialog with the same context that each request later passes to
     * HttpHelper.
     */
    public BillDetailApi(Context context, BillDetailView listener) {
        this.context = context;
        this.listener = listener;
        initDialog(context);
    }

    public void loadBillDetails(int lengthType, int pageLimit, int pageNum, String tag) {
        showDialog();
        // The path order is lengthType, then pageNum, then pageLimit, which differs from the
        // parameter order; for example (2, 20, 3) requests .../2/3/20.
        String url = "https://app.api.shopsite.example/api/usercenter/userbillinfo/" + lengthType + "/" + pageNum + "/" + pageLimit;
        HttpHelper.get(url, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    AppLog.logError(response.body());
                    JSONObject json = new JSONObject(response.body());
                    if (json.getBoolean("status")) {

                        JSONArray arr = json.getJSONArray("data");

                        List<BillDetail> list = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject data = arr.getJSONObject(i);
                            list.add(new BillDetail(data));
                        }

                        // Pagination is read only when rows exist. An empty page 1 becomes
                        // onApiResult with code 0, while an empty later page, say 4, still reaches
                        // showBillDetail with an empty list and Pagination(4, 0, 0).
                        if (list.size() > 0) {
                            Pagination pagination = new Pagination(json.getString("pagination"));
                            listener.showBillDetail(new BillDetailModel(list, pagination));
                        } else {
                            if (pageNum != 1) {
                                listener.showBillDetail(new BillDetailModel(list, new Pagination(pageNum, 0, 0)));
                            } else {
                                listener.onApiResult("數据集为空", 0, tag);
                            }
                        }
                    }
                    else {
                        // The server's info text becomes the message, and getErrCode derives the
                        // code from the same reply.
                        listener.onApiResult(json.getString("info"), getErrCode(json), tag);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the body is not a JSON object or the status, data or pagination
                    // key is missing; the listener gets code 0.
                    listener.onApiResult("數據解析錯誤，請聯繫客服", 0, tag);
                }

            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                listener.onApiResult("伺服器不給力", 0, tag);
            }
        }, false, context, true);
    }
}
