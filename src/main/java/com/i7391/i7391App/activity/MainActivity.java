/*
 * Hosts five tab fragments from the layout and shows one at a time: tab buttons call onIndexClick,
 * which saves the index under the "whatfragment" preference and calls switchFragment. onCreate
 * fills the button and fragment arrays before the first switchFragment, which indexes both, and
 * restores the saved tab. As the view of UserCenterPresenter, it takes results through
 * showMainMessages, showResult, showAppVersion and showVersionFlag. These update the tab 3 badge,
 * offer an update dialog and relay refresh broadcasts. A local broadcast receiver, live from
 * onCreate to onDestroy, turns app-wide requests into presenter calls or a store link.
 */
package com.i7391.i7391App.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.ActivityStack;
import com.i7391.i7391App.base.BaseFragment;
import com.i7391.i7391App.base.BaseFragmentActivity;
import com.i7391.i7391App.callback.AppVersionView;
import com.i7391.i7391App.model.AppVersionItem;
import com.i7391.i7391App.model.AppVersionItemModel;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.mainmessage.MainMessageModel;
import com.i7391.i7391App.presenter.UserCenterPresenter;
import com.i7391.i7391App.uilibrary.backhandler.BackHandlerHelper;
import com.i7391.i7391App.uilibrary.util.statusbar.StatusBarUtil;
import com.i7391.i7391App.uilibrary.views.navitabbutton.NaviTabButton;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DeviceInfo;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.util.UriRouter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 */

public class MainActivity extends BaseFragmentActivity implements NaviTabButton.OnIndexClickListener, AppVersionView {

    /**
     * Static, so the array outlives a recreated activity; initFragments refills every slot from
     * the current fragment manager on each onCreate. Slots follow tab order 0 to 4.
     */
    private static Fragment[] fragments;
    private NaviTabButton[] naviButtons;
    /**
     * Tab now shown, 0 to 4; used as an index into both arrays and persisted under "whatfragment".
     */
    private int currentIndex=0;

    /**
     * 初始化Fragment
     */
    private void initFragments() {
        // Reuses an existing static array but overwrites all five slots, so no slot keeps a
        // fragment found by an earlier instance.
        if(fragments==null)
            fragments=new BaseFragment[5];

        fragments[0] = getSupportFragmentManager().findFragmentById(R.id.home_fragment);
        fragments[1] = getSupportFragmentManager().findFragmentById(R.id.cart_fragment);
        fragments[2] = getSupportFragmentManager().findFragmentById(R.id.notice_fragment);
        fragments[3] = getSupportFragmentManager().findFragmentById(R.id.mb_fragment);
        fragments[4] = getSupportFragmentManager().findFragmentById(R.id.search_fragment);

    }

    /**
     * Each button gets its tab index, which it reports back through onIndexClick, plus a title and
     * two drawables.
     */
    private void initNaviButtons() {
        if (naviButtons==null)
            naviButtons=new NaviTabButton[5];

        naviButtons[0] = (NaviTabButton) findViewById(R.id.btn_NaviHome);
        naviButtons[1] = (NaviTabButton) findViewById(R.id.btn_NaviShopCar);
        naviButtons[2] = (NaviTabButton) findViewById(R.id.btn_NaviMessage);
        naviButtons[3] = (NaviTabButton) findViewById(R.id.btn_NaviUser);
        naviButtons[4] = (NaviTabButton) findViewById(R.id.btn_NaviSearch);

        naviButtons[0].setTitle(getString(R.string.home));
        naviButtons[0].setIndex(0);
        naviButtons[0].setImages(ContextCompat.getDrawable(this,R.drawable.mobile_home_select_s), ContextCompat.getDrawable(this,R.drawable.mobile_home_select));
        naviButtons[0].setNaviTabuttonOnClickListener(this);

        naviButtons[1].setTitle(getString(R.string.home_reserve));
        naviButtons[1].setIndex(1);
        naviButtons[1].setImages(ContextCompat.getDrawable(this,R.drawable.ic_mobile_reserve_orders_s), ContextCompat.getDrawable(this,R.drawable.ic_mobile_reserve_orders));
        naviButtons[1].setNaviTabuttonOnClickListener(this);

        naviButtons[2].setTitle(getString(R.string.home_active));
        naviButtons[2].setIndex(2);
        naviButtons[2].setImages(ContextCompat.getDrawable(this,R.drawable.ic_mobile_promo_s), ContextCompat.getDrawable(this,R.drawable.ic_mobile_promo));
        naviButtons[2].setNaviTabuttonOnClickListener(this);

        naviButtons[3].setTitle(getString(R.string.messages));
        naviButtons[3].setIndex(3);
        naviButtons[3].setImages(ContextCompat.getDrawable(this,R.drawable.mobile_message_select_s), ContextCompat.getDrawable(this,R.drawable.mobile_message_select));
        naviButtons[3].setNaviTabuttonOnClickListener(this);

        naviButtons[4].setTitle(getString(R.string.mb));
        naviButtons[4].setIndex(4);
        naviButtons[4].setImages(ContextCompat.getDrawable(this,R.drawable.mobile_my_select_s), ContextCompat.getDrawable(this,R.drawable.mobile_my_select));
        naviButtons[4].setNaviTabuttonOnClickListener(this);
    }



