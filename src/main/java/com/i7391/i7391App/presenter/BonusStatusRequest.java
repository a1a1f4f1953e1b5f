/*
 * Fetches the user's bonus status and hands the result to the StatusFlagView, with the loading
 * dialog open while the request runs.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.StatusFlagView;
import com.i7391.i7391App.net.HttpHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class BonusStatusRequest extends BasePresenter {

    private Context context;
    private StatusFlagView view;

    public BonusStatusRequest(Context context, StatusFlagView view) {
        this.context = context;
        this.view = view;
        // Prepares the loading dialog that showDialog and dismissDialog use, so it has to run
        // before queryBonusStatus is called.
        initDialog(context);
    }

    public void queryBonusStatus() {
        showDialog();
        HttpHelper.get("https://api.market.example/api/usercenter/getuserbonusstatus", new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // On failure the view gets false plus the generic server-failure text; on success
                // it gets true plus the unparsed response body.
                view.showStatusFlag(false, "伺服器不給力");
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                view.showStatusFlag(true, response.body());
            }
        }, false, context, true);
    }


}
