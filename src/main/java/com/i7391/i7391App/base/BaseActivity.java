/*
 * Gives every screen a shared base. onCreate adds the activity to ActivityStack, inflates a root
 * with a hidden header strip that subclasses reveal through the show methods, and listens for
 * local notification broadcasts, which pop a short message only while some BaseActivity is
 * started. The class also handles the session: the login-expired dialog, checks on codes and
 * server messages, and jumps to login or main that can close every stacked activity. It adds
 * dialog helpers sized to the screen and analytics helpers, and onDestroy drops the activity from
 * the stack and cancels its OkGo requests.
 */
package com.i7391.i7391App.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.RemoteMessage;
import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.MainActivity;
import com.i7391.i7391App.activity.SplashActivity;
import com.i7391.i7391App.activity.register.LoginNewActivity;
import com.i7391.i7391App.uilibrary.ClearEditText;
import com.i7391.i7391App.uilibrary.autolayout.AutoLayoutActivity;
import com.i7391.i7391App.uilibrary.util.SessionManager;
import com.i7391.i7391App.uilibrary.util.statusbar.StatusBarUtil;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.lzy.okgo.OkGo;

import java.util.HashSet;
import java.util.Set;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONObject;

public abstract class BaseActivity extends AutoLayoutActivity implements CustomAdapt {

    /**
     * 内容根视图
     */
    protected ViewGroup rootView;

    /**
     * 上方提示的布局
     */
    protected LinearLayout noticeLayout;

    /**
     * 框架
     */
    protected FrameLayout noticeFrame;

    /**
     * 文字
     */
    protected TextView noticeText;

    /**
     * 图片
     */
    protected ImageView noticeIcon;

    /**
     * 容器
     */
    protected View noticeContainer;

    /**
     * 放搜索的容器
     */
    protected View searchContainer;

    /**
     * 搜索
     */
    protected ClearEditText searchInput;

    /**
     * 标题
     */
    protected TextView titleText;

    /**
     * 副标题
     */
    protected TextView subtitleText;

    /**
     * 右侧框架
     */
    protected FrameLayout bannerFrame;

    /**
     * 右侧文字
     */
    protected TextView bannerText;

    /**
     * 右侧图片
     */
    protected ImageView bannerIcon;

    /**
     * 分割线
     */
    protected View divider;

    /**
     * 标题
     */
    protected String title;

    /**
     * 是否处于前台
     */
    static boolean isForeground;

    /**
     * The instance that last ran onStart, cleared when that same instance stops
     */
    private static BaseActivity foregroundActivity;

    /**
     * Timed dialogs still showing; onDestroy dismisses them so no window leaks
     */
    private final Set<Dialog> timedDialogs = new HashSet<>();

    /**
     * 广播（此辅助类用于发送和接收应用程序本地的广播，即可以在应用程序内部传播数据，广播是安全的，其他应用程序无法接收到它）
     */
    protected LocalBroadcastManager broadcastManager;

