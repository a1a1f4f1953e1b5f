/*
 * Sends appeal requests to the server and turns each reply into a model for an AppealTwlView.
 * appealOpenPay posts the appeal fields and passes the raw reply body to AppealModel_TWL.
 * loadAppealList fetches one page of appeals, parses the JSON itself and chooses between a list
 * model and an error result. Both methods open the inherited loading dialog before the request and
 * dismiss it in whichever callback runs.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.AppealTwlView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.appealtwl.AppealListItem_TWL;
import com.i7391.i7391App.model.appealtwl.AppealListModel_TWL;
import com.i7391.i7391App.model.appealtwl.AppealModel_TWL;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppealPresenter2 extends BasePresenter{

    private Context context;
    private AppealTwlView view;

    public AppealPresenter2(Context context, AppealTwlView view){
        this.context = context;
        this.view = view;
        initDialog(context);
    }

    public void appealOpenPay(String img, String title, String content, String journalno){
        // The dialog opened here is closed in both callbacks below, before the view hears the
        // outcome.
        showDialog();
        Map<String, String> map = buildTokenParams("order", "evaluation");
        map.put("img", img);
        map.put("title", title);
        map.put("content", content);
        map.put("journalno", journalno);
        HttpHelper.post("https://app.api.shop.example/api/appeal/appealopenpay", map, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                // The body is passed on unparsed with a true flag, and reading it is left to
                // AppealModel_TWL.
                view.showAppealDetail(new AppealModel_TWL(true, response.body()));
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // A network failure gives a fixed message with a false flag through the same
                // constructor, so the view handles both cases in one method.
                view.showAppealDetail(new AppealModel_TWL(false, "伺服器不給力"));
            }
        }, false, context, true);

    }

    public void loadAppealList(final int rows, final int page, final String tag){
        // show the loading dialog only if it is not already showing
        if(dialogShowCount == 0) {
            if (loadingDialog != null) {
                // The counter is raised only when the dialog is really shown, which keeps it in
                // step with the dismissDialog call in either callback.
                dialogShowCount++;
                loadingDialog.show();
            }
        }
        // Page comes before rows in the path, so page 2 with 10 rows requests appealslist/2/10.
        // The tag is not sent and only returns through the view callbacks.
        HttpHelper.get("https://app.api.shop.example/api/message/appealslist/" + page + "/" + rows, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError("申訴列表獲取成功");
                dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    boolean status = jsonObject.getBoolean("status");
                    if(status){
                        JSONArray array = jsonObject.getJSONArray("data");
                        List<AppealListItem_TWL> list = new ArrayList<>();
                        for(int i=0; i<array.length(); i++){
                            list.add(new AppealListItem_TWL(array.getJSONObject(i)));
                        }
                        // A non-empty page reads its pagination from the reply. If that field is
                        // missing, a JSONException is thrown and the parse-error branch runs.
                        if(list.size() > 0){
                            Pagination pagination = new Pagination(jsonObject.getString("pagination"));
                            AppealListModel_TWL m = new AppealListModel_TWL(list, pagination);
                            view.showAppealList(m);
                        }else{
                            // An empty first page is reported as a result with code 0. An empty
                            // later page is sent as an empty list with Pagination(page,0,0).
                            if(page == 1){
                                view.onApiResult("數据集为空", 0, tag);
                            }else{
                                AppealListModel_TWL m = new AppealListModel_TWL(list, new Pagination(page,0,0));
                                view.showAppealList(m);
                            }
                        }
                    }else{
                        // A false status passes on the server's info text and the code from
                        // getErrCode.
                        view.onApiResult(jsonObject.getString("info"), getErrCode(jsonObject), tag);
                    }
                } catch (JSONException e) {
                    view.onApiResult("數據解析錯誤，請聯繫客服",0, tag);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, tag);
                AppLog.logError("申訴列表獲取失敗");
            }
        }, false, context, true);
    }
}
