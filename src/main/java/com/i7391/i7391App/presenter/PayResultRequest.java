/*
 * Queries the payment result for a journal number and hands the raw response to the NoticeView.
 * The isAtm flag chooses between the ATM callback and the convenience-store callback. The same
 * flag chooses which failure hint goes with the server-failure message.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.NoticeView;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class PayResultRequest extends BasePresenter {

    private Context context;
    private NoticeView view;

    public PayResultRequest(Context context, NoticeView view) {
        this.context = context;
        this.view = view;
        initDialog(context);
    }

    public void queryPayResult(String journalno, final boolean isAtm) {
        showDialog();


        // The journal number is appended as the query value as given.
        HttpHelper.get("https://api.market.example/api/charge/onlinecharge/gettakenumresult.aspx?journalno=" + journalno, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // isAtm is final so that the callback can read it.
                if (isAtm) {
                    view.onApiResult("伺服器不給力", 0, "ATM繳款支付結果查詢失敗");
                } else {
                    view.onApiResult("伺服器不給力", 0, "超商繳款支付結果查詢失敗");
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                if (isAtm) {
                    // The body is delivered unparsed, and it is logged only after the view has
                    // received it.
                    view.showAtmPayResult(response.body());
                } else {
                    view.showStorePayResult(response.body());
                }
                AppLog.logError(response.body());
            }
        }, false, context, true);
    }

}
