/*
 * Asks the server two create-goods questions and passes each raw reply string to the SwitchView:
 * the release limit for a game type, card type and goods number, and the maximum price. Each
 * callback passes a boolean that is true for a server reply and false for a network error, with a
 * fixed message in the false case; the body is not parsed here.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.SwitchView;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * Presenter for creating goods: runs the release-limit check and loads the maximum price,
 * reporting each through its own callback on the view.
 */
public class CreateGoodsPresenter extends BasePresenter {
    private Context context;
    private SwitchView view;

    public CreateGoodsPresenter(Context context, SwitchView view) {
        this.context = context;
        this.view = view;
        initDialog(context);
    }

    /**
     * The three arguments become path segments in order, so gameType 3, createCardType 1 and
     * goodsNo "A12" request .../getuserreleaselimit/3/1/A12. The loading dialog shown first is
     * dismissed in both callbacks.
     */
    public void checkReleaseLimit(int gameType, int createCardType, String goodsNo) {
        showDialog();
        HttpHelper.get("https://app.api.shop.example/api/creategoods/getuserreleaselimit/" + gameType + "/" + createCardType + "/" + goodsNo, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showReleaseLimit("伺服器不給力", false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                view.showReleaseLimit(response.body(), true);
            }
        }, false, context, true);
    }

    /**
     * Unlike checkReleaseLimit, this method shows no loading dialog, so neither callback dismisses
     * one; the success body is logged before it is passed on.
     */
    public void loadMaxPrice() {
        HttpHelper.get("https://app.api.shop.example/api/creategoods/getmaxprice", new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                view.showMaxPrice("伺服器不給力", false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError(response.body());
                view.showMaxPrice(response.body(), true);
            }
        }, false, context, true);
    }


}
