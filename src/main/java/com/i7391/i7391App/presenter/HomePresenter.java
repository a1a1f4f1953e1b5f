/*
 * Loads the home screen with two requests: one for banners, hot cards, hot games and extra and
 * config data, and one for up to four site notices. loadHomeData checks the reply envelope, caches
 * the raw data object in ShopApplication, sorts banners by kind, then updates the ExtraData and
 * ConfigData that ShopApplication holds before it passes a HomeFragmentModel to the view.
 * Home-request network and parse failures, and notice parse failures, go to onApiResult. A notice
 * network error shows an empty notice list instead.
 */
package com.i7391.i7391App.presenter;

import android.content.Context;

import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.callback.HomeFragmentView;
import com.i7391.i7391App.model.Pagination;
import com.i7391.i7391App.model.SiteNoticeItem;
import com.i7391.i7391App.model.SiteNoticeModel;
import com.i7391.i7391App.model.homefragment.Banner;
import com.i7391.i7391App.model.homefragment.ConfigData;
import com.i7391.i7391App.model.homefragment.ExtraData;
import com.i7391.i7391App.model.homefragment.HomeFragmentModel;
import com.i7391.i7391App.model.homefragment.HotCardsOrHotGames;
import com.i7391.i7391App.net.HttpHelper;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 類描述：HomeFragment對應的Presenter
 */

public class HomePresenter extends BasePresenter {

    private HomeFragmentView view;
    private Context context;

    public HomePresenter(HomeFragmentView view, Context context) {
        this.view = view;
        this.context = context;
        initDialog(context);
    }

    /**
     * 解析ExtraData數據
     *
     * @param obj 后台數據來的內容object
     */
    private void applyExtraData(JSONObject obj) throws JSONException {
        // Only an entry whose type is 1001 is stored. With several such entries the last one in
        // array order wins, and entries of other types are parsed and dropped. A reply without
        // ExtraData leaves the stored value as it was.
        if (obj.has("ExtraData")) {
            JSONArray extraDataArray = obj.getJSONArray("ExtraData");
            for (int i = 0; i < extraDataArray.length(); i++) {
                JSONObject jsonObject = extraDataArray.getJSONObject(i);
                ExtraData extraData = new ExtraData(jsonObject);
                if (1001 == extraData.getType()) {
                    ShopApplication.setExtraData(extraData);
                }
            }
        }
    }

    /**
     * 解析ConfigData數據
     *
     * @param obj 后台數據來的內容object
     */
    private void applyConfigData(JSONObject obj) throws JSONException {
        // The current ConfigData is fetched, changed and stored back, so a key that is absent from
        // this reply or has empty Data keeps its earlier value, and unknown keys are ignored.
        // getString throws if an entry lacks Key or Data, which ends loadHomeData in its
        // parse-error message.
        if (obj.has("ConfigData")) {
            ConfigData configData = ShopApplication.getConfigData();
            JSONArray configDataArray = obj.getJSONArray("ConfigData");

            for (int i = 0; i < configDataArray.length(); i++) {
                JSONObject configDataObj = configDataArray.getJSONObject(i);
                String key = configDataObj.getString("Key");
                String data = configDataObj.getString("Data");

                if ("TW_TEL".equals(key) && data != null && !"".equals(data)) {
                    configData.setAppealTWPhone(data);
                } else if ("TW_FAX".equals(key) && data != null && !"".equals(data)) {
                    configData.setAppealTWFax(data);
                } else if ("HK_TEL".equals(key) && data != null && !"".equals(data)) {
                    configData.setAppealHKDPhone(data);
                } else if ("CN_TEL".equals(key) && data != null && !"".equals(data)) {
                    configData.setAppealMainlandPhone(data);
                } else if ("MAS_TEL".equals(key) && data != null && !"".equals(data)) {
                    configData.setAppealMalaysiaPhone(data);
                } else if ("SERVICE_MAIL".equals(key) && data != null && !"".equals(data)) {
                    configData.setAppealMailbox(data);
                } else if ("SERVICE_LINE".equals(key) && data != null && !"".equals(data)) {
                    configData.setAppealLINE(data);
                }
            }
            ShopApplication.setConfigData(configData);
        }
    }

