/*
 * Handles purchase denial and the assignment list for a PleasureView. Denial puts the invite code
 * and purchase id in the path and passes the raw reply to the view; network errors go to
 * onApiResult under a fixed tag. The assignment list is parsed into MyPleasure objects with a
 * Pagination. Data goes to showPleasure, and every other outcome goes to onApiResult with the
 * caller's tag. Each request shows the shared dialog and dismisses it in both callbacks.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.PleasureView;
import com.i7391.i7391App.model.MyPleasure;
import com.i7391.i7391App.model.MyPleasureModel;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.net.HttpHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PleasurePresenter extends BasePresenter {
    private PleasureView pleasureView;
    private Context context;

    /**
     * The view comes before the context here, the reverse of the Blacklist, MessageSetting,
     * SafetyCode and TaiwanPhone presenters.
     */
    public PleasurePresenter(PleasureView pleasureView,Context context){
        this.pleasureView = pleasureView;
        this.context = context;
        initDialog(context);
    }

    public void denyPurchase(String inviteCode,int purchaseID)
    {
        showDialog();
        // Both values are placed in the path as given; code ab12 with id 7 requests
        // denialtobuy/ab12/7.
        HttpHelper.get("https://app.api.tradehub.example/api/usercenter/denialtobuy/" + inviteCode + "/" + purchaseID, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();

                pleasureView.showPleasureMessage(response.body());
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();

                // The error tag is a fixed string here, not one supplied by the caller.
                pleasureView.onApiResult("伺服器不給力",0,"拒絕購買");
            }
        },false, context,true);
    }

    public void loadAssignList(int pageSize,int page,final String TAG){
        showDialog();

        // Here the size comes before the page, so size 20 and page 3 request assignlist/20-3.
        HttpHelper.get("https://app.api.tradehub.example/api/usercenter/assignlist/" + pageSize + "-" + page, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();

                pleasureView.onApiResult("伺服器不給力",0,TAG);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();

                try {
                    JSONObject jsondata = new JSONObject(response.body());
                    if (jsondata.getBoolean("status"))
                    {
                        JSONArray records = jsondata.getJSONArray("data");
                        List<MyPleasure> myPleasures = new ArrayList<>();
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject pleasure = records.getJSONObject(i);
                            myPleasures.add(new MyPleasure(pleasure));
                        }

                        if(myPleasures.size() > 0) {
                            Pagination pagination = new Pagination(jsondata.getString("pagination"));
                            pleasureView.showPleasure(new MyPleasureModel(myPleasures,pagination));
                        }else{
                            // An empty later page yields an empty model with Pagination(page,0,0);
                            // only an empty first page counts as an empty data set.
                            if(page != 1){
                                pleasureView.showPleasure(new MyPleasureModel(myPleasures,new Pagination(page,0,0)));
                            } else{
                                pleasureView.onApiResult("數据集为空",0,TAG);
                            }
                        }
                    } else {
                        pleasureView.onApiResult(jsondata.getString("info"), getErrCode(jsondata), TAG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pleasureView.onApiResult("數據解析錯誤，請聯繫客服",0,TAG);
                }
            }
        },false, context,true);
    }
}
