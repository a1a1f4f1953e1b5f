/*
 * Fetches the available payment methods and flattens them into one list for a RechargeTypeView.
 * The data array mixes group nodes, whose children are the actual methods, with single method
 * nodes, and both kinds end up as RechargeTypeHKD items. A non-empty list goes to
 * onRechargeHkdResult together with the full response text. An empty list, a false status or a
 * parse error goes to onApiResult.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.RechargeTypeView;
import com.i7391.i7391App.model.RechargeTypeHKD;
import com.i7391.i7391App.model.RechargeTypeHKDModel;
import com.i7391.i7391App.net.HttpHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**先 new 對象,再 loadRechargeTypes() 方法獲取充值方式**/
public class RechargePresenter2 extends BasePresenter {
    private RechargeTypeView view;
    private Context context;
    public RechargePresenter2(RechargeTypeView view, Context context) {
        this.view = view;
        this.context =context;
        this.initDialog(context);
    }

    /**获取马来币充值方式**/
    public void loadRechargeTypes() {
        // The dialog is shown before the request and dismissed first in both callbacks.
        showDialog();
        String urlStr = "https://app.api.gameshop.example/api/charge/onlinecharge/getallrechargewaymasinfo";
        HttpHelper.get(urlStr, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "獲取馬來繳款方式失敗");
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        List<RechargeTypeHKD> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            // optInt gives 0 when tiType is missing or not numeric, so such a node
                            // is treated as a group; it must then hold a chileNode array, or
                            // getJSONArray throws and the whole load fails as a parse error.
                            int nodeType = json.optInt("tiType");
                            if (nodeType == 0) {
                                // For example, data [{tiType 0, chileNode [A, B]}, {tiType 1}]
                                // yields three items, A, B and the second node itself; the group
                                // node adds no item of its own.
                                JSONArray childNodes = json.getJSONArray("chileNode");
                                for (int j = 0; j < childNodes.length(); j++) {
                                    JSONObject item = childNodes.getJSONObject(j);
                                    RechargeTypeHKD rechargeTypeHKD = new RechargeTypeHKD(item);
                                    list.add(rechargeTypeHKD);
                                }
                            } else {
                                RechargeTypeHKD rechargeTypeHKD = new RechargeTypeHKD(json);
                                list.add(rechargeTypeHKD);
                            }
                        }
                        if (list.size() > 0) {
                            RechargeTypeHKDModel rechargeTypeModel = new RechargeTypeHKDModel(list);
                            view.onRechargeHkdResult(rechargeTypeModel, jsonObject.toString());
                        } else {
                            // Status true with no items, which includes groups whose child arrays
                            // are all empty, is reported with getErrCode of the response.
                            view.onApiResult("該用戶沒有可用繳款方式", getErrCode(jsonObject), "獲取馬來繳款方式失敗");
                        }

                    } else {
                        view.onApiResult(jsonObject.getString("info"), getErrCode(jsonObject), "獲取馬來繳款方式失敗");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, "獲取馬來繳款方式失敗");
                }


            }
        }, false, context, true);
    }

}
