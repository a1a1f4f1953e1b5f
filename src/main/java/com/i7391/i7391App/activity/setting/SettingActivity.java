/*
 * Runs the settings menu: it shows and clears the cache size and opens the notification, feedback
 * and about screens. It also logs out after a confirmation dialog. When online, logout calls the
 * push-token presenter, and showToggle finishes the job once it answers; offline, the access token
 * and session are cleared on the spot. Both logout paths hide the logout button, dismiss the
 * dialog and call gotoMain(4) after 500 ms. The logout button and the reminder entry are hidden
 * when no stored user info was loaded in onCreate.
 */
package com.i7391.i7391App.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.ToggleView;
import com.i7391.i7391App.presenter.PushTokenPresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.CacheUtils;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.uilibrary.util.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements ToggleView, View.OnClickListener {

    private TextView cacheSizeView;
    private LinearLayout clearCacheLayout;
    private TextView reminderView;
    private TextView feedbackView;
    private TextView aboutView;
    private Button logoutButton;

    private PushTokenPresenter presenter;
    /**
     * Loaded once in onCreate and not refreshed afterwards; null hides logout and the reminder
     * entry and blocks the logout click.
     */
    private UserInfor userInfo;

    // 此方法為視圖的點選事件處理
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 訊息提醒
            case R.id.messageReminderTextView: {
                if (AppUtils.isFastClick()) {
                    return;
                }

                sendEvent("member center", "reminder", "");

                Intent intent = new Intent(this, NotificationSettingActivity.class);
                startActivity(intent);
            }
            break;

            // 問題回饋與建議
            case R.id.feedBackTextView: {
                if (AppUtils.isFastClick()) {
                    return;
                }

                sendEvent("member center", "setting feedback", "");

                Intent intent = new Intent(this, SuggestionsActivity.class);
                startActivity(intent);
            }
            break;

            // 清理快取
            case R.id.clearCacheLayout: {
                if (AppUtils.isFastClick()) {
                    return;
                }

                sendEvent("member center", "setting clear cache", "");

                AppUtils.showMessageDialog(this, "",
                        "確定清除？",
                        "",
                        "",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                switch (v.getId()) {
                                    // 確定
                                    case R.id.dialog_confirm: {

                                        // The cache is cleared at once, but the size label is read
                                        // again only one second later. If that read throws, the
                                        // error is printed and the label keeps its old value.
                                        CacheUtils.clearAllCache(SettingActivity.this);
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                try {
                                                    cacheSizeView.setText(CacheUtils.getTotalCacheSize(SettingActivity.this));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }, 1000);
                                        AppUtils.dismissDialog();
                                    }
                                    break;

                                    // 取消
                                    case R.id.dialog_cancel:
                                        AppUtils.dismissDialog();
                                        break;
                                }
                            }
                        });
            }
            break;

            // 關於頁面
            case R.id.aboutTextView: {
                if (AppUtils.isFastClick()) {
                    return;
                }

                sendEvent("member center", "setting about exampleshop", "");

                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
            }
            break;

            // 導航列返回按鈕
            case R.id.notice_frame: {
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
            }
            break;

            // 登出帳號
            case R.id.logoutButton: {
                if (AppUtils.isFastClick()) {
                    return;
                }

                // Without user info the logout click does nothing.
                if (userInfo == null || "".equals(userInfo)) {
                    return;
                }

                AppUtils.showMessageDialog(this, "",
                        "確定登出？",
                        "",
                        "",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                switch (v.getId()) {
                                    // 確定
                                    case R.id.dialog_confirm: {
                                        // 如果存在網路連線，則登出帳號API
                                        if (checkNetworkAvailable() && !isFinishing()) {
                                            presenter.removePushToken();
                                        }
                                        // 否則直接將登入憑證為空並且刷新按鈕顯示，視為登出成功
                                        else {
                                            // Offline logout is local only: the token is blanked
                                            // and the session cleared without telling the server.
                                            ShopApplication.setAccessToken("");
                                            SessionManager.clear();
                                            logoutButton.setVisibility(View.GONE);
                                            AppUtils.dismissDialog();

                                            // Leaves to the main screen after 500 ms. The same
                                            // delay and argument are used in showToggle.
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    gotoMain(4);
                                                }
                                            }, 500);
                                        }
                                    }
                                    break;

                                    // 取消
                                    case R.id.dialog_cancel:
                                        AppUtils.dismissDialog();
                                        break;
                                }
                            }
                        });
            }
            break;

            default:
                break;
        }
    }

    /**
     * callback-登出後將登入憑證為空並且刷新按鈕顯示，視為登出成功
     */
    @Override
    public void showToggle(String response, boolean isSuccess) {
        // A failed request does nothing here, so the confirmation dialog stays open.
        if (isSuccess) {
            try {
                JSONObject jsonData = new JSONObject(response);

                //boolean状态true：表示成功
                jsonData.getBoolean("status");

                logoutButton.setVisibility(View.GONE);

                ShopApplication.setAccessToken("");

                SessionManager.clear();

                AppUtils.dismissDialog();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        gotoMain(4);
                    }
                }, 500);
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.dismissDialog();
                Toast.makeText(this, "登出失敗，請稍後再試", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Left empty, so API errors get no response on this screen.
     */
    @Override
    public void onApiResult(String message, int code, Object tag) {

    }

    // 為視圖的監聽物件設置監聽
    private void bindListeners() {
        feedbackView.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        reminderView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater.from(this).inflate(R.layout.activity_setting, rootView);
        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.moduleitem_setting));
        showNoticeImage(R.drawable.notice);

        // The toolbar's back frame goes through the same onClick switch.
        noticeFrame.setOnClickListener(this);

        cacheSizeView = (TextView) findViewById(R.id.cacheSizeTextView);
        // Reading the cache size can throw; the label then keeps its layout text.
        try {
            cacheSizeView.setText(CacheUtils.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        reminderView = (TextView) findViewById(R.id.messageReminderTextView);
        feedbackView = (TextView) findViewById(R.id.feedBackTextView);
        clearCacheLayout = (LinearLayout) findViewById(R.id.clearCacheLayout);
        aboutView = (TextView) findViewById(R.id.aboutTextView);
        logoutButton = (Button) findViewById(R.id.logoutButton);

        userInfo = ShopApplication.loadUserInfor();
        if (userInfo == null || "".equals(userInfo)) {
            logoutButton.setVisibility(View.GONE);
            reminderView.setVisibility(View.GONE);
        } else {
            logoutButton.setVisibility(View.VISIBLE);
            reminderView.setVisibility(View.VISIBLE);
        }

        // Created after the views are found because its callback, showToggle, uses logoutButton.
        presenter = new PushTokenPresenter(this, this);

        bindListeners();
    }
}
