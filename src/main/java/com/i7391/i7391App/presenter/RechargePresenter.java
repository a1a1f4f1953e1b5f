/*
 * Fetches the available HKD payment methods, flattens the server's two-level list into one list
 * and passes it to a RechargeTypeView. Each call shows the dialog and sends an uncached GET with
 * the access token. The dialog is dismissed on both success and error before the view is told the
 * result.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.RechargeTypeView;
import com.i7391.i7391App.model.RechargeTypeHKD;
import com.i7391.i7391App.model.RechargeTypeHKDModel;
import com.i7391.i7391App.net.HttpHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargePresenter extends BasePresenter{
    private RechargeTypeView rechargeView;
    private Context context;
    public RechargePresenter(RechargeTypeView view, Context context){
        this.rechargeView=view;
        this.context =context;
        this.initDialog(context);
    }

    public void loadRechargeTypes(){
        showDialog();
        // shouldCache is false, so every call goes to the network and no onCacheSuccess path
        // exists.
        HttpHelper.get("https://app.api.cardshop.example/api/charge/onlinecharge/getallrechargewayhkinfo", new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    JSONObject jsonObject=new JSONObject(response.body());
                    if (jsonObject.getBoolean("status"))
                    {
                        //"data"内容为[]
                        JSONArray recharges=jsonObject.getJSONArray("data");
                        List<RechargeTypeHKD> rechargeList=new ArrayList<>();
                        for (int i=0;i<recharges.length();i++){
                            JSONObject node=recharges.getJSONObject(i);
                                // optInt returns 0 when "tiType" is missing, so such a node is
                                // treated as a group and must carry "chileNode". Otherwise
                                // getJSONArray throws and the parse-error message is shown.
                                int nodeType = node.optInt("tiType");
                                // Example: [{tiType:0, chileNode:[A,B]}, {tiType:2}] becomes [A,
                                // B, second node]. The group node itself is dropped.
                                if (nodeType==0) {
                                    //类型是0，说明有子节点，使用子节点
                                    JSONArray childNodes=node.getJSONArray("chileNode");
                                    for (int j=0;j<childNodes.length();j++){
                                        JSONObject item=childNodes.getJSONObject(j);
                                        RechargeTypeHKD rechargeTypeHKD=new RechargeTypeHKD(item);
                                        rechargeList.add(rechargeTypeHKD);
                                    }
                                    //父节点不加入列表
                                }
                                else
                                {
                                    //类型不为0，直接加入列表
                                    RechargeTypeHKD rechargeTypeHKD=new RechargeTypeHKD(node);
                                    rechargeList.add(rechargeTypeHKD);
                                }
                            }
                            // A successful status with nothing to list is still reported through
                            // onApiResult, with the code from getErrCode.
                            if (rechargeList.size()>0)
                            {
                                //有数据显示
                                RechargeTypeHKDModel rechargeTypeHKDModel=new RechargeTypeHKDModel(rechargeList);
                                // The raw envelope is passed along with the model, so the view can
                                // read fields the model does not hold.
                                rechargeView.onRechargeHkdResult(rechargeTypeHKDModel,jsonObject.toString());
                            }
                            else {
                                //没有可用数据，提示用户
                                rechargeView.onApiResult("該用戶沒有可用繳款方式",getErrCode(jsonObject),"獲取香港繳款方式失敗");
                            }
                    }
                    else {
                        rechargeView.onApiResult(jsonObject.getString("info"),getErrCode(jsonObject),"獲取香港繳款方式失敗");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    rechargeView.onApiResult("數據解析錯誤，請聯繫客服",0,"獲取香港繳款方式失敗");
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                rechargeView.onApiResult("伺服器不給力",0,"獲取香港繳款方式失敗");
            }
        },false,this.context,true);
    }
}
