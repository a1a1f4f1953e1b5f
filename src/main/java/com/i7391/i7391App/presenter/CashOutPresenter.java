/*
 * Drives the cash-out screens through a CashBankView: it loads the user's frequently used banks,
 * the bank list and the branches of a chosen bank, fetches cash-out info and posts the cash-out
 * request. The three bank loaders override onCacheSuccess to pass a cached response through
 * onSuccess, so the view can be called once from cache and again from the network. Those loaders
 * wrap results in models that carry a success flag plus either a list or a message. Cash-out info
 * and submission pass the raw body and a boolean straight to the view. Every request method except
 * loadFrequentlyUsedBanks shows the shared loading dialog and dismisses it in each callback.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.model.cash.Frequentlyusedbank;
import com.i7391.i7391App.model.cash.FrequentlyusedbankModel;
import com.i7391.i7391App.model.cashbank.CashBank;
import com.i7391.i7391App.model.cashbank.CashBranchBank;
import com.i7391.i7391App.model.cashbank.CashBranchBankModel;
import com.i7391.i7391App.model.cashbank.GeneralBank;
import com.i7391.i7391App.model.cashbank.GeneralBankModel;
import com.i7391.i7391App.callback.CashBankView;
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

public class CashOutPresenter extends BasePresenter {
    private CashBankView view;
    private Context context;

    public CashOutPresenter(Context context, CashBankView view) {
        this.context = context;
        this.view = view;
        //创建Dialog
        initDialog(context);
    }

    /**
     * 加载常用银行
     */
    public void loadFrequentlyUsedBanks() {
        String api = "https://app.api.example/api/billing/getmyfrequentlyusedbank";

        HttpHelper.get(api, new StringCallback() {
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                if (response != null) {
                    onSuccess(response);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    boolean status = json.getBoolean("status");
                    if (status) {
                        JSONArray array = json.getJSONArray("data");
                        List<Frequentlyusedbank> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(new Frequentlyusedbank(array.getJSONObject(i)));
                        }

                        // An empty list is still reported through showFrequentBank, with a false
                        // flag and the server's "info" text; if "info" is absent, getString throws
                        // and the catch below runs.
                        if (list.size() > 0) {
                            view.showFrequentBank(new FrequentlyusedbankModel(true, list));

                        } else {
                            view.showFrequentBank(new FrequentlyusedbankModel(false, json.getString("info")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A network failure uses the same model shape as an empty result: a false flag
                // plus a message.
                view.showFrequentBank(new FrequentlyusedbankModel(false, "伺服器不給力"));
            }
        }, true, context, true);
    }

    public void loadBanks() {
        //在Dialog中显示加载动画
        showDialog();

        String api = "https://app.api.example/api/billing/getbank";

        HttpHelper.get(api, new StringCallback() {
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                if (response != null) {
                    onSuccess(response);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    boolean status = json.getBoolean("status");

                    if (status) {
                        JSONArray array = json.getJSONArray("data");
                        List<CashBank> bankList = new ArrayList<>();
                        List<CashBank> netbankList = new ArrayList<>();
                        List<CashBank> transferList = new ArrayList<>();
                        List<CashBank> postcashList = new ArrayList<>();
                        List<CashBank> wechatList = new ArrayList<>();

                        // Each bank is sorted by its route id: ids 0 and 1 both go to bankList,
                        // ids 2 to 5 each get their own list, and any other id is dropped. For
                        // example, route ids [1, 0, 5, 7] put two banks in bankList and one in
                        // wechatList, and discard the bank with id 7.
                        for (int i = 0; i < array.length(); i++) {
                            CashBank bank = new CashBank(array.getJSONObject(i));
                            switch (bank.getiBankRouteId()) {
                                case 0:
                                    bankList.add(bank);
                                    break;
                                case 1:
                                    bankList.add(bank);
                                    break;
                                case 2:
                                    netbankList.add(bank);
                                    break;
                                case 3:
                                    transferList.add(bank);
                                    break;
                                case 4:
                                    postcashList.add(bank);
                                    break;
                                case 5:
                                    wechatList.add(bank);
                                    break;
                                default:
                                    break;
                            }
                        }

                        // The request counts as failed only when all five lists are empty, which
                        // covers an empty "data" array and one where every route id fell outside 0
                        // to 5.
                        if (bankList.size() == 0 && netbankList.size() == 0 && transferList.size() == 0 &&
                                postcashList.size() == 0 && wechatList.size() == 0) {
                            view.showGeneralBank(new GeneralBankModel(false, "數據解析錯誤，請聯繫客服"));
                        } else {
                            // The groups are always added in this order with keys 1 to 5, so key 1
                            // holds route ids 0 and 1, and key n holds route id n for n from 2 to
                            // 5. Empty groups are still included when any other group has entries.
                            List<GeneralBank> generalBanks = new ArrayList<>();
                            generalBanks.add(new GeneralBank(1, bankList));
                            generalBanks.add(new GeneralBank(2, netbankList));
                            generalBanks.add(new GeneralBank(3, transferList));
                            generalBanks.add(new GeneralBank(4, postcashList));
                            generalBanks.add(new GeneralBank(5, wechatList));

                            view.showGeneralBank(new GeneralBankModel(true, generalBanks));
                        }
                    } else {
                        // optString falls back to the parse-error text when "info" is missing, so
                        // this branch cannot throw.
                        view.showGeneralBank(new GeneralBankModel(false, json.optString("info", "數據解析錯誤，請聯繫客服")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.showGeneralBank(new GeneralBankModel(false, "數據解析錯誤，請聯繫客服"));
                }
                // This sits after the try/catch, so it runs after both the parsed and the
                // parse-error paths, and also after a cached response, because onCacheSuccess
                // calls onSuccess.
                dismissDialog();
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showGeneralBank(new GeneralBankModel(false, "伺服器不給力"));
            }
        }, true, context, true);
    }

    /**
     * 加载支行列表
     * @param iBankId 开户行Id
     */
    public void loadBranchBanks(int iBankId) {
        //在Dialog中显示加载动画
        showDialog();

        // The bank id is appended as a decimal number in the last path segment.
        String api = "https://app.api.example/api/billing/getbankbranchs/" + iBankId;

        HttpHelper.get(api, new StringCallback() {
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                if (response != null) {
                    onSuccess(response);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    boolean status = json.getBoolean("status");
                    if (status) {
                        JSONArray array = json.getJSONArray("data");
                        List<CashBranchBank> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(new CashBranchBank(array.getJSONObject(i)));
                        }

                        // Unlike loadFrequentlyUsedBanks, an empty branch list is reported with
                        // the fixed parse-error text rather than the server's "info".
                        if (list.size() == 0) {
                            view.showBranchBank(new CashBranchBankModel(false, "數據解析錯誤，請聯繫客服"));
                        } else {
                            view.showBranchBank(new CashBranchBankModel(true, list));
                        }
                    } else {
                        view.showBranchBank(new CashBranchBankModel(false, json.optString("info", "數據解析錯誤，請聯繫客服")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.showBranchBank(new CashBranchBankModel(false, "數據解析錯誤，請聯繫客服"));
                }
                dismissDialog();
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showBranchBank(new CashBranchBankModel(false, "伺服器不給力"));
            }
        }, true, context, true);
    }

    /**
     * 获取提现信息
     */
    public void loadCashOutInfo() {
        //在Dialog中显示加载动画
        showDialog();

        String api = "https://app.api.example/api/billing/cashoutinfo";

        HttpHelper.get(api, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The body is not parsed here; the view receives the raw text with true and must
                // interpret it itself.
                dismissDialog();
                view.showCashOutInfo(response.body(), true);
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.showCashOutInfo("伺服器不給力", false);
            }
        }, false, context, true);
    }

    /**
     * 提交提现申请
     */
    public void submitCashOut(String pwd, int rootBankId, int iBankId, String money, String nikeName,
                              String bankAddress, String bankCardNo, int transferType) {
        //在Dialog中显示加载动画
        showDialog();

        String api = "https://app.api.example/api/billing/cashoutrefer";
        // The base map comes from buildTokenParams, called with the same two arguments used by
        // every POST in these presenters. The form fields are added on top of it, with the int ids
        // turned into decimal strings by concatenation; for example, rootBankId 12 is sent as
        // "12".
        Map<String, String> params = buildTokenParams("order", "evaluation");
        params.put("paypwd", pwd);
        params.put("bankid", rootBankId + "");
        params.put("branchid", iBankId + "");
        params.put("cashoutmoney", money);
        params.put("engname", nikeName);
        params.put("branchname", bankAddress);
        params.put("bankcardno", bankCardNo);
        params.put("bankrouteid", transferType + "");
        HttpHelper.post(api, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                AppLog.logError(response.body());
                // The raw body and true reach the view whatever the server answered, so the view
                // decides from the body whether the request was accepted; true here only means the
                // HTTP call succeeded.
                view.showCashOutSubmitted(response.body(), true);
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                // On a network failure the same view method receives a fixed message and false.
                view.showCashOutSubmitted("伺服器不給力", false);
            }
        }, false, context, true);
    }
}
