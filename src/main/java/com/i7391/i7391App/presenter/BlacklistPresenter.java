/*
 * Sends blacklist requests for the signed-in user and passes each outcome to a BlacklistView. Each
 * method shows the dialog set up in the constructor. It dismisses that dialog in both the success
 * and the error callback before it tells the view anything. Adding and removing pass the raw
 * response body straight to the view with a success flag. Loading parses the JSON into
 * BlacklistItem objects plus a Pagination. Server refusals, an empty first page and parse failures
 * all become onApiResult calls that carry a message, a code and the caller's tag.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.BlacklistView;
import com.i7391.i7391App.model.BlacklistItem;
import com.i7391.i7391App.model.BlacklistModel;
import com.i7391.i7391App.model.Pagination;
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

public class BlacklistPresenter extends BasePresenter{
    private BlacklistView blacklistView;
    private Context context;

    public BlacklistPresenter(Context context,BlacklistView blacklistView){
        this.context = context;
        this.blacklistView = blacklistView;
        // initDialog has to run before any request, because every method here calls showDialog
        // first and relies on the dialog the base class builds from this context.
        initDialog(context);
    }

    /**
     * Adds a user to the blacklist. The raw response body goes to showBlacklistAdded with true, and a
     * fixed message goes with false on network error.
     */
    public void addBlacklist(String addReason, String userID)
    {
        showDialog();

        // Starts from the token parameter map built by the base presenter; the reason and user id
        // are then added under their own keys.
        Map<String,String> params = buildTokenParams("order","evaluation");

        params.put("Reason",addReason);
        params.put("Userid",userID);
        HttpHelper.post("https://app.api.tradehub.example/api/usercenter/adduserblacklist", params, new StringCallback() {

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                dismissDialog();

                blacklistView.showBlacklistAdded(response.body(),true);
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();

                blacklistView.showBlacklistAdded("伺服器不給力",false);
            }
        },false, context,true);
    }

    /**
     * Removes a user from the blacklist. The result goes to showBlacklistRemoved, not showBlacklistAdded, so
     * the view can tell removal apart from adding.
     */
    public void removeBlacklist(String removeID){
        showDialog();

        Map<String,String> params = buildTokenParams("order","evaluation");

        // Appending an empty string leaves the id unchanged; it is sent under the same Userid key
        // that adding uses.
        params.put("Userid",removeID+"");
        HttpHelper.post("https://app.api.tradehub.example/api/usercenter/deleteuserblacklist", params, new StringCallback() {

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                dismissDialog();

                blacklistView.showBlacklistRemoved(response.body(),true);
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();

                blacklistView.showBlacklistRemoved("伺服器不給力",false);
            }
        },false, context,true);
    }

    public void loadBlacklist(int pageSize,int page,final String TAG) {
        showDialog();

        // The page number comes before the page size in the path, so page 2 with size 10 requests
        // getuserblacklist/2-10.
        HttpHelper.get("https://app.api.tradehub.example/api/usercenter/getuserblacklist/" + page + "-" + pageSize, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();

                try {
                    // The raw body is logged before parsing, so it is still recorded when the JSON
                    // turns out to be malformed.
                    AppLog.logError(response.body());
                    JSONObject jsondata = new JSONObject(response.body());
                    // A missing status key throws JSONException and lands in the parse-error
                    // branch below; so does a missing info key when status is false.
                    if (jsondata.getBoolean("status"))
                    {
                        JSONArray records = jsondata.getJSONArray("data");
                        List<BlacklistItem> blacklists = new ArrayList<>();
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject blacklist = records.getJSONObject(i);
                            blacklists.add(new BlacklistItem(blacklist));
                        }

                        if(blacklists.size() > 0){
                            // Pagination is read only when records came back, so a non-empty page
                            // must carry a pagination string or parsing fails.
                            Pagination pagination = new Pagination(jsondata.getString("pagination"));

                            blacklistView.showBlacklist(new BlacklistModel(pagination,blacklists));
                        }
                        else{
                            // An empty page past the first is sent as an empty model: page 3 with
                            // no rows yields Pagination(3,0,0) and an empty list. An empty page 1
                            // is instead reported as an empty data set with code 0.
                            if(page != 1){
                                blacklistView.showBlacklist(new BlacklistModel(new Pagination(page,0,0),blacklists));
                            }else{
                                blacklistView.onApiResult("數据集为空",0,TAG);
                            }
                        }
                    } else {
                        blacklistView.onApiResult(jsondata.getString("info"), getErrCode(jsondata), TAG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    blacklistView.onApiResult("數據解析錯誤，請聯繫客服",0,TAG);
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();

                // A network failure also uses code 0 and the caller's tag, the same as the empty
                // and parse-error cases.
                blacklistView.onApiResult("伺服器不給力",0,TAG);
            }
        },false, context,true);
    }
}