    /**
     * Passed to presenter.loadMessages as the caller tag, both from onResume and from the
     * receiver.
     */
    private String tag="AppMainActivity";

    /**
     * Created and registered in onCreate; onDestroy checks it for null because onCreate can return
     * early at redirectToSplash before it is set.
     */
    private LocalBroadcastManager localBroadcastManager2;
    private UpdateReceiver updateReceiver;
    private IntentFilter intentFilter;

    /**
     * Installed version name, refreshed by loadVersionInfo each time tab 0 is shown.
     */
    private String currentVersion;
    /**
     * Version whose update the user already answered without it being forced, or "" when none;
     * showAppVersion skips the dialog for that version.
     */
    private String latestVersion;

    private UserCenterPresenter presenter;
    private MainMessageModel mainMessage;



    private void loadVersionInfo(){
        currentVersion = AppUtils.getAppVersionName(this);
        // Defaults to "" when nothing is stored, which showAppVersion treats as no answered
        // version.
        latestVersion= (String) PrefsHelper.get(this,"KEY_APP_VERSION_LASTEST","");
    }


    /**
     * A failure in AppUtils.openAppStore shows a three-second notice instead of propagating.
     */
    private void downloadApk(String url){
        try {
            AppUtils.openAppStore(this,url);
        } catch (Exception e) {
            showMessageDialog("伺服器不給力",3000,false);
            e.printStackTrace();
        }
    }


