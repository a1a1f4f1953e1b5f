/*
 * Loads one page of recharge-code history and turns the JSON reply into a model for the view, or
 * an error report carrying the caller's tag. The request shows the loading dialog only when none
 * is counted as showing, and dismisses it first in both callbacks. In the success path, status
 * true leads to item parsing and a pagination decision, status false forwards the server's info
 * text, and any JSONException becomes a fixed parse-error report.
 */
package com.i7391.i7391App.presenter.twrecharge;

import android.content.Context;

import com.i7391.i7391App.callback.TWHiLifeRechargeHistoryView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.twrecharge.TWHiLifeRechargeHistoryItem;
import com.i7391.i7391App.model.twrecharge.TWHiLifeRechargeHistoryModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.presenter.BasePresenter;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiLifeRechargeHistoryPresenter extends BasePresenter {
    private TWHiLifeRechargeHistoryView historyView;
    private Context context;

    public HiLifeRechargeHistoryPresenter(Context context, TWHiLifeRechargeHistoryView historyView) {
        this.context = context;
        this.historyView = historyView;

        this.initDialog(context);
    }

    public void loadHiLifeRechargeHistory(final int page, int size, final String tag) {
        // The dialog is shown directly rather than through showDialog, and only when the counter
        // is zero and a dialog exists. Incrementing the counter keeps a later call from showing it
        // again while the counter stays above zero.
        if (dialogShowCount == 0 && loadingDialog != null) {
            dialogShowCount++;
            loadingDialog.show();
        }

        // page and size become path segments, so page 2 with size 10 requests
        // .../hilifecodenolist/2/10.
        HttpHelper.get("https://app.api.tradeshop.example/api/charge/onlinecharge/hilifecodenolist/" + page + "/" + size, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The dialog is dismissed before parsing, so it closes even when parsing throws.
                dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        List<TWHiLifeRechargeHistoryItem> twHiLifeRechargeHistoryItems = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            TWHiLifeRechargeHistoryItem item = new TWHiLifeRechargeHistoryItem(obj);
                            twHiLifeRechargeHistoryItems.add(item);
                        }

                        // A non-empty list takes its pagination from the reply's "pagination"
                        // string. An empty list on page 1 is reported as an empty data set. An
                        // empty list on a later page still yields a model: page 3 with no items
                        // gives Pagination(3, 0, 0), so the view gets a result rather than an
                        // error.
                        if (twHiLifeRechargeHistoryItems.size() > 0) {
                            Pagination pagination = new Pagination(jsonObject.getString("pagination"));
                            historyView.showHiLifeHistory(new TWHiLifeRechargeHistoryModel(twHiLifeRechargeHistoryItems, pagination));
                        } else {
                            if (page != 1) {
                                historyView.showHiLifeHistory(new TWHiLifeRechargeHistoryModel(twHiLifeRechargeHistoryItems, new Pagination(page, 0, 0)));
                            } else {
                                historyView.onApiResult("數据集为空", 0, tag);
                            }
                        }
                    } else {
                        // When status is false, the server's "info" text and error code go to the
                        // view, along with the caller's tag.
                        historyView.onApiResult(jsonObject.getString("info"), getErrCode(jsonObject), tag);
                    }
                } catch (JSONException e) {
                    // A missing "status", "data", "pagination" or "info" key, or a body that is
                    // not a JSON object, ends here with code 0 and the caller's tag.
                    historyView.onApiResult("數據解析錯誤，請聯繫客服", 0, tag);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // An HTTP or network failure sends a fixed message with code 0 and the tag, with
                // no parsing attempted.
                historyView.onApiResult("伺服器不給力", 0, tag);
            }
        }, false, context, true);
    }
}
