/*
 * Shows the installed version, checks the server for a newer one, marks the check-update row with
 * a badge and offers an update dialog. onResume refreshes currentVersion and calls
 * UserCenterPresenter.loadAppVersion, whose answer lands in showAppVersion and is kept in
 * latestVersionModel for the click handler. Confirming the dialog does not open the store
 * directly. A background thread waits one second and sends a local broadcast, and
 * AppVersionReceiver, registered in onCreate and unregistered in onDestroy, turns it into a
 * downloadUpdate call.
 */
package com.i7391.i7391App.activity.setting;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.callback.AppVersionView;
import com.i7391.i7391App.model.AppVersionItem;
import com.i7391.i7391App.model.AppVersionItemModel;
import com.i7391.i7391App.model.mainmessage.MainMessageModel;
import com.i7391.i7391App.presenter.UserCenterPresenter;

public class AboutActivity extends BaseActivity implements View.OnClickListener, AppVersionView {

    /**
     * Refreshed on each onResume from the installed package, then compared against the server
     * version both for the badge and on click.
     */
    private String currentVersion;
    private UserCenterPresenter appVersionPresenter;
    private LinearLayout checkUpdateLayout;
    private TextView currentVersionText, updateBadge;
    /**
     * Null until the first showAppVersion; onClick treats null as already up to date.
     */
    private AppVersionItemModel latestVersionModel;
    private AppVersionReceiver updateReceiver;
    private IntentFilter receiverFilter2;
    private LocalBroadcastManager localBroadcastManager;


    private void loadCurrentVersion() {
        currentVersion = AppUtils.getAppVersionName(this);
    }

    /**
     * Reacts only to the AppVersionNew action and takes the download address from the
     * AppVersionNewUrl extra.
     */
    class AppVersionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.i7391.i7391App.AppVersionNew")) {
                String newVserionUrl = intent.getStringExtra("AppVersionNewUrl");
                downloadUpdate(newVserionUrl);
            }
        }
    }

    /**
     * Any failure opening the store becomes a three-second dialog instead of an uncaught
     * exception.
     */
    private void downloadUpdate(String url) {
        try {
            AppUtils.openAppStore(this, url);
        } catch (Exception e) {
            showTimedDialog("伺服器不給力",3000,false);
            e.printStackTrace();
        }
    }

    @Override
    public void onApiResult(String message, int code, Object tag) {
        // Any result passed here hides the badge, so a badge shown by an earlier version check
        // disappears.
        updateBadge.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean checkNetworkAvailable() {
        // Network type 0 counts as offline; every other type counts as connected.
        if (AppUtils.getNetworkType(this) == 0) {
            return false;
        }
        return true;
    }

    @Override
    public void showAppVersion(AppVersionItemModel appVersionModel) {
        latestVersionModel = appVersionModel;
        // An unsuccessful response leaves the badge unchanged.
        if (latestVersionModel.isSuccess()) {
            AppVersionItem item = latestVersionModel.getAppVersionItem();
            // The badge is visible only when the server version is newer than the installed one;
            // an equal or older version hides it.
            if (AppUtils.isVersionNewer(currentVersion, item.getVersion())) {
                updateBadge.setVisibility(View.VISIBLE);
            } else {
                updateBadge.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.ui_check_update:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // No response yet, or a failed one, is reported as already up to date rather than
                // as an error.
                if (latestVersionModel == null || !latestVersionModel.isSuccess()) {
                    showTimedDialog("當前已經是最新版本，您無需更新", 1000, true);
                } else {
                    AppVersionItem appVersionItem = latestVersionModel.getAppVersionItem();
                    if (null == appVersionItem || "".equals(appVersionItem)) {
                        // A null item shows the model's error text instead of the update dialog.
                        showTimedDialog(latestVersionModel.getErrorStr(), 1000, true);
                    } else {
                        if (AppUtils.isVersionNewer(currentVersion, appVersionItem.getVersion())) {
                            showUpdateDialog(currentVersion, appVersionItem);
                            AppLog.logError("有版本更新");
                        } else {
                            showTimedDialog("當前已經是最新版本，您無需更新", 1000, true);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_about, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.title_about));
        showNoticeImage(R.mipmap.img_notice_off);
        currentVersionText = findViewById(R.id.text_current_version);
        String str="當前版本 V"+AppUtils.getAppVersionName(this);
        currentVersionText.setText(str);
        appVersionPresenter = new UserCenterPresenter(this, this);
        checkUpdateLayout = findViewById(R.id.ui_check_update);
        updateBadge = findViewById(R.id.text_update_badge);
        checkUpdateLayout.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        receiverFilter2 = new IntentFilter();
        receiverFilter2.addAction("com.i7391.i7391App.AppVersionNew");
        updateReceiver = new AppVersionReceiver();
        // Registered here and released in onDestroy. The null check there covers an early splash
        // redirect that returns before this point.
        localBroadcastManager.registerReceiver(updateReceiver, receiverFilter2);
    }

    @Override
    public void onDestroy() {

        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(updateReceiver);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCurrentVersion();
        // When offline, no request is made and the badge keeps its previous state.
        if (checkNetworkAvailable()) {
            appVersionPresenter.loadAppVersion();
        }
    }

    protected void showUpdateDialog(String version, final AppVersionItem item) {
        // A dialog cannot be shown for a finishing activity, so the method returns without doing
        // anything.
        if (isFinishing()) {
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View updateView = layoutInflater.inflate(R.layout.dialog_update, null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(updateView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is seven eighths of the screen using integer division. For example, 1080
        // pixels gives 1080 - 135 = 945, and 1000 gives 1000 - 125 = 875.
        int screenWidth = dm.widthPixels;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = screenWidth - screenWidth / 8;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        TextView titleText = updateView.findViewById(R.id.text_title);
        TextView textVersionInfo = updateView.findViewById(R.id.text_version_info);
        TextView cancelButton = updateView.findViewById(R.id.btn_cancel);
        TextView updateButton = updateView.findViewById(R.id.btn_update);
        titleText.setText("V" + item.getVersion() + "版本更新啦！");
        textVersionInfo.setText(item.getUpdate_info());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (null != dialog && !isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                // The download address travels through the local broadcast to AppVersionReceiver.
                // The sleep delays opening the store by one second, while the dialog is dismissed
                // at once on this thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            Thread.sleep(1000);
                            Intent intent = new Intent("com.i7391.i7391App.AppVersionNew");
                            intent.putExtra("AppVersionNewUrl", item.getDownload_url());
                            // LocalBroadcastManager delivers to receivers on the main thread, so
                            // downloadUpdate runs there even though the send happens on this
                            // worker thread.
                            localBroadcastManager.sendBroadcast(intent);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
                // The isFinishing check skips dismissing the dialog of an activity that is already
                // closing.
                if (null != dialog && !isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void showMainMessages(MainMessageModel mainMessageModel) {

    }

    @Override
    public void showVersionFlag(String response, boolean success) {
    }

    @Override
    public void showResult(String response, int code, boolean success) {
    }
}
