/*
 * Base activity that subclasses extend to get a shared header bar, timed toast-style dialogs,
 * analytics helpers and session and login handling. onCreate adds the activity to ActivityStack
 * and registers a NotificationReceiver on the local broadcast manager. onDestroy undoes both and
 * cancels OkGo requests tagged with the activity. A subclass must call initViews after setting a
 * layout that contains the header ids. initViews hides the header and its parts and loads the
 * tracker, and the show helpers make the header visible on first use. onStart and onStop keep a
 * per-activity flag that the receiver checks, so push messages appear as a timed dialog only in
 * an activity that is started.
 */
package com.i7391.i7391App.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.RemoteMessage;
import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.SplashActivity;
import com.i7391.i7391App.activity.register.LoginNewActivity;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.uilibrary.ClearEditText;
import com.i7391.i7391App.uilibrary.autolayout.AutoLayoutActivity;
import com.i7391.i7391App.uilibrary.util.SessionManager;
import com.i7391.i7391App.uilibrary.util.statusbar.StatusBarUtil;
import com.lzy.okgo.OkGo;

import java.util.HashSet;
import java.util.Set;

import me.jessyan.autosize.internal.CustomAdapt;

public abstract class BaseFragmentActivity extends AutoLayoutActivity implements CustomAdapt {
    /**
     * Header bar views stay null until initViews looks them up, and the show and hide helpers use
     * them with no null checks, so those helpers must run after initViews.
     */
    protected LinearLayout headerLayout;
    protected FrameLayout leftIconContainer;
    protected TextView leftText;
    protected ImageView leftIcon;
    protected View leftBadge;
    protected View searchContainer;
    protected ClearEditText searchInput;
    protected TextView titleText;
    protected TextView rightText;
    protected FrameLayout rightIconContainer;
    protected TextView rightLabel;
    protected ImageView rightIcon;
    protected View bottomDivider;