    /**
     * Relays a refresh to a tab: 1317 targets slot 3, 1397 targets slot 4, and any other value
     * does nothing. The broadcast goes out on a new thread only if, when that thread runs, the
     * activity is not finishing, the target fragment is added and that tab is still current, so a
     * tab switched away from meanwhile gets no refresh.
     */
    private void sendRefreshBroadcast(int backwhatfragmentId){
        //每次切换Fragment时，重新布置一次数据
        switch (backwhatfragmentId){
            case 1317://消息中心
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishing() && fragments!=null && fragments[3].isAdded() && currentIndex==3) {
                            Intent intent = new Intent("com.i7391.i7391App.MessageCenterDataResetIsOK");
                            localBroadcastManager2.sendBroadcast(intent);
                        }
                    }
                }).start();
                break;
            case 1397://用户中心
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishing() && fragments!=null && fragments[4].isAdded() && currentIndex==4) {
                            Intent intent = new Intent("com.i7391.i7391App.UserinfoIsOK");
                            localBroadcastManager2.sendBroadcast(intent);
                        }
                    }
                }).start();
                break;
        }
    }

    /**
     * Last message counts from the presenter, or null before the first result and after sign-out
     * or a handled session error.
     */
    public MainMessageModel getMainMessage(){
        return this.mainMessage;
    }

    /**
     * Caches the model for getMainMessage and, only while tab 3 is showing, relays a refresh so
     * that tab redraws from it.
     */
    @Override
    public void showMainMessages(MainMessageModel model) {
        this.mainMessage=model;

        //避免出现两次查询，每次切换Fragment时，重新布置一次数据
        if(currentIndex==3)
            sendRefreshBroadcast(1317);

        // The badge sums system and trade messages, e.g. 2 and 3 show 5; with no stored user it is
        // set to 0 whatever the counts.
        if(ShopApplication.loadUserInfor()!=null)
            naviButtons[3].setUnreadNotify(model.getSystemMessageCount()+model.getTradeMessageCount());
        else
            naviButtons[3].setUnreadNotify(0);
    }


    /**
     * Reselecting the current tab does nothing; a new index is saved, made current and shown.
     */
    @Override
    public void onIndexClick(int index) {
        if (currentIndex != index) {
            PrefsHelper.put(MainActivity.this, "whatfragment", index);
            currentIndex = index;
            switchFragment(index);
        }
    }

    /**
     * Offers the update dialog when AppUtils.isVersionNewer(current, server) holds and the server
     * version is not the one already answered. With 1.2 installed and 1.3 on the server, a stored
     * "1.3" suppresses the dialog, while a stored "" shows it; an unsuccessful model shows
     * nothing.
     */
    @Override
    public void showAppVersion(AppVersionItemModel model) {
        if (model.isSuccess()){
            final AppVersionItem item = model.getAppVersionItem();

            //如果需要更新
            if(AppUtils.isVersionNewer(currentVersion,item.getVersion())){
                // latestVersion stays null until loadVersionInfo runs, and this condition treats
                // null like "".
                if(latestVersion==null || "".equals(latestVersion) || !latestVersion.equals(item.getVersion())){
                    showUpdateDialog(currentVersion,item);
                    AppLog.logError("有版本更新");
                }
            }

        }
    }

    /**
     * Subscribes to the FCM topic "news" only when the request succeeded, its JSON body has
     * "status" true and the network is up. A body that does not parse or lacks "status" throws
     * JSONException, which is printed and subscribes nothing.
     */
    @Override
    public void showVersionFlag(String response, boolean success) {
        try {
            if(success && new JSONObject(response).getBoolean("status")){
                if(checkNetwork() && !isFinishing()){
                    FirebaseMessaging.getInstance().subscribeToTopic("news");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Fragments get the back press first through BackHandlerHelper; the exit prompt appears
        // only when none of them consumes it.
        if (!BackHandlerHelper.handleBackPress(this)){
            AppUtils.showMessageDialog(this,"","確認退出？","","",new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    switch (v.getId()){
                        case R.id.dialog_confirm:
                            // Confirm sends the user to the home screen and then finishes every
                            // stacked activity; cancel just closes the dialog.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            startActivity(intent);
                            ActivityStack.finishAll();
                            AppUtils.dismissDialog();
                            break;
                        case R.id.dialog_cancel:
                            AppUtils.dismissDialog();
                            break;
                    }
                }
            });

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here leaves every field below unset; onResume recreates the presenter, and
        // onDestroy checks the broadcast manager for null.
        if(redirectToSplash(savedInstanceState))
            return;

        setContentView(R.layout.activity_main);
        presenter = new UserCenterPresenter(MainActivity.this, this);
        initNaviButtons();

        // 恢复上次的Tab位置
        currentIndex=(int) PrefsHelper.get(this, "whatfragment", 0);

        initFragments();
        // Must come after the presenter, initNaviButtons and initFragments, since switchFragment
        // indexes both arrays and may call the presenter.
        switchFragment(currentIndex);

        //注册采用本地广播，安全性高
        localBroadcastManager2 = LocalBroadcastManager.getInstance(this);
        // The filter lists the four actions UpdateReceiver handles, so each action it receives is
        // one of these.
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.i7391.i7391App.FCM_token");
        intentFilter.addAction("com.i7391.i7391App.AppVersionNew");
        intentFilter.addAction("com.i7391.i7391App.MessageCenterDataReset");
        intentFilter.addAction("com.i7391.i7391App.RefreshUserinfo");
        //动态注册广播
        updateReceiver = new UpdateReceiver();
        localBroadcastManager2.registerReceiver(updateReceiver, intentFilter);


        // A launch carrying a data URI is passed to UriRouter when online; offline the URI is not
        // routed.
        Uri uri = getIntent().getData();
        if(uri!=null && checkNetwork())
            UriRouter.route(MainActivity.this,uri,true);

    }

    @Override
    protected void onDestroy() {
        if(localBroadcastManager2 != null)
            localBroadcastManager2.unregisterReceiver(updateReceiver);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent returns to tab 0 and saves that choice before routing any URI it carries.
        setCurrentTab(0);

        Uri uri = intent.getData();
        if(uri!=null && checkNetwork())
            UriRouter.route(MainActivity.this,uri,true);
    }


    @Override
    protected void onResume() {
        super.onResume();

        if(presenter ==null)
            presenter = new UserCenterPresenter(MainActivity.this, this);

        // With a non-empty access token, each resume registers the FCM token with "2", the device
        // model and "Android " plus the OS version, then reloads user center data and messages.
        // Without a token, cached counts are cleared so getMainMessage returns null.
        if(ShopApplication.getAccessToken()!=null && !"".equals(ShopApplication.getAccessToken())){
            //推播专用
            String FCMToken= FirebaseInstanceId.getInstance().getToken();
            AppLog.logError("FCM token:"+FCMToken);
            if(checkNetwork() && !isFinishing()){
                if(FCMToken!=null && !"".equals(FCMToken)){
                    String model= DeviceInfo.getModel();
                    String osVersion="Android "+AppUtils.getSystemVersion();
                    presenter.registerPushToken(FCMToken, "2", model, osVersion);
                }
                presenter.loadUserCenter();
                presenter.loadMessages(tag);
            }

        }else{
            this.mainMessage=null;
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the tab to preferences rather than the bundle, so onCreate restores it from the
        // same key even after a cold start.
        PrefsHelper.put(MainActivity.this, "whatfragment", currentIndex);
        super.onSaveInstanceState(outState);
    }


    //自定义Fragment切换效果
    public void switchFragment(int index) {
        // Shows tab index, which must be 0 to 4, and needs naviButtons, fragments and presenter
        // set. Each call marks only the matching button as selected and tints the status bar on
        // API 23 and up. It checks for app updates on tab 0 and reloads the user center on tab 4
        // when signed in.
        if (isFinishing()) {
            return;
        }
        for (int i=0;i< naviButtons.length;i++){
            naviButtons[i].setSelectedButton(i == index);
        }

        // Status bar color: red_shape for tab 4 when signed in, status_bar_main for tab 4
        // otherwise, grayLine2 for any other tab.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(index==4){
                if(!isFinishing() && ShopApplication.getAccessToken()!=null && !"".equals(ShopApplication.getAccessToken())){
                    StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.red_shape));
                }else {
                    StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.status_bar_main));
                }
            }else {
                StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.grayLine2));
            }
        }

        //只有在Fragment0首页的时候才会触发
        if(index==0){
            loadVersionInfo();
            if(checkNetwork() && !isFinishing())
                presenter.loadAppVersion();
        }

        //只有在Fragment4用户中心的时候才会触发
        if(index==4
                && ShopApplication.getAccessToken()!=null
                && !"".equals(ShopApplication.getAccessToken()))
            presenter.loadUserCenter();

        // Hides all five and shows one in a single transaction, so one tab is visible.
        // commitAllowingStateLoss lets this run after state is saved, as from onNewIntent, without
        // an exception.
        getSupportFragmentManager().beginTransaction()
                .hide(fragments[0])
                .hide(fragments[1])
                .hide(fragments[2])
                .hide(fragments[3])
                .hide(fragments[4])
                .show(fragments[index])
                .commitAllowingStateLoss();

        // Hide and show do not move a fragment through its lifecycle, so onResume is called
        // directly to let the shown tab refresh on every switch.
        fragments[index].onResume();
    }


    /******************
     * 切换到指定的Tab
     *
     * @param index
     */
    public void setCurrentTab(int index) {
        // Same steps as onIndexClick but without its same-tab check, so the shown tab is reloaded
        // even when already current.
        PrefsHelper.put(MainActivity.this, "whatfragment", index);
        currentIndex = index;
        switchFragment(index);
    }

    /**************************
     * 设置某个Tab右上角的未读信息个数
     *
     * @param unreadNotify
     */
    public void setUnreadCount(int index,int unreadNotify) {
        // index must be 0 to 4, matching the button order set in initNaviButtons.
        naviButtons[index].setUnreadNotify(unreadNotify);
    }


    /**
     * Builds the update dialog from dialog_version. A touch outside does not close it, and both
     * buttons record the answer under "KEY_APP_VERSION_LASTEST" before closing.
     */
    protected void showUpdateDialog(String currentVersion, final AppVersionItem item){
        if(isFinishing())
            return;

        final View layout = LayoutInflater.from(this).inflate(R.layout.dialog_version, null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        if(!isFinishing()){
            dialog.show();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Width is seven eighths of the screen by integer division: 1080 pixels gives 1080 -
            // 135 = 945.
            lp.width = width - width / 8;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setWindowAnimations(R.style.fade_in_out_semi);
            TextView tv_versionTitle = (TextView) layout.findViewById(R.id.tv_VersionTitle);
            TextView tv_versionContent = (TextView) layout.findViewById(R.id.tv_VersionContent);
            TextView tv_Cancel = (TextView) layout.findViewById(R.id.tv_Cancel);
            TextView tv_Confirm = (TextView) layout.findViewById(R.id.tv_Confirm);

            tv_versionTitle.setText("V"+item.getVersion()+"版本更新啦！");
            tv_versionContent.setText(item.getUpdate_info());

            tv_Cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppUtils.isFastClick()) return;
                    // A forced update stores "", so the dialog returns on the next check;
                    // otherwise the version is stored and not offered again.
                    if (item.isForce_update())
                        PrefsHelper.put(MainActivity.this,"KEY_APP_VERSION_LASTEST","");
                    else
                        PrefsHelper.put(MainActivity.this,"KEY_APP_VERSION_LASTEST",item.getVersion());

                    if(dialog!=null && !isFinishing())
                        dialog.dismiss();
                }
            });

            tv_Confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(AppUtils.isFastClick()) return;

                    if (item.isForce_update())
                        PrefsHelper.put(MainActivity.this,"KEY_APP_VERSION_LASTEST","");
                    else
                        PrefsHelper.put(MainActivity.this,"KEY_APP_VERSION_LASTEST",item.getVersion());

                    // The store link is sent one second later by local broadcast, which
                    // UpdateReceiver passes to downloadApk; the dialog is dismissed at once
                    // without waiting.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                Intent intent = new Intent("com.i7391.i7391App.AppVersionNew");
                                intent.putExtra("AppVersionNewUrl", item.getDownload_url());
                                localBroadcastManager2.sendBroadcast(intent);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    if(dialog!=null && !isFinishing())
                        dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void showResult(String responseStr, int responseCode, boolean hasResponseBody) {
        // A body means user data arrived: it is parsed into the app-wide UserInfor, the badge is
        // redrawn from the cached counts, and tab 4 is told to refresh only while showing.
        if(hasResponseBody){
            try {
                ShopApplication.setUserInfor(new UserInfor(responseStr));

                if(mainMessage!=null)
                    naviButtons[3].setUnreadNotify(mainMessage.getSystemMessageCount()+mainMessage.getTradeMessageCount());

                //避免出现两次查询，每次切换Fragment时，重新布置一次数据
                if(currentIndex==4)
                    sendRefreshBroadcast(1397);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            // When either base-class handler returns true (handleErrorCode is skipped if the first
            // one does), cached counts and the tab 3 badge are cleared.
            if(handleSessionError(responseStr) || handleErrorCode(responseCode)){
                this.mainMessage=null;
                naviButtons[3].setUnreadNotify(0);
            }
        }
    }

    @Override
    public void onApiResult(String message, int code, Object tag) {
    }

    //动态注册广播
    class UpdateReceiver extends BroadcastReceiver {
        /**
         * Handles only the four actions in intentFilter; as an inner class it reads the activity's
         * presenter, tag and network state.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.i7391.i7391App.FCM_token")){
                String token=intent.getStringExtra("FCM_token");
                AppLog.logError("FCM token:"+token);
                if(checkNetwork() && !isFinishing() && token!=null && !"".equals(token)){
                    String model= DeviceInfo.getModel();
                    String osVersion=AppUtils.getSystemVersion();
                    presenter.registerPushToken(token, "2", model, osVersion);
                }
            }else if(action.equals("com.i7391.i7391App.AppVersionNew")){
                // Carries the download URL sent by the confirm button of showUpdateDialog.
                String url=intent.getStringExtra("AppVersionNewUrl");
                downloadApk(url);
            }else if(action.equals("com.i7391.i7391App.MessageCenterDataReset")){
                // Messages reload only while online and not finishing; results come back through
                // showMainMessages.
                if(checkNetwork() && !isFinishing()){
                    presenter.loadMessages(tag);
                }
            }else if(action.equals("com.i7391.i7391App.RefreshUserinfo")){
                // Reloads only while online, not finishing and holding a non-empty access token;
                // results come back through showResult.
                if(checkNetwork() && !isFinishing() && ShopApplication.getAccessToken()!=null && !"".equals(ShopApplication.getAccessToken())){
                    presenter.loadUserCenter();
                }
            }
        }
    }

}
