/*
 * Loads the user-center data, the latest app version and the message center, and registers a push
 * token, reporting each result to an AppVersionView. Requests go through HttpHelper with caching
 * off and the Context as tag. The user-center and message loads share BasePresenter's dialog guard
 * and dismiss the dialog in both callbacks. loadUserCenter forwards the raw "data" string,
 * loadMessages builds a MainMessageModel, loadAppVersion parses the whole body, and
 * registerPushToken posts form parameters.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.AppVersionView;
import com.i7391.i7391App.model.AppVersionItem;
import com.i7391.i7391App.model.AppVersionItemModel;
import com.i7391.i7391App.model.mainmessage.MainMessageModel;
import com.i7391.i7391App.model.mainmessage.OrderMessages;
import com.i7391.i7391App.model.mainmessage.SystemMessages;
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

public class UserCenterPresenter extends BasePresenter{
    private Context context;
    private AppVersionView userCenterView;

    public UserCenterPresenter(Context context, AppVersionView view){
        this.context=context;
        this.userCenterView=view;
        this.initDialog(context);
    }

    public void loadUserCenter(){
        // Shown only when the counter is 0 and a dialog exists; the counter is raised first so
        // overlapping loads do not show it twice.
        if (dialogShowCount==0){
            if (loadingDialog!=null){
                dialogShowCount++;
                loadingDialog.show();
            }
        }
        HttpHelper.get("https://app.api.cardshop.example/api/usercenter", new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                userCenterView.showResult("伺服器不給力",0,false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    AppLog.logError("UserInfo = "+response.body());
                    JSONObject jsonObject=new JSONObject(response.body());
                    if (jsonObject.getBoolean("status"))
                    {
                        // "data" is forwarded as a string in both branches, with the flag telling
                        // the view which case it is; a missing "data" throws and falls to the
                        // parse-error path.
                        userCenterView.showResult(jsonObject.getString("data"),getErrCode(jsonObject),true);
                    }
                    else {
                        userCenterView.showResult(jsonObject.getString("data"),getErrCode(jsonObject),false);
                    }
                }
                catch (JSONException e)
                {
                    userCenterView.showResult("數據解析錯誤，請聯繫客服",0,false);
                    e.printStackTrace();
                }
            }
        },false,context,true);
    }

    /**
     * Uses a separate host without a token. The URL has no "?", so HttpHelper appends
     * "?appver=C&ostype=P".
     */
    public void loadAppVersion(){
        //发送服务器AppVersion信息的请求
        HttpHelper.get("https://apptest.cardshop.example/api/version/googleplay.json", new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    AppLog.logError("最新版本信息："+response.body());
                    // There is no status check: the whole body is taken as the version record.
                    JSONObject jsonObject=new JSONObject(response.body());
                    AppVersionItem appVersionItem=new AppVersionItem(jsonObject);
                    userCenterView.showAppVersion(new AppVersionItemModel(true,appVersionItem));
                } catch (JSONException e) {
                    userCenterView.showAppVersion(new AppVersionItemModel(false,"數據解析錯誤，請聯繫客服"));
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                userCenterView.showAppVersion(new AppVersionItemModel(false,"伺服器不給力"));
            }
        },false,context,false);
    }

    /**
     * userInfoMessage is the title handed to onApiResult on all three failure paths.
     */
    public void loadMessages(final String userInfoMessage){
        if (dialogShowCount==0){
            if (loadingDialog!=null){
                dialogShowCount++;
                loadingDialog.show();
            }
        }
        HttpHelper.get("https://app.api.cardshop.example/api/message/messagecenter", new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject jsonObject=new JSONObject(response.body());
                    if (jsonObject.getBoolean("status"))
                    {
                        JSONObject dataField=new JSONObject(jsonObject.getString("data"));
                        // optInt gives 0 when a count is missing, while both message arrays are
                        // required and throw if absent.
                        int tradeMessageCount=dataField.optInt("TradeMessageCount");
                        int systemMessageCount=dataField.optInt("SystemMessageCount");
                        List<SystemMessages> systemMessagesList=new ArrayList<>();
                        List<OrderMessages> orderMessagesList=new ArrayList<>();

                        JSONArray systemMessagesArray=dataField.getJSONArray("SystemMessagesList");
                        for (int i=0;i<systemMessagesArray.length();i++)
                        {
                            JSONObject item=systemMessagesArray.getJSONObject(i);
                            systemMessagesList.add(new SystemMessages(item));
                        }

                        JSONArray orderMessagesArray=dataField.getJSONArray("OrderMessagesList");
                        for (int i=0;i<orderMessagesArray.length();i++)
                        {
                            JSONObject item=orderMessagesArray.getJSONObject(i);
                            orderMessagesList.add(new OrderMessages(item));
                        }
                        MainMessageModel mainMessageModel=new MainMessageModel(tradeMessageCount,systemMessageCount,systemMessagesList,orderMessagesList);
                        userCenterView.showMainMessages(mainMessageModel);
                    }
                    else {
                        userCenterView.onApiResult(jsonObject.getString("info"),getErrCode(jsonObject),userInfoMessage);
                    }
                } catch (JSONException e) {
                    userCenterView.onApiResult("數據解析錯誤，請聯繫客服",0,userInfoMessage);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                userCenterView.onApiResult("伺服器不給力",0,userInfoMessage);
            }
        },false,context,true);
    }

    public void registerPushToken(String tokenValue,String tokenType,String deviceModel,String deviceVersion){
        //組合Post參數
        Map<String,String> params=buildTokenParams("order" ,"evaluation");
        params.put("token",tokenValue);
        params.put("type",tokenType);
        params.put("devicemodel",deviceModel);
        params.put("deviceversion",deviceVersion);

        HttpHelper.post("https://app.api.cardshop.example/api/message/addapppushtoken", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                AppLog.logError("服务器注册FCM token："+response.body());
                // The raw body is handed on with true, and the view parses it.
                userCenterView.showVersionFlag(response.body(),true);
            }

            @Override
            public void onError(Response<String> response) {
                userCenterView.showVersionFlag("伺服器不給力",false);
            }
        },false,context,true);
    }
}