    /**
     * 本地广播过滤器
     */
    protected IntentFilter receiverFilter;
    /**
     * Created and registered in onCreate with the filter built there, so it is null until
     * super.onCreate has run in this class.
     */
    protected NotificationReceiver notificationReceiver;
    class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only the instance that last ran onStart acts on a broadcast, and only until it stops.
            if (BaseActivity.isForeground && foregroundActivity == BaseActivity.this
                && intent.getAction().equals("com.i7391.i7391App.Notification")) {
                // The RemoteMessage must be parcelled under the key RemoteMessage, because the log
                // line and the dialog below dereference it.
                RemoteMessage remoteMessage = intent.getParcelableExtra("RemoteMessage");
                // Logs the sender, the notification body, the data twice (once concatenated, once
                // through toString) and the notification, joined by asterisks, before anything is
                // shown.
                AppLog.logError(remoteMessage.getFrom() + "*" + remoteMessage.getNotification().getBody() + "*"
                + remoteMessage.getData() + "*" + remoteMessage.getData().toString() + "*"
                + remoteMessage.getNotification().toString()
                );
                // Shows the notification body for 3000 ms. showTimedMessageDialog returns at once
                // when that text is null or empty.
                showTimedMessageDialog(remoteMessage.getNotification().getBody(), 3000, false);
            }
        }
    }

    /**
     * Set in initViews from ShopApplication. sendEvent and sendScreenView dereference it, so
     * neither may run before initViews.
     */
    protected Tracker analyticsTracker;

    /**
     * 检查相机是否能打开
     */
    protected static boolean isCameraAvailable() {
        Camera cameraInstance = null;
        boolean isCameraAvailable = false;
        try {
            // Opening camera 0 is the test itself. Any exception from open or from
            // setDisplayOrientation leaves the flag false, and the method returns false.
            cameraInstance = Camera.open(0);
            cameraInstance.setDisplayOrientation(90);
            isCameraAvailable = true;
        } catch (Exception e) {

        }

        if (cameraInstance != null) {
            // A camera that opened is released at once, so the caller or another app can open it
            // again.
            cameraInstance.release();
        }
        return isCameraAvailable;
    }

    /**
     * 接口回传的状态码
     *
     * @param response json
     * @return code
     */
    protected int getErrCode(JSONObject response) {
        int result;
        // A null response, or one without errCode, yields 0, which callers cannot tell apart from
        // a real errCode of 0. optInt also gives 0 when the value is not numeric.
        if (response != null && response.has("errCode")) {
            result = response.optInt("errCode");
        } else {
            result = 0;
            AppLog.logError("該接口还没有加入errCode");
        }
        return result;
    }

    /**
     * 显示登入失效的dialog
     * true 登入成功後返回原页面
     * false 关闭所有页面
     *
     * @param backAfterLogin 登入成功後是否返回原页面
     */
    protected void showLoginExpiredDialog(final boolean backAfterLogin) {
        // Returns early on a finishing activity, because a dialog can't be attached to a window
        // that is going away.
        if (isFinishing()) {
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.simple_dialog, null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        // Back and outside taps are both disabled, so in this method only the delayed runnable
        // below closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (!isFinishing()) {
            dialog.show();

            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);

            int width = dm.widthPixels;
            // The width is the screen width less a sixth, using integer division. For example,
            // 1080 px gives 1080 - 180 = 900, and 1000 px gives 1000 - 166 = 834.
            int dialogWidth = width - (width / 6);
            android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = dialogWidth;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);

            TextView text = view.findViewById(R.id.text);
            text.setText("登入失效");

            // After 3000 ms the runnable opens login, then dismisses the dialog. If the activity
            // is finishing by then, neither step runs.
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && !isFinishing()) {
                        gotoLogin(backAfterLogin);
                        dialog.dismiss();
                    }
                }
            };
            handler.postDelayed(runnable, 3000);
        }
    }

    /**
     * 打开应用程序内的设置
     */
    protected void openAppSettings() {
        Intent i = new Intent();
        // API level 9 and up opens the system app-details screen for this package through a
        // package URI. The other branch names the older settings component directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            i.setAction(Intent.ACTION_VIEW);
            i.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            i.putExtra("com.android.settings.ApplicationPkgN ame", getPackageName());
        }
        startActivity(i);
    }

    /**
     * 隐藏顶层notice
     */
    protected void hideNotice() {
        // GONE collapses the strip's space. Any of the show methods below makes it visible again.
        noticeLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化view
     */
    protected void initViews() {
        // 加载根布局
        rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.simple_scrollable_view, null);

        // rootView is inflated with no parent, so only onCreate's setContentView(rootView)
        // attaches it. A subclass that overrides initViews without calling super leaves rootView
        // and every field here null.
        noticeLayout = rootView.findViewById(R.id.notice_layout);

        noticeFrame = rootView.findViewById(R.id.notice_frame);
        noticeText = rootView.findViewById(R.id.notice_text);
        noticeIcon = rootView.findViewById(R.id.notice_icon);

        noticeContainer = rootView.findViewById(R.id.notice);

        searchContainer = rootView.findViewById(R.id.search_container);
        searchInput = rootView.findViewById(R.id.search_input);

        titleText = rootView.findViewById(R.id.title);
        subtitleText = rootView.findViewById(R.id.subtitle);

        bannerFrame = rootView.findViewById(R.id.banner_frame);
        bannerText = rootView.findViewById(R.id.banner_text);
        bannerIcon = rootView.findViewById(R.id.banner_icon);

        divider = rootView.findViewById(R.id.divider);

        // The strip starts GONE and its parts start INVISIBLE. Revealing the strip therefore keeps
        // room for every part until a show method makes that part VISIBLE.
        noticeLayout.setVisibility(View.GONE);
        noticeFrame.setVisibility(View.INVISIBLE);
        titleText.setVisibility(View.INVISIBLE);
        searchInput.setVisibility(View.INVISIBLE);
        subtitleText.setVisibility(View.INVISIBLE);
        bannerFrame.setVisibility(View.INVISIBLE);

        // The tracker is fetched here rather than in onCreate, so the analytics helpers depend on
        // initViews having run.
        analyticsTracker = ShopApplication.getAnalyticsTracker();
    }

    /**
     * 重新载入
     */
    protected boolean redirectToSplash(Bundle savedInstanceState) {
        // A non-null savedInstanceState means the system is recreating this activity. The app then
        // restarts from SplashActivity and this activity finishes, so callers should stop their
        // own setup when this returns true.
        if (savedInstanceState != null) {
            Intent i = new Intent(this, SplashActivity.class);
            startActivity(i);
            finish();
            return true;
        }
        return false;
    }

    /**
     * 处理登入状态码
     *
     * @param code 状态码
     * @return boolean
     */
    protected boolean handleLoginCode(int code) {
        // Only -2 triggers the reset. The access token is overwritten with an empty string,
        // SessionManager is cleared, and true is returned. Every other code returns false and
        // changes nothing.
        if (code == -2) {
            // 登入码异常
            ShopApplication.setAccessToken("");
            SessionManager.clear();
            return true;
        }
        return false;
    }

    protected boolean handleSessionMessage(String message) {
        // The message must equal one of four fixed texts exactly, with no trimming. A null message
        // matches none and returns false without touching the session.
        boolean result = "數據為空,請重新登錄".equals(message) ||
            "請重新登錄".equals(message) ||
            "數據為空,請重新登入".equals(message) ||
            "請重新登入".equals(message);
        if (result) {
            ShopApplication.setAccessToken("");
            SessionManager.clear();
        }
        return result;
    }

    /**
     * 显示搜索Input
     */
    protected void setSearchVisible(boolean show) {
        // Hiding uses GONE, unlike the INVISIBLE set in initViews, so hiding here also frees the
        // input's space.
        if (show) {
            searchInput.setVisibility(View.VISIBLE);
        } else {
            searchInput.setVisibility(View.GONE);
        }
    }

    /**
     * 登入
     *
     * @param backAfterLogin 登入成功後，是否要回到原頁面?
     */
    public void gotoLogin(boolean backAfterLogin) {
        if (isFinishing()) {
            return;
        }
        // Saves the choice under LOGIN_SUCCESS_TO_BACK as 1 or 0 before LoginNewActivity starts.
        if (backAfterLogin) {
            PrefsHelper.put(this, "LOGIN_SUCCESS_TO_BACK", 1);
        } else {
            PrefsHelper.put(this, "LOGIN_SUCCESS_TO_BACK", 0);
        }
        Intent i = new Intent(this, LoginNewActivity.class);
        startActivity(i);
        // ActivityStack.finishAll() runs only after startActivity has been issued, and only when
        // the user is not meant to come back to this page.
        if (!backAfterLogin) {
            ActivityStack.finishAll();
        }
    }

    /**
     * 驗證網路
     *
     * @return 是否有網路
     */
    public boolean checkNetworkAvailable() {
        if (isFinishing()) {
            return false;
        }
        // A network type of 0 counts as no connection, so the network dialog is shown and false is
        // returned. A finishing activity also gets false, but no dialog.
        int networkType = AppUtils.getNetworkType(this);
        if (networkType == 0) {
            showNetworkErrorDialog();
            return false;
        }
        return true;
    }

    protected void applyDefaultStatusBarColor() {
        // Only API 23 (Android 6.0) and later get the color. On older versions both status bar
        // methods leave the bar as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(this,
                                            ContextCompat.getColor(this, R.color.white));
        }
    }

    protected void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(this, color);
        }
    }

    /**
     * 發送Ga事件
     *
     * @param category 事件類別
     * @param action   事件動作
     * @param label    事件標籤
     */
    public void sendEvent(String category, String action, String label) {
        // Passes category, action and label to setCategory, setAction and setLabel in that order,
        // then hands the built hit to analyticsTracker.send.
        analyticsTracker.send((new HitBuilders.EventBuilder())
                                            .setCategory(category)
                                            .setAction(action)
                                            .setLabel(label).build()
        );
    }

    /**
     * 發送GaScreen，非空的後綴以"_"接在畫面名稱後
     *
     * @param screen 畫面名稱
     * @param action 第一個後綴
     * @param label  第二個後綴
     */
    protected void sendScreenView(String screen, String action, String label) {
        // Null or empty parts are skipped, and the rest are joined with underscores. For example,
        // screen Home, action list and label null give Home_list. If both are null the name is
        // just Home.
        if (action != null && !"".equals(action)) {
            screen += "_" + action;
        }
        if (label != null && !"".equals(label)) {
            screen += "_" + label;
        }
        // setScreenName receives the composed name first, and send then receives the
        // ScreenViewBuilder result, which itself carries no name.
        analyticsTracker.setScreenName(screen);
        analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * 设置左上角的图片
     *
     * @param resid 图片id
     */
    protected void showNoticeImage(int resid) {
        // The strip is revealed even when resid is not positive, so passing 0 shows the header
        // without setting an image.
        if (noticeLayout.getVisibility() == View.GONE) {
            noticeLayout.setVisibility(View.VISIBLE);
        }
        if (resid <= 0) {
            return;
        }
        noticeIcon.setImageResource(resid);
        noticeFrame.setVisibility(View.VISIBLE);
        noticeIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 設置右側圖片
     *
     * @param resid 圖片id
     */
    protected void showBannerImage(int resid) {
        // Same steps as showNoticeImage but on bannerFrame and bannerIcon. A resid of 0 or less
        // likewise reveals only the strip.
        if (noticeLayout.getVisibility() == View.GONE) {
            noticeLayout.setVisibility(View.VISIBLE);
        }
        if (resid <= 0) {
            return;
        }
        bannerIcon.setImageResource(resid);
        bannerFrame.setVisibility(View.VISIBLE);
        bannerIcon.setVisibility(View.VISIBLE);
    }

    protected void showBannerText(String str) {
        if (noticeLayout.getVisibility() == View.GONE) {
            noticeLayout.setVisibility(View.VISIBLE);
        }
        // A null string still reveals the strip but leaves bannerFrame unchanged. An empty string
        // is set and shown.
        if (str == null) {
            return;
        }
        bannerFrame.setVisibility(View.VISIBLE);
        bannerText.setText(str);
        bannerText.setVisibility(View.VISIBLE);
    }

    /**
     * 設置副標題
     *
     * @param str 字符串
     */
    protected void showSubtitle(String str) {
        if (noticeLayout.getVisibility() == View.GONE) {
            noticeLayout.setVisibility(View.VISIBLE);
        }
        // After the null check, the subtitle is recolored to notice_text every time its text is
        // set.
        if (str == null) {
            return;
        }
        subtitleText.setText(str);
        subtitleText.setTextColor(ContextCompat.getColor(this, R.color.notice_text));
        subtitleText.setVisibility(View.VISIBLE);
    }

    /**
     * 顯示自定義消失對话框
     *
     * @param text 字符串
     */
    public void showTimedDialog(final String text, final int delay, boolean automaticDismiss) {
        if (isFinishing()) {
            return;
        }
        // Null or empty text shows nothing, so callers can pass a server message without checking
        // it first.
        if (text == null || "".equals(text)) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.simple_dialog_2, null);
        TextView textView = view.findViewById(R.id.text);
        textView.setText(text);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(!automaticDismiss);
        dialog.setCancelable(!automaticDismiss);
        if (!isFinishing()) {
            dialog.show();
            timedDialogs.add(dialog);

            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);

            int width = LinearLayout.LayoutParams.WRAP_CONTENT;
            android.view.WindowManager.LayoutParams params =
                dialog.getWindow().getAttributes();
            // 设定背景暗度
            params.dimAmount = 0.0f;
            params.width = width;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);

            // new Handler() binds to the calling thread's Looper, so this must be called on the UI
            // thread. The dialog closes after delay ms, or in onDestroy if that comes first.
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (timedDialogs.remove(dialog)) {
                        dialog.dismiss();
                    }
                }
            };
            handler.postDelayed(runnable, delay);
        }
    }

    /**
     * 顯示帶有邏輯的 dialog
     *
     * @param text     字符串
     * @param listener 邏輯
     */
    protected void showConfirmDialog(String text, View.OnClickListener listener) {
        // The given listener is the only thing wired to dialog_submit. This method itself never
        // dismisses the dialog.
        if (isFinishing()) {
            return;
        }
        if (text == null || "".equals(text)) {
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_layout, null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // NormalDialogStyle supplies the window animations for this dialog and the other
        // dialog_layout dialogs.
        dialog.getWindow().setWindowAnimations(R.style.NormalDialogStyle);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            dialog.show();

            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);

            int width = dm.widthPixels;
            int dialogWidth = width - (width / 6);
            android.view.WindowManager.LayoutParams params =
                dialog.getWindow().getAttributes();
            params.width = dialogWidth;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);

            TextView textView = view.findViewById(R.id.dialog_text);
            textView.setText(text);

            TextView submit = view.findViewById(R.id.dialog_submit);
            submit.setOnClickListener(listener);
        }
    }

    /**
     * 網路提示框
     */
    protected void showNetworkErrorDialog() {
        if (isFinishing()) {
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.simple_dialog, null);
        // The Transparent theme takes the place of the transparent background the other dialogs
        // set by hand. This dialog keeps Dialog's default cancelable behavior for back and outside
        // taps.
        final Dialog dialog = new Dialog(this, R.style.Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        if (!isFinishing()) {
            dialog.show();
            timedDialogs.add(dialog);

            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);

            int width = dm.widthPixels;
            int dialogWidth = width - (width / 6);
            android.view.WindowManager.LayoutParams params =
                dialog.getWindow().getAttributes();
            // A dimAmount of 0 leaves the screen behind the dialog undimmed.
            params.dimAmount = 0.0f;
            params.width = dialogWidth;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);

            TextView textView = view.findViewById(R.id.text);
            textView.setText("網絡不給力，請檢查您的網絡設定");

            // Closes itself after a fixed 3000 ms, the same timing as the login-expired dialog.
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (timedDialogs.remove(dialog)) {
                        dialog.dismiss();
                    }
                }
            };
            handler.postDelayed(runnable, 3000);
        }
    }

    /**
     * Called by NotificationReceiver. Its steps match showTimedDialog: wrap-content width, no
     * dimming, and dismissal after delay ms.
     */
    protected void showTimedMessageDialog(final String text, final int delay, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (text == null || "".equals(text)) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.simple_dialog_2, null);
        TextView textView = view.findViewById(R.id.text);
        textView.setText(text);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(!cancelable);
        dialog.setCancelable(!cancelable);
        if (!isFinishing()) {
            dialog.show();
            timedDialogs.add(dialog);

            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);

            android.view.WindowManager.LayoutParams params =
                dialog.getWindow().getAttributes();
            // 设定背景暗度
            params.dimAmount = 0.0f;
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);

            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (timedDialogs.remove(dialog)) {
                        dialog.dismiss();
                    }
                }
            };
            handler.postDelayed(runnable, delay);
        }
    }

    /**
     * 提示错误讯息框
     *
     * @param text 字符串
     */
    protected void showErrorDialog(String text) {
        if (isFinishing()) {
            return;
        }
        if (text == null || "".equals(text)) {
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_layout, null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.NormalDialogStyle);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        // Outside taps are blocked but back still closes it. Otherwise dialog_submit dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            dialog.show();

            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);

            int width = dm.widthPixels;
            int dialogWidth = width - (width / 6);
            android.view.WindowManager.LayoutParams params =
                dialog.getWindow().getAttributes();
            params.width = dialogWidth;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);

            TextView textView = view.findViewById(R.id.dialog_text);
            textView.setText(text);

            TextView submit = view.findViewById(R.id.dialog_submit);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && !isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    protected void showTitledDialog(String title, String content) {
        if (isFinishing()) {
            return;
        }
        if (content == null || "".equals(content)) {
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_layout, null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.NormalDialogStyle);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            dialog.show();

            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);

            int width = dm.widthPixels;
            int dialogWidth = width - (width / 6);
            android.view.WindowManager.LayoutParams params =
                dialog.getWindow().getAttributes();
            params.width = dialogWidth;
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);

            TextView dialogTitleText = view.findViewById(R.id.dialog_title);
            // The title view is touched only for a non-empty title. Otherwise it keeps the
            // visibility it has in dialog_layout. Null or empty content already returned earlier,
            // so no dialog appears.
            if (title != null && !"".equals(title)) {
                dialogTitleText.setVisibility(View.VISIBLE);
                dialogTitleText.setText(title);
            }

            TextView dialogContentText = view.findViewById(R.id.dialog_text);
            dialogContentText.setText(content);

            TextView submit = view.findViewById(R.id.dialog_submit);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && !isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order below matters: initViews creates rootView, which setContentView then needs,
        // and the receiver registration needs the filter built just before it.
        super.onCreate(savedInstanceState);

        // 加入 activity 堆疊
        ActivityStack.addActivity(this);

        // 初始化視圖
        initViews();

        // 將view 放入對象
        setContentView(rootView);

        // 註冊廣播
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Each instance registers its own receiver on the app-wide LocalBroadcastManager. Every
        // live instance therefore receives the broadcast, and only the started front instance
        // shows it.
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.i7391.i7391App.Notification");
        notificationReceiver = new NotificationReceiver();
        broadcastManager.registerReceiver(notificationReceiver, receiverFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels only the OkGo requests tagged with this activity. Requests started under another
        // tag keep running.
        ActivityStack.removeActivity(this);
        OkGo.getInstance().cancelTag(this);
        if (broadcastManager != null && notificationReceiver != null) {
            broadcastManager.unregisterReceiver(notificationReceiver);
        }
        for (Dialog timedDialog : timedDialogs) {
            timedDialog.dismiss();
        }
        timedDialogs.clear();
    }

    @Override
    public float getSizeInDp() {
        // Because isBaseOnWidth returns false, AndroidAutoSize takes 667 dp as the design height
        // and scales layouts to the screen height.
        return 667;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 处于前台
        isForeground = true;
        foregroundActivity = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is cleared only when the instance that last ran onStart stops.
        // NotificationReceiver ignores broadcasts while it is false.
        if (foregroundActivity == this) {
            foregroundActivity = null;
            isForeground = false;
        }
    }

    protected void gotoMain(int whatFragment) {
        if (isFinishing()) {
            return;
        }
        // Stores the requested fragment index under whatfragment before MainActivity starts, then
        // calls ActivityStack.finishAll(), as gotoLogin does when not returning.
        PrefsHelper.put(this, "whatfragment", whatFragment);
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        ActivityStack.finishAll();
    }
}
