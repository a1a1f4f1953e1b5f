/*
 * Loads one page of the user's recharge history and passes it to the TWLRechargeHistoryView as a
 * TWLRechargeHistoryModel. The body must be JSON with a boolean "status": on true, each "data"
 * element is parsed into a TWLRechargeHistoryDetail and paired with a Pagination; on false, "info"
 * and an error code go to onApiResult with the caller's hint. An empty result on page 1 counts as
 * an error, while an empty later page is delivered with a zeroed Pagination.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.TWLRechargeHistoryView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.TWLRechargeHistoryDetail;
import com.i7391.i7391App.model.TWLRechargeHistoryModel;
import com.i7391.i7391App.net.HttpHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeHistoryRequest extends BasePresenter {

    private Context context;
    private TWLRechargeHistoryView view;

    public RechargeHistoryRequest(Context context, TWLRechargeHistoryView view) {
        this.context = context;
        this.view = view;
        initDialog(context);
    }

    public void queryRechargeHistory(int currentPageIndex, int pageDataCount, String errorHint) {
        // Shows the dialog only when dialogShowCount is zero and the dialog exists, then
        // increments the count; each callback calls dismissDialog before doing anything else.
        if (dialogShowCount == 0) {
            if (loadingDialog != null) {
                dialogShowCount++;
                loadingDialog.show();
            }
        }
        // The page index comes before the page size in the path, e.g. page 3 with 20 rows ends in
        // /3/20.
        HttpHelper.get("https://api.market.example/api/charge/onlinecharge/openpaycodenolist/" + currentPageIndex + "/" + pageDataCount, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();

                view.onApiResult("伺服器不給力", 0, errorHint);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.getBoolean("status")) {

                        List<TWLRechargeHistoryDetail> twlRechargeHistoryDataList = new ArrayList<>();
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataObject = dataArray.getJSONObject(i);
                            // Each "data" element must be a JSON object; anything else throws
                            // JSONException and reaches the catch branch.
                            twlRechargeHistoryDataList.add(new TWLRechargeHistoryDetail(dataObject));
                        }

                        //dont show pagination if data is empty-----------------------------------------------------------------
                        if (twlRechargeHistoryDataList.size() > 0) {
                            // The "pagination" key is read only when rows exist, so an empty
                            // response does not need it.
                            String paginationString = jsonObject.getString("pagination");
                            Pagination pagination = new Pagination(paginationString);
                            TWLRechargeHistoryModel twlRechargeHistoryModel = new TWLRechargeHistoryModel(twlRechargeHistoryDataList, pagination);
                            view.showTWLHistory(twlRechargeHistoryModel);

                        } else {
                            if (currentPageIndex != 1) {
                                // For page 3 with no rows, the model carries an empty list and
                                // Pagination(3, 0, 0) instead of an error.
                                TWLRechargeHistoryModel twlRechargeHistoryModel = new TWLRechargeHistoryModel(twlRechargeHistoryDataList, new Pagination(currentPageIndex, 0, 0));
                                view.showTWLHistory(twlRechargeHistoryModel);
                            } else {
                                // No rows on the first page is reported as an empty data set with
                                // code 0 and the caller's hint.
                                view.onApiResult("數据集为空", 0, errorHint);
                            }
                        }

                    } else {
                        String errorMessage = jsonObject.getString("info");
                        int errCode = getErrCode(jsonObject);
                        view.onApiResult(errorMessage, errCode, errorHint);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or one missing a required key, ends here with code
                    // 0.
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, errorHint);
                    e.printStackTrace();
                }
            }
        }, false, context, true);
    }

}
