package com.i7391.i7391App;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.Tracker;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.homefragment.Banner;
import com.i7391.i7391App.model.homefragment.ConfigData;
import com.i7391.i7391App.model.homefragment.ExtraData;
import com.i7391.i7391App.model.homefragment.HomeFragmentModel;
import com.i7391.i7391App.model.homefragment.HotCardsOrHotGames;
import com.i7391.i7391App.service.OpenUDID_manager;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.ObjectPrefs;
import com.i7391.i7391App.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application. Holds, for every screen, the signed-in state and what the home data brings.
 * The token, the seller role and the home data are kept in the "share_data" preferences
 * (PrefsHelper) and the user in the "user_infor" preferences (ObjectPrefs), so they outlive the
 * process; CURRENCY_TYPE is the one the login screen stores there.
 */
public class ShopApplication extends Application {

    private static ShopApplication instance;
    private static Tracker analyticsTracker;
    private static String accessToken;
    private static UserInfor userInfor;
    private static HomeFragmentModel homeFragmentModel;
    private static ConfigData configData = new ConfigData();
    private static ExtraData extraData;
    private static boolean loggedIn;
    private static boolean refreshNeeded;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        OpenUDID_manager.sync(this);
        analyticsTracker = new Tracker();
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Tracker getAnalyticsTracker() {
        return analyticsTracker;
    }

    /** Sent as appver: the app's version name. */
    public static String getChannel() {
        return AppUtils.getAppVersionName(instance);
    }

    /** Sent as ostype: "2", the code the login screen sends for Android. */
    public static String getPlatform() {
        return "2";
    }

    /** Sent as machinecode; null until onCreate has synced the id. */
    public static String getOpenUdid() {
        return OpenUDID_manager.getOpenUDID();
    }

    /** The token of the signed-in user; empty when nobody is signed in. */
    public static String getAccessToken() {
        if (accessToken == null) {
            accessToken = (String) PrefsHelper.get(instance, "ACCESS_TOKEN", "");
        }
        return accessToken;
    }

    public static String getUserToken() {
        return getAccessToken();
    }

    /**
     * An empty token signs the user out. A new token flags the lists that depend on the user to
     * reload once (isLoggedIn, isRefreshNeeded).
     */
    public static void setAccessToken(String token) {
        accessToken = token;
        PrefsHelper.put(instance, "ACCESS_TOKEN", token);
        if (!"".equals(token)) {
            loggedIn = true;
            refreshNeeded = true;
        }
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setLoggedIn(boolean value) {
        loggedIn = value;
    }

    public static boolean isRefreshNeeded() {
        return refreshNeeded;
    }

    public static void setRefreshNeeded(boolean value) {
        refreshNeeded = value;
    }

    /** The last stored user, or null when none was ever stored. Signing out keeps it. */
    public static UserInfor loadUserInfor() {
        if (userInfor == null && instance != null) {
            userInfor = new ObjectPrefs(instance, "user_infor").get("userInfor", UserInfor.class);
        }
        return userInfor;
    }

    public static UserInfor getUserInfo() {
        return loadUserInfor();
    }

    public static UserInfor getUserInfor() {
        return loadUserInfor();
    }

    public static void setUserInfor(UserInfor user) {
        userInfor = user;
        new ObjectPrefs(instance, "user_infor").put("userInfor", user);
    }

    /** The user's currency type (usertype of the login reply); 0 before any login. */
    public static int getCurrencyType() {
        return (Integer) PrefsHelper.get(instance, "CURRENCY_TYPE", 0);
    }

    /** The goods filter follows the user's currency type. */
    public static int getFilterType() {
        return getCurrencyType();
    }

    /** True while the user works in the seller role. */
    public static boolean isSeller() {
        return (Boolean) PrefsHelper.get(instance, "IS_SELLER", false);
    }

    public static boolean isSellerRole() {
        return isSeller();
    }

    public static void setSeller(boolean seller) {
        PrefsHelper.put(instance, "IS_SELLER", seller);
    }

    /** The customer-service contacts; the home data updates them in place. */
    public static ConfigData getConfigData() {
        return configData;
    }

    public static ConfigData getAppConfig() {
        return configData;
    }

    public static void setConfigData(ConfigData data) {
        configData = data;
    }

    /** The entry of Type 1001 of the home data's ExtraData. */
    public static void setExtraData(ExtraData data) {
        extraData = data;
    }

    /** The switch of the home data's ExtraData 1001: on when its Data is "1". */
    public static boolean isAdsEnabled() {
        return extraData != null && "1".equals(extraData.getData());
    }

    /** Keeps the home data so the home page can be filled before the next reply. */
    public static void cacheHomeJson(JSONObject json) {
        PrefsHelper.put(instance, "HOME_JSON", json.toString());
        homeFragmentModel = null;
    }

    /**
     * The model of the cached home data, read as HomePresenter reads a reply (banners by kind "1"
     * to "4"); null when nothing is cached or it cannot be read.
     */
    public static HomeFragmentModel getHomeFragmentModel() {
        String json = homeFragmentModel == null ? (String) PrefsHelper.get(instance, "HOME_JSON", "") : "";
        if (!"".equals(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                List<List<Banner>> banners = new ArrayList<>();
                for (int kind = 1; kind <= 4; kind++) {
                    banners.add(new ArrayList<Banner>());
                }
                JSONArray bannerArray = jsonObject.getJSONArray("Banner");
                for (int i = 0; i < bannerArray.length(); i++) {
                    Banner banner = new Banner(bannerArray.getJSONObject(i));
                    for (int kind = 1; kind <= 4; kind++) {
                        if (String.valueOf(kind).equals(banner.getKind())) {
                            banners.get(kind - 1).add(banner);
                        }
                    }
                }
                homeFragmentModel = new HomeFragmentModel(banners.get(0), banners.get(1), banners.get(2), banners.get(3),
                        readHotItems(jsonObject.getJSONArray("HotCards")), readHotItems(jsonObject.getJSONArray("HotGames")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return homeFragmentModel;
    }

    private static List<HotCardsOrHotGames> readHotItems(JSONArray array) throws JSONException {
        List<HotCardsOrHotGames> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(new HotCardsOrHotGames(array.getJSONObject(i)));
        }
        return items;
    }
}
