/*
 * Drives the bonus and prize screens through one BonusView. Claiming a prize, looking up user
 * prizes and looking up an item-mall prize each send one request. Each passes the raw reply with a
 * success flag. Bonus details and prize details are paged lists parsed into model objects with a
 * Pagination. An empty first page is an error, and an empty later page becomes an empty model. The
 * prize pool and the prize history are not paged. The pool allows optional extra fields, while
 * every history failure collapses into one empty model. Each request shows the shared dialog first
 * and dismisses it in each callback.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.BonusView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.bonusmodel.BonusDetail;
import com.i7391.i7391App.model.bonusmodel.BonusDetailModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawHistoryItem;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawHistoryModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawItem;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawListItem;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawListModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawsModel;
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

public class PrizePresenter extends BasePresenter{
    private BonusView prizeView;
    private Context context;

    public PrizePresenter(BonusView prizeView,Context context){
        this.prizeView = prizeView;
        this.context = context;
        initDialog(context);
    }

    public void claimItemPrize(int id,String name,String phone,String address)
    {
        showDialog();

        // The claim form fields are added on top of the token parameters; id is turned into a
        // string because the map holds only strings.
        Map<String,String> params = buildTokenParams("order","evaluation");

        params.put("id", id + "");
        params.put("realname", name);
        params.put("phone", phone);
        params.put("address", address);

        HttpHelper.post("https://app.api.tradehub.example/api/prize/additemmallprize", params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();

                // The body is logged and then passed on unparsed, so the view must read the reply
                // to learn whether the claim went through.
                AppLog.logError(response.body());
                prizeView.showItemPrizeClaimed(response.body(),true);
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();

                prizeView.showItemPrizeClaimed("伺服器不給力",false);
            }
        },false, context,true);
    }

    /**
     * Fetches the user's prizes for the given key. The result goes to showLuckdrawResult, while claims
     * go to showItemPrizeClaimed and item lookups go to showItemMallPrize.
     */
    public void loadUserPrizes(String key)
    {
        showDialog();

        Map<String,String> params = buildTokenParams("order","evaluation");
        params.put("key",key);

        HttpHelper.post("https://app.api.tradehub.example/api/prize/userprize", params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();

                AppLog.logError(response.body());
                // true here only means the server replied; what the reply says is left for the
                // view to parse.
                prizeView.showLuckdrawResult(response.body(),true);
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();

                prizeView.showLuckdrawResult("伺服器不給力",false);
            }
        },false, context,true);
    }

    public void loadBonusDetails(int type,int pageSize,int page,final String TAG){
        showDialog();

        // The path segments are type, page, then size, so type 1, page 2, size 10 requests
        // bonusdetail/1/2/10.
        HttpHelper.get("https://app.api.tradehub.example/api/usercenter/bonusdetail/" + type + "/" + page + "/" + pageSize , new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();

                try {
                    JSONObject jsondata = new JSONObject(response.body());
                    if (jsondata.getBoolean("status"))
                    {
                        JSONArray records = jsondata.getJSONArray("data");
                        List<BonusDetail> bonusDetails = new ArrayList<>();
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject bonus = records.getJSONObject(i);
                            bonusDetails.add(new BonusDetail(bonus));
                        }

                        if(bonusDetails.size() > 0) {
                            // pagination is read only for a non-empty page and must be present
                            // then; if it is missing, parsing throws and lands in the parse-error
                            // branch.
                            Pagination pagination = new Pagination(jsondata.getString("pagination"));

                            prizeView.showBonusDetail(new BonusDetailModel(bonusDetails,pagination));
                        }else{
                            // Page 2 with no rows gives an empty BonusDetailModel with
                            // Pagination(2,0,0), while page 1 with no rows gives the
                            // empty-data-set message with code 0.
                            if(page != 1){
                                prizeView.showBonusDetail(new BonusDetailModel(bonusDetails,new Pagination(page,0,0)));
                            } else{
                                prizeView.onApiResult("數据集为空",0,TAG);
                            }
                           }

                    } else {
                        prizeView.onApiResult(jsondata.getString("info"), getErrCode(jsondata), TAG);
                    }
                } catch (JSONException e) {
                    prizeView.onApiResult("數據解析錯誤，請聯繫客服",0,TAG);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();

                prizeView.onApiResult("伺服器不給力",0,TAG);
            }
        },false, context,true);
    }

    public void loadPrizePool(final String TAG){
        showDialog();

        HttpHelper.get("https://app.api.tradehub.example/api/prize/getprizepool", new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();

                prizeView.onApiResult("伺服器不給力",0,TAG);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();

                try {
                    JSONObject jsondata = new JSONObject(response.body());
                    if (jsondata.getBoolean("status"))
                    {
                        JSONArray clients = jsondata.getJSONArray("data");
                        List<BonusLuckdrawItem> bonusLuckdrawItems = new ArrayList<>();
                        for (int i = 0; i < clients.length(); i++) {
                            JSONObject facility = clients.getJSONObject(i);
                            bonusLuckdrawItems.add(new BonusLuckdrawItem(facility));
                        }

                        // Both extras default to empty strings, so a response without PrizeCost or
                        // info still yields a model.
                        String userGain = "",info = "";

                        if(jsondata.has("PrizeCost")){
                            userGain = jsondata.getString("PrizeCost");
                        }

                        if(jsondata.has("info")){
                            info = jsondata.getString("info");
                        }

                        // The first model argument records whether any prizes came back. Unlike in
                        // the paged loaders, an empty pool still reaches showLuckdraws rather than
                        // onApiResult.
                        if(bonusLuckdrawItems.size() > 0) {

                            prizeView.showLuckdraws(new BonusLuckdrawsModel(true,bonusLuckdrawItems,userGain,info));

                        } else {

                            prizeView.showLuckdraws(new BonusLuckdrawsModel(false,bonusLuckdrawItems,userGain,info));
                        }

                    } else {
                        prizeView.onApiResult(jsondata.getString("info"), getErrCode(jsondata), TAG);
                    }
                } catch (JSONException e) {
                    prizeView.onApiResult("數據解析錯誤，請聯繫客服",0,TAG);
                    e.printStackTrace();
                }
            }
        },false, context,true);
    }

    public void loadPrizeDetails(int page,int id,int pageSize,final String TAG)
    {
        showDialog();

        // The segments are page, id, then size; page 1 of id 5 with size 10 requests
        // getuserprizedetailslist/1/5/10.
        HttpHelper.get("https://app.api.tradehub.example/api/prize/getuserprizedetailslist/" + page + "/" + id + "/" + pageSize, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();

                prizeView.onApiResult("伺服器不給力",0,TAG);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();

                // When the body is null the view gets no call at all; the dialog has already been
                // dismissed above.
                if(response.body() != null) {
                    try {
                        JSONObject jsondata = new JSONObject(response.body());
                        if (jsondata.getBoolean("status")) {
                            List<BonusLuckdrawListItem> luckdrawListItems = new ArrayList<>();
                            JSONArray clients = jsondata.getJSONArray("data");
                            for (int i = 0; i < clients.length(); i++) {
                                JSONObject facility = clients.getJSONObject(i);
                                luckdrawListItems.add(new BonusLuckdrawListItem(facility));
                            }

                            if (luckdrawListItems.size() > 0) {
                                Pagination pagination = new Pagination(jsondata.getString("pagination"));
                                prizeView.showLuckdrawList(new BonusLuckdrawListModel(luckdrawListItems, pagination));
                            } else {

                                if(page != 1){
                                    prizeView.showLuckdrawList(new BonusLuckdrawListModel(luckdrawListItems,new Pagination(page,0,0)));
                                }else{
                                    prizeView.onApiResult("數据集为空", 0, TAG);
                                }
                            }
                        } else {
                            prizeView.onApiResult(jsondata.getString("info"), getErrCode(jsondata), TAG);
                        }
                    } catch (JSONException e) {
                        prizeView.onApiResult("數據解析錯誤，請聯繫客服", 0, TAG);
                        e.printStackTrace();
                    }
                }
            }
        },false, context,true);
    }

    public void loadPrizeHistory()
    {
        showDialog();

        HttpHelper.get("https://app.api.tradehub.example/api/prize/getprizeduserlist" , new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();

                // Each failure path in this method sends BonusLuckdrawHistoryModel(false, ""):
                // network error, server refusal, parse error and empty list. The view cannot tell
                // these cases apart, and onApiResult is never raised.
                prizeView.showLuckdrawHistory(new BonusLuckdrawHistoryModel(false,""));
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();

                try {
                    JSONObject jsondata = new JSONObject(response.body());
                    if (jsondata.getBoolean("status"))
                    {
                        JSONArray clients = jsondata.getJSONArray("data");
                        List<BonusLuckdrawHistoryItem> bonusLuckdrawHistoryItems = new ArrayList<>();
                        for (int i = 0; i < clients.length(); i++) {
                            JSONObject facility = clients.getJSONObject(i);
                            bonusLuckdrawHistoryItems.add(new BonusLuckdrawHistoryItem(facility));
                        }

                        if(bonusLuckdrawHistoryItems.size() > 0) {

                            // Only this branch passes the parsed items; all other outcomes pass
                            // the false flag with an empty string.
                            prizeView.showLuckdrawHistory(new BonusLuckdrawHistoryModel(true,bonusLuckdrawHistoryItems));
                        } else {

                            prizeView.showLuckdrawHistory(new BonusLuckdrawHistoryModel(false,""));
                        }
                    } else {

                        prizeView.showLuckdrawHistory(new BonusLuckdrawHistoryModel(false,""));
                    }
                } catch (JSONException e) {

                    prizeView.showLuckdrawHistory(new BonusLuckdrawHistoryModel(false,""));
                    e.printStackTrace();
                }
            }
        },false, context,true);
    }

    /**
     * Looks up one item-mall prize by id. The raw body goes to showItemMallPrize without parsing.
     */
    public void loadItemMallPrize(int id)
    {
        showDialog();

        HttpHelper.get("https://app.api.tradehub.example/api/prize/getitemmallprize/" + id, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();

                // A network error sends the same fixed message with false that the other raw-body
                // methods use.
                prizeView.showItemMallPrize("伺服器不給力",false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();

                prizeView.showItemMallPrize(response.body(),true);
            }
        },false, context,true);
    }
}