    /**
     * The flag is static, so every subclass instance shares it: onStart sets it, onStop clears it.
     * NotificationReceiver reads the per-activity started flag instead.
     */
    static boolean isResumed = false;
    private boolean started = false;
    private final Set<Dialog> timedDialogs = new HashSet<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is paired with removeActivity in onDestroy, so ActivityStack holds activities that
        // have been created but not yet destroyed.
        ActivityStack.addActivity(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.i7391.i7391App.Notification");
        notificationReceiver = new NotificationReceiver();
        // The receiver stays registered until onDestroy, even while the activity is stopped, which
        // is why onReceive checks started first.
        localBroadcastManager.registerReceiver(notificationReceiver, receiverFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
        // Cancels pending OkGo requests that were tagged with this activity.
        OkGo.getInstance().cancelTag(this);
        if (localBroadcastManager != null && notificationReceiver != null) {
            localBroadcastManager.unregisterReceiver(notificationReceiver);
        }
        for (Dialog timedDialog : timedDialogs) {
            timedDialog.dismiss();
        }
        timedDialogs.clear();

    }

    @Override
    protected void onStart() {
        super.onStart();

        started = true;
        isResumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        isResumed = false;
    }

    protected void hideRightIcon(){
        // If the header was never shown, nothing changes. Otherwise only the icon is hidden, and
        // its container keeps its current visibility.
        if(headerLayout.getVisibility() == View.GONE){
            return;
        }
        rightIcon.setVisibility(View.GONE);
    }

    protected void initViews(){
        headerLayout = (LinearLayout) findViewById(R.id.menu_bar_container);
        leftIconContainer = (FrameLayout) findViewById(R.id.left_icon_container);
        leftText = (TextView) findViewById(R.id.left_text);
        leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftBadge = findViewById(R.id.badge);
        searchContainer = findViewById(R.id.search_container);
        searchInput = (ClearEditText) findViewById(R.id.input);
        rightText = (TextView) findViewById(R.id.right_text);
        titleText = (TextView) findViewById(R.id.title);
        rightIconContainer = (FrameLayout) findViewById(R.id.right_icon_container);
        rightLabel = (TextView) findViewById(R.id.right_label);
        rightIcon = (ImageView) findViewById(R.id.right_icon);
        bottomDivider = findViewById(R.id.bottom_divider);
        // Everything starts hidden: the header is GONE and takes no space, and its parts are
        // INVISIBLE until a show helper reveals them.
        headerLayout.setVisibility(View.GONE);
        leftIconContainer.setVisibility(View.INVISIBLE);
        rightText.setVisibility(View.INVISIBLE);
        searchInput.setVisibility(View.INVISIBLE);
        titleText.setVisibility(View.INVISIBLE);
        rightIconContainer.setVisibility(View.INVISIBLE);
        tracker = ShopApplication.getAnalyticsTracker();

    }

    protected boolean redirectToSplash(Bundle savedInstanceState) {
        // A non-null bundle means Android is recreating this activity from saved state. The app
        // then restarts from SplashActivity and finishes this activity, and a true result tells
        // the caller to stop its own setup.
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    protected boolean handleErrorCode(int error_code){
        // Only code -2 is handled: the access token is set to empty and the session is cleared.
        // The true result tells the caller that the session was ended here.
        if (error_code == -2) {
            ShopApplication.setAccessToken("");
            SessionManager.clear();
            return true;
        }

        return false;
    }

    protected boolean handleSessionError(String error_msg) {
        // The message must exactly equal one of four fixed texts. A null message returns false
        // because the constants are the receivers of equals. On a match the token and session are
        // cleared, the same as code -2.
        if ("數據為空,請重新登錄".equals(error_msg) ||
                "請重新登錄".equals(error_msg) ||
                "數據為空,請重新登入".equals(error_msg) ||
                "請重新登入".equals(error_msg)) {
            ShopApplication.setAccessToken("");
            SessionManager.clear();
            return true;
        }
        return false;
    }

    protected void goToLogin(boolean isGoBack){
        // Stores 1 or 0 under LOGIN_SUCCESS_TO_BACK before opening the login screen. This activity
        // is not finished, so it stays beneath the login screen.
        if(isGoBack) PrefsHelper.put(this, "LOGIN_SUCCESS_TO_BACK", 1);
        else PrefsHelper.put(this, "LOGIN_SUCCESS_TO_BACK", 0);
        Intent loginintent = new Intent(this, LoginNewActivity.class);
        startActivity(loginintent);
    }

    public boolean checkNetwork(){
        // A finishing activity returns false without showing the dialog.
        if (isFinishing()) return false;

        // When AppUtils reports type 0, the network error dialog is shown and false is returned.
        // Any other type returns true.
        if (0 == AppUtils.getNetworkType(this)) {
            showNetworkErrorDialog();
            return false;
        }
        return true;
    }

    protected void applyStatusBarColor() {
        // The status bar color is applied only on API 23 and above; older versions keep the
        // theme's color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.actionBar));
        }
    }

    protected Tracker tracker;
    protected LocalBroadcastManager localBroadcastManager;
    protected IntentFilter receiverFilter;
    protected NotificationReceiver notificationReceiver;

    /**
     * Category, action and label go into the event builder in that order, and the built hit is
     * passed to tracker. tracker is null until initViews has run.
     */
    protected void sendEvent(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    protected void sendScreenView(String screenName, String action, String label) {
        // Non-empty suffixes are appended in order, each after an underscore. Screen Home with
        // action push and an empty label gives Home_push, and with label A2 it gives Home_push_A2.
        if (action != null && !"".equals(action)) {
            screenName += "_" + action;
        }

        if (label != null && !"".equals(label)) {
            screenName += "_" + label;
        }

        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    protected void showLeftIcon(int resource) {
        // The header is revealed even when resource is 0 or negative, so calling with 0 shows an
        // empty bar without setting an icon.
        if (headerLayout.getVisibility() == View.GONE) headerLayout.setVisibility(View.VISIBLE);
        if (resource <= 0) return;

        leftIcon.setImageResource(resource);
        leftIconContainer.setVisibility(View.VISIBLE);
        leftIcon.setVisibility(View.VISIBLE);
    }

    protected void showRightIcon(int resource) {
        // Same rule as showLeftIcon: the header is revealed first, and an icon is set only for a
        // positive resource id.
        if (headerLayout.getVisibility() == View.GONE) headerLayout.setVisibility(View.VISIBLE);
        if (resource <= 0) return;

        rightIcon.setImageResource(resource);
        rightIconContainer.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.VISIBLE);
    }

    protected void showTitle(String title) {
        if (headerLayout.getVisibility() == View.GONE) headerLayout.setVisibility(View.VISIBLE);
        // A null title still reveals the header but leaves the title text hidden.
        if (title == null) return;

        // A title longer than 12 characters keeps its first 11 plus an ellipsis. A 15-character
        // title becomes 11 characters and "...", 14 in all.
        if (title.length() > 12) {
            title = title.substring(0, 11) + "...";
        }
        titleText.setText(title);
        titleText.setTextColor(ContextCompat.getColor(this, R.color.onSurface));
        titleText.setVisibility(View.VISIBLE);
    }
    /**
     * Shows the text in a borderless, undimmed, centered dialog and closes it after msec
     * milliseconds. A null or empty string shows nothing.
     */
    protected void showMessageDialog(String string, final int msec, boolean isBackgroundAllow) {
        if (isFinishing()) return;

        if (null == string || "".equals(string)) return;
        String displayText = string;

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_toast, null);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(displayText);

        final Dialog dialog = new Dialog(BaseFragmentActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        // When isBackgroundAllow is true, neither an outside touch nor back closes the dialog, so
        // only the timer does. When it is false, the user can close it early.
        dialog.setCanceledOnTouchOutside(!isBackgroundAllow);
        dialog.setCancelable(!isBackgroundAllow);

        // finishing is checked again just before show, because showing a dialog on a finishing
        // activity's window can fail.
        if (isFinishing()) return;
        dialog.show();
        timedDialogs.add(dialog);

        // get screen size
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // alter style of dialog
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0f;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        // The no-argument Handler binds to the calling thread's looper, so this must be called
        // from a looper thread, normally the main one. The dismissal is skipped once onDestroy
        // has already closed the dialog.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (timedDialogs.remove(dialog)) {
                    dialog.dismiss();
                }
            }
        }, msec);
    }

    /**
     * Works the same as showMessageDialog; NotificationReceiver uses this one for push messages.
     */
    protected void showNotificationDialog(String string, final int msec, boolean isBackgroundAllow) {
        if (isFinishing()) return;

        if (null == string || "".equals(string)) return;
        String displayText = string;

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_toast, null);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(displayText);

        final Dialog dialog = new Dialog(BaseFragmentActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(!isBackgroundAllow);
        dialog.setCancelable(!isBackgroundAllow);

        if (isFinishing()) return;
        dialog.show();
        timedDialogs.add(dialog);

        // get screen size
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // alter style of dialog
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0f;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (timedDialogs.remove(dialog)) {
                    dialog.dismiss();
                }
            }
        }, msec);
    }
    /**
     * Shows a fixed network warning with its own layout and style. The user can close it, and it
     * always closes after 3000 ms.
     */
    public void showNetworkErrorDialog() {
        if (isFinishing()) return;

        LayoutInflater inflater = BaseFragmentActivity.this.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_toast_notification, null);

        if (isFinishing()) return;
        final Dialog dialog = new Dialog(BaseFragmentActivity.this, R.style.Theme_Design_BottomSheetDialog_ToastNotificationStyle);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        if (isFinishing()) return;
        dialog.show();
        timedDialogs.add(dialog);

        // get screen size
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int deviceWidth = dm.widthPixels;


        // alter style of dialog
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0f;
        // The width is five sixths of the screen: a screen 1080 px wide gives 1080 - 180 = 900 px.
        lp.width = deviceWidth - (deviceWidth / 6);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        TextView message = (TextView) view.findViewById(R.id.text);
        message.setText("網絡不給力，請檢查您的網絡設定");

        // 延遲多少秒關閉dialog
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (timedDialogs.remove(dialog)) {
                    dialog.dismiss();
                }
            }
        }, 3000);
    }

    /**
     * Through AndroidAutoSize's CustomAdapt, these two values make layouts scale against a design
     * height of 667 dp rather than a width.
     */
    @Override
    public float getSizeInDp() {
        return 667f;
    }
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored unless this activity's started flag is set.
            if (!started) return;

            if (intent.getAction().equals("com.i7391.i7391App.Notification")) {
                // The intent must carry a RemoteMessage under the key RemoteMessage. Two values
                // read from it are joined with an underscore and shown for 3000 ms, and the user
                // can close the dialog early.
                RemoteMessage remoteMessage = intent.getParcelableExtra("RemoteMessage");
                String messageBody = remoteMessage.getNotification().getBody();

                messageBody += "_"+ remoteMessage.getData().toString();

                showNotificationDialog(messageBody,3000,  false);

            }
        }
    }
}
