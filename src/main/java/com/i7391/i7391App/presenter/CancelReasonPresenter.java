/*
 * Fetches the list of order-cancellation reasons for a given user type and hands them to an
 * AppealCancelView. The request shows the inherited loading dialog, and every response path
 * dismisses it before reporting either a populated model through showCancelReason or an error
 * message through onApiResult. Cached responses go through the same success handler as network
 * ones.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.AppealCancelView;
import com.i7391.i7391App.model.AppealCancleOrderResonidItem;
import com.i7391.i7391App.model.AppealCancleOrderResonidModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelReasonPresenter extends BasePresenter {
    /**
     * Receives both the parsed reasons and every error message.
     */
    private AppealCancelView view;

    /**
     * Kept here as well because BasePresenter's copy is private; it is passed to HttpHelper with
     * the request.
     */
    private Context context;

    /**
     * Builds the loading dialog immediately, so context must be an Activity.
     */
    public CancelReasonPresenter(Context context, AppealCancelView view) {
        this.context = context;
        this.view = view;
        initDialog(context);
    }

    /**
     * The user type is appended as the last path segment of the endpoint, e.g. 2 ends the path in
     * "/2".
     */
    public void loadCancelReasons(int userType) {
        showDialog();
        HttpHelper.get("https://app.api.i7391.com/api/order/getcancelreason/" + userType,
                new StringCallback() {
                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        // A non-null cached response is parsed exactly like a fresh one, including
                        // dismissing the dialog.
                        super.onCacheSuccess(response);
                        if (response != null) {
                            onSuccess(response);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Network failures report a fixed server message with code 0 and FALSE.
                        dismissDialog();
                        view.onApiResult("伺服器不給力", 0, Boolean.FALSE);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissDialog();
                        try {
                            AppLog.logError(response.body());
                            JSONObject jsonObject = new JSONObject(response.body());
                            // getBoolean throws JSONException when "status" is missing or not a
                            // boolean, which lands in the catch below.
                            boolean status = jsonObject.getBoolean("status");
                            if (status) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                List<AppealCancleOrderResonidItem> cancleOrderResonidItems = new ArrayList<>();
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    JSONObject itemJson = jsonArray.getJSONObject(index);
                                    AppealCancleOrderResonidItem cancleOrderResonidItem = new AppealCancleOrderResonidItem(itemJson);
                                    cancleOrderResonidItems.add(cancleOrderResonidItem);
                                }
                                // An empty "data" array is reported with the same parse-error
                                // message as a bad body, so showCancelReason only ever gets a
                                // model with at least one reason.
                                if (cancleOrderResonidItems.size() > 0) {
                                    view.showCancelReason(new AppealCancleOrderResonidModel(true, cancleOrderResonidItems));
                                } else {
                                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, Boolean.FALSE);
                                }
                            } else {
                                view.onApiResult("數據解析錯誤，請聯繫客服", 0, Boolean.FALSE);
                            }
                        } catch (JSONException e) {
                            view.onApiResult("數據解析錯誤，請聯繫客服", 0, Boolean.FALSE);
                            e.printStackTrace();
                        }
                    }
                },
                false,
                context,
                true);
    }
}
