/*
 * Checks a card value the user picked against the server and sends the outcome to the TWCardView
 * as a TWCardModel. Success wraps the raw body with a true flag, and failure wraps the
 * server-failure text with false. The view therefore tells the two cases apart by the flag, not by
 * the text.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.TWCardView;
import com.i7391.i7391App.model.TWCardModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class CimitCardCheckRequest extends BasePresenter {

    private Context context;
    private TWCardView view;

    public CimitCardCheckRequest(Context context, TWCardView view) {
        this.context = context;
        this.view = view;
        initDialog(context);
    }

    public void queryCimitCard(String userSelectValue) {
        showDialog();
        // The selected value becomes the last path segment of the check endpoint.
        HttpHelper.get("https://api.market.example/api/billing/check711cimitcards/"+ userSelectValue, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                TWCardModel errorCard = new TWCardModel("伺服器不給力", false);
                view.showTWCard(errorCard);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                // The body is not parsed here, so any response that reaches onSuccess is delivered
                // to the view flagged true.
                TWCardModel card = new TWCardModel(response.body(), true);
                view.showTWCard(card);
            }
        }, false, context, true);
    }

}
