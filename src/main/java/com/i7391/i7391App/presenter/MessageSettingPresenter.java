/*
 * Fetches and saves the user's notification settings for a NotificationSettingView. Loading parses
 * each entry into a ServiceNotice and sorts it by message type into one of three lists. It then
 * reorders the third list by message code and wraps all three lists in a NotificationSettingModel.
 * A network or parse failure sends a null model instead, and a server refusal goes to onApiResult.
 * Saving posts the settings string and returns the raw body with a success flag. The messageType
 * passed to loading is not sent to the server; it is handed back to the view along with the
 * result.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.callback.NotificationSettingView;
import com.i7391.i7391App.model.NotificationSettingModel;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.ServiceNotice;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSettingPresenter extends BasePresenter {
    private NotificationSettingView messageSettingView;
    private Context context;

    public MessageSettingPresenter(Context context,NotificationSettingView messageSettingView){
        this.context = context;
        this.messageSettingView = messageSettingView;
        initDialog(context);
    }

    /**
     * messageType is final because the anonymous callbacks capture it and return it unchanged to
     * showNotificationSetting.
     */
    public void loadMessageSettings(final int messageType){
        showDialog();

        HttpHelper.get("https://app.api.tradehub.example/api/message/getusermessagesettings", new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();

                // A null model tells the view the load failed. The same null is sent on a JSON
                // error, so the view must handle null rather than expect an empty model.
                messageSettingView.showNotificationSetting(null,messageType);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();

                try {
                    JSONObject jsondata = new JSONObject(response.body());
                    if (jsondata.getBoolean("status"))
                    {
                        JSONArray clients = jsondata.getJSONArray("data");
                        List<ServiceNotice> serviceNotices = new ArrayList<>();
                        List<ServiceNotice> serviceNoticesNECO = new ArrayList<>();
                        List<ServiceNotice> serviceNoticesHIVE = new ArrayList<>();

                        for (int i = 0; i < clients.length(); i++) {
                            ServiceNotice serviceNotice = new ServiceNotice(clients.getJSONObject(i));
                            // Type 0 entries are skipped, and any type other than 1, 2 or 3
                            // matches no branch, so only those three types reach the model.
                            if( serviceNotice.getMsgType() != 0)
                            {
                                if( serviceNotice.getMsgType() == 1)
                                {
                                    serviceNotices.add(serviceNotice);
                                }
                                else if(serviceNotice.getMsgType() == 2)
                                {
                                    serviceNoticesNECO.add(serviceNotice);
                                }
                                else if(serviceNotice.getMsgType() == 3)
                                {
                                    serviceNoticesHIVE.add(serviceNotice);
                                }
                            }
                        }

                        // Holding lists for the reorder. Codes outside the special set go to the
                        // first list in their arrival order. Code 41 is held as a single entry.
                        // Codes 16, 17, 38 and 39 go to the last list in their arrival order.
                        List<ServiceNotice> serviceNoticesHIVE1 = new ArrayList<>();
                        List<ServiceNotice> serviceNoticesHIVE16 = new ArrayList<>();
                        ServiceNotice serviceNoticesHIVEManager = null;

                        // Reorder type 3: other codes first, then code 41, then codes 16, 17, 38 and 39
                        if( serviceNoticesHIVE.size() > 0)
                        {
                            for (int i = 0; i < serviceNoticesHIVE.size(); i++) {
                                ServiceNotice hiveServiceNotice = serviceNoticesHIVE.get(i);
                                if(hiveServiceNotice.getMessageCode() == 16 || hiveServiceNotice.getMessageCode() == 17 || hiveServiceNotice.getMessageCode() == 38
                                        || hiveServiceNotice.getMessageCode() == 39)
                                {
                                    serviceNoticesHIVE16.add(hiveServiceNotice);
                                }
                                else if(hiveServiceNotice.getMessageCode() == 41)
                                {
                                    // Only one code-41 entry is kept. If several arrive, each one
                                    // overwrites the previous, and only the last is placed back.
                                    serviceNoticesHIVEManager = hiveServiceNotice;
                                }
                                else{
                                    serviceNoticesHIVE1.add(hiveServiceNotice);
                                }
                            }

                            // The list is rebuilt in place. For example, codes [16, 5, 41, 38, 7]
                            // become [5, 7, 41, 16, 38].
                            serviceNoticesHIVE.clear();
                            serviceNoticesHIVE.addAll(serviceNoticesHIVE1);
                            if(serviceNoticesHIVEManager != null){
                                serviceNoticesHIVE.add(serviceNoticesHIVEManager);
                            }
                            serviceNoticesHIVE.addAll(serviceNoticesHIVE16);
                        }

                        messageSettingView.showNotificationSetting(new NotificationSettingModel(serviceNotices,serviceNoticesNECO,serviceNoticesHIVE),messageType);
                    } else {
                        // This view's onApiResult takes the context as its third argument, where
                        // the other presenters pass a tag.
                        messageSettingView.onApiResult(jsondata.getString("info"), getErrCode(jsondata),context);
                    }
                } catch (JSONException e) {

                    messageSettingView.showNotificationSetting(null,messageType);
                    e.printStackTrace();
                }
            }
        },false, context,true);
    }

    /**
     * The settings go as a single string under Msgsetting, on top of the token parameters. The
     * view gets the raw body rather than a parsed model, and the middle argument is always 0.
     */
    public void saveMessageSettings(String msgSetting){
        Map<String,String> params = buildTokenParams("order","evaluation");

        params.put("Msgsetting",msgSetting);

        HttpHelper.post("https://app.api.tradehub.example/api/message/setusermessagesettings", params, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                dismissDialog();

                messageSettingView.showNotificationSettingSaved("伺服器不給力",0,false);
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                messageSettingView.showNotificationSettingSaved(response.body(),0,true);
            }
        },false, context,true);
    }
}
