/*
 * Sends the daily sign-in, reads the sign-in status and loads per-type order counts for a
 * UserCartView. signIn and loadSignInStatus pass the raw response body to the view with a success
 * flag and leave parsing to it. loadOrderCount parses the envelope into a UserCartInfoModel. None
 * of them shows the loading dialog.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.UserCartView;
import com.i7391.i7391App.model.UserCartInfo;
import com.i7391.i7391App.model.UserCartInfoModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInPresenter extends BasePresenter{
    private UserCartView signInView;
    private Context context;
    public SignInPresenter(UserCartView view, Context context){
        this.context=context;
        this.signInView=view;
        this.initDialog(context);
    }

    public void signIn(){
        // Caching is requested, but unlike CardPresenter no onCacheSuccess override forwards a
        // cached body to onSuccess here.
        HttpHelper.get("https://app.api.cardshop.example/api/usercenter/usersignin", new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                signInView.showSignInResult(response.body(),true);
            }

            @Override
            public void onError(Response<String> response) {
                // On error the same method receives the fixed message text with false, so the view
                // must check the flag before parsing the string.
                signInView.showSignInResult("伺服器不給力",false);
            }
        },true,context,true);
    }

    public void loadOrderCount(){
        HttpHelper.get("https://app.api.cardshop.example/api/usercenter/count", new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                signInView.onApiResult("伺服器不給力",0,"獲取用戶各類訂單數量失敗");
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject=new JSONObject(response.body());
                    if (jsonObject.getBoolean("status"))
                    {
                        // "data" is read as a JSON object directly; a missing key throws and leads
                        // to the parse-error message.
                        JSONObject dataField=jsonObject.getJSONObject("data");
                        UserCartInfo signInUserInfo=new UserCartInfo(dataField);
                        signInView.showCartInfo(new UserCartInfoModel(signInUserInfo));
                    }
                    else {
                        // The server's "info" is logged before being shown.
                        AppLog.logError(jsonObject.getString("info"));
                        signInView.onApiResult(jsonObject.getString("info"),getErrCode(jsonObject),"獲取用戶各類訂單數量失敗");
                    }
                } catch (JSONException e) {
                    signInView.onApiResult("數據解析錯誤，請聯繫客服",0,"獲取用戶各類訂單數量失敗");
                    e.printStackTrace();
                }
            }
        },true,context,true);
    }

    public void loadSignInStatus(){
        HttpHelper.get("https://app.api.cardshop.example/api/usercenter/getusersigninstatus", new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                signInView.showSignInStatus(response.body(),true);
            }

            @Override
            public void onError(Response<String> response) {
                signInView.showSignInStatus("伺服器不給力",false);
            }
        },true,context,true);
    }
}