    /**
     * 首頁數據加載的api
     *
     * @param autoDiss 是否顯示loading dialog
     */
    public void loadHomeData(final boolean autoDiss) {
        // The dialog is shown only when autoDiss is true, no dialog is counted as showing and one
        // exists. The counter is raised so that an overlapping call does not show it again. Both
        // callbacks call dismissDialog whatever autoDiss was.
        if (autoDiss) {
            if (dialogShowCount == 0 && loadingDialog != null) {
                dialogShowCount++;
                loadingDialog.show();
            }
        }
        HttpHelper.get("https://app.api.shop.example/api/home/getHomeData", new StringCallback() {

            // A cached reply goes through onSuccess, so it gets the same parsing and view update.
            // If a network reply also succeeds, onSuccess runs again and the view is updated a
            // second time.
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                if (response != null) {
                    onSuccess(response);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onError(Response<String> response) {
                dismissDialog();
                view.onApiResult("伺服器不給力", 0, "獲取首頁數據失敗");
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissDialog();
                try {
                    // The reply is an envelope with status, plus data on success or info on
                    // failure. Here data is read as text and parsed again as an object.
                    JSONObject statusJSONObject = new JSONObject(response.body());
                    boolean status = statusJSONObject.getBoolean("status");
                    if (status) {
                        String data = statusJSONObject.getString("data");
                        JSONObject jsonObject = new JSONObject(data);

                        // 緩存數據
                        ShopApplication.cacheHomeJson(jsonObject);

                        // Banners are split by their kind string: "1" to "4" go to banner1 to
                        // banner4, and any other kind, such as "5", is dropped. A missing Banner,
                        // HotCards or HotGames array throws and ends in the parse-error message,
                        // but the raw object has already been cached above.
                        List<Banner> banner1 = new ArrayList<>();
                        List<Banner> banner2 = new ArrayList<>();
                        List<Banner> banner3 = new ArrayList<>();
                        List<Banner> banner4 = new ArrayList<>();
                        JSONArray bannerJSONArray = jsonObject.getJSONArray("Banner");
                        for (int i = 0; i < bannerJSONArray.length(); i++) {
                            Banner banner = new Banner(bannerJSONArray.getJSONObject(i));
                            if ("1".equals(banner.getKind())) {
                                banner1.add(banner);
                            } else if ("2".equals(banner.getKind())) {
                                banner2.add(banner);
                            } else if ("3".equals(banner.getKind())) {
                                banner3.add(banner);
                            } else if ("4".equals(banner.getKind())) {
                                banner4.add(banner);
                            }
                        }

                        List<HotCardsOrHotGames> hotCards = new ArrayList<>();
                        JSONArray hotCardsJSONArray = jsonObject.getJSONArray("HotCards");
                        for (int i = 0; i < hotCardsJSONArray.length(); i++) {
                            HotCardsOrHotGames hotCard = new HotCardsOrHotGames(hotCardsJSONArray.getJSONObject(i));
                            hotCards.add(hotCard);
                        }

                        List<HotCardsOrHotGames> hotGames = new ArrayList<>();
                        JSONArray hotGameJSONArray = jsonObject.getJSONArray("HotGames");
                        for (int i = 0; i < hotGameJSONArray.length(); i++) {
                            HotCardsOrHotGames hotGame = new HotCardsOrHotGames(hotGameJSONArray.getJSONObject(i));
                            hotGames.add(hotGame);
                        }

                        // 解析ExtraData數據，緩存必要數據
                        applyExtraData(jsonObject);
                        // 解析聯繫方式數據
                        applyConfigData(jsonObject);
                        // 實例化要和view交互的Model，并將后台返回的數據添加給Model
                        HomeFragmentModel model = new HomeFragmentModel(banner1, banner2, banner3, banner4, hotCards, hotGames);
                        // Model對象傳遞給View，更新UI
                        view.showHomeFragment(model);

                    } else {
                        // A false status shows the server's info text. If info is missing,
                        // getString throws and the parse-error message is shown instead.
                        view.onApiResult(statusJSONObject.getString("info"), 0, "獲取首頁數據失敗");
                    }
                } catch (JSONException e) {
                    // Every JSONException ends here, including those thrown from applyExtraData or
                    // applyConfigData. The dialog was already dismissed at the top of onSuccess.
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, "獲取首頁數據失敗");
                    e.printStackTrace();
                }
            }
        }, true, context, false);
    }

    /**
     * Notices come from a forum URL, not the app API, and this method calls no dialog method. The
     * reply must be a bare JSON array, not the status envelope.
     */
    public void loadSiteNotices() {
        HttpHelper.get("http://bbs.shop.example/forum.php?mod=sitenotice", new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                // A network error is shown as an empty list with Pagination(0, 0, 0), the same as
                // an empty array, rather than as an error message.
                view.showHomeNotice(new SiteNoticeModel(new ArrayList<SiteNoticeItem>(), new Pagination(0, 0, 0)));
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
            }

            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONArray array = new JSONArray(response.body());
                    if (array.length() == 0) {
                        view.showHomeNotice(new SiteNoticeModel(new ArrayList<SiteNoticeItem>(), new Pagination(0, 0, 0)));
                    } else {
                        List<SiteNoticeItem> results = new ArrayList<>();
                        // Only the first four notices are kept. A 7-element array gives four items
                        // and Pagination(1, 4, 4); a 2-element array gives Pagination(1, 2, 2).
                        for (int i = 0; i < (array.length() > 4 ? 4 : array.length()); i++) {
                            JSONObject object = array.getJSONObject(i);
                            results.add(new SiteNoticeItem(object));
                        }
                        SiteNoticeModel siteNoticeModel = new SiteNoticeModel(results, new Pagination(1, results.size(), results.size()));
                        view.showHomeNotice(siteNoticeModel);
                    }
                } catch (JSONException e) {
                    view.onApiResult("數據解析錯誤，請聯繫客服", 0, "獲取首頁公告數據失敗");
                    e.printStackTrace();
                }
            }
        }, true, context, false);
    }
}
