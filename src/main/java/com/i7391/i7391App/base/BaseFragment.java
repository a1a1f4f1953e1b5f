/*
 * Base class for the app's fragments, giving them a title bar inflated in onCreate with helpers
 * that reveal its parts, a set of dialogs, analytics hits and session helpers. The lifecycle pairs
 * setup and teardown: onCreate registers the host activity with ActivityStack and builds the bar,
 * and onDestroy unregisters it and cancels tagged OkGo requests. The dialog helpers, goToLogin and
 * checkNetwork share the context field and cast it to Activity before anything else, so it must
 * hold the host activity first. handleSessionExpired and handleTokenError empty the stored access
 * token, which isLoggedIn then reports as logged out, and showLoginExpiredDialog leads on to
 * goToLogin.
 */
package com.i7391.i7391App.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.register.LoginNewActivity;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.uilibrary.ClearEditText;
import com.i7391.i7391App.uilibrary.util.SessionManager;
import com.lzy.okgo.OkGo;

import java.io.Serializable;

import me.jessyan.autosize.internal.CustomAdapt;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements View.OnClickListener,Serializable, CustomAdapt {
    /**
     * Host context read by every dialog helper, goToLogin and checkNetwork through a cast to
     * Activity; this class only assigns it when a dialog helper finds it null after that cast, so
     * subclasses set it before those calls.
     */
    public Context context;
    protected String tag;
    /**
     * Title bar built by initViews; this and the view fields below stay null until onCreate has
     * run.
     */
    protected ViewGroup rootView;
    protected LinearLayout messageLayout;
    protected FrameLayout iconLayout;
    protected TextView titleText;
    protected ImageView iconView;
    protected TextView subtitleText;
    protected FrameLayout rightLayout;
    protected ImageView rightIcon;
    protected TextView rightText;
    protected View leftView;
    protected View rightView;
    protected View divider;
    protected TextView leftText;
    protected ClearEditText inputEdit;
    /**
     * Taken from ShopApplication in initViews; trackEvent and trackScreen send nothing while it is
     * null.
     */
    protected Tracker tracker;

    public BaseFragment() {
    }

    /**
     * With isBaseOnWidth false, AutoSize scales this fragment's layouts by screen height, and
     * getSizeInDp gives the 667 dp design height that the screen height is mapped to.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 667;
    }

    /**
     * Does nothing here; a click has an effect only where a subclass overrides this.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Opens camera 0 as a probe and reports whether both the open and the orientation call
     * succeed; any exception counts as unavailable. The camera is released whenever it was opened,
     * since a failed open leaves camera null.
     */
    protected static boolean isCameraAvailable() {
        Camera camera = null;
        boolean result = false;
        try {
            camera = Camera.open(0);
            camera.setDisplayOrientation(90);
            result = true;
        } catch (Exception e) {
        }
        if (camera != null) {
            camera.release();
        }
        return result;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity must already return the attached activity here, and the view fields are
        // usable by subclasses from onCreate onward.
        ActivityStack.addActivity(getActivity());
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(getActivity());
        // Only requests tagged with this fragment instance are cancelled; requests under any other
        // tag keep running after the fragment is destroyed.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    protected void trackEvent(String category, String action, String label) {
        if (tracker != null) {
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            eventBuilder.setCategory(category);
            eventBuilder.setAction(action);
            eventBuilder.setLabel(label);
            tracker.send(eventBuilder.build());
        }
    }


    /**
     * Shows a fixed notice that neither back nor an outside touch can close, then after 3000 ms
     * dismisses it and passes backToPrevious on to goToLogin.
     */
    public void showLoginExpiredDialog(final boolean backToPrevious) {
        if (((Activity)context).isFinishing()) {
            return;
        }

        final int time = 3000; // 3 seconds
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_simple_layout,null);
        if (context == null) {
            context = getActivity();
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        if (!((Activity)context).isFinishing())
        {
            dialog.show();
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels; // screen width
            android.view.WindowManager.LayoutParams lp;
            lp = dialog.getWindow().getAttributes();
            // dimAmount 0 leaves the screen behind the dialog undimmed.
            lp.dimAmount=0.0f;
            // The dialog takes five sixths of the screen width: on a 1080 px screen, 1080 - 1080/6
            // = 1080 - 180 = 900 px.
            lp.width = width - (width / 6); //设置宽度
            lp.height=android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText("登入失效");

            // new Handler binds to the calling thread's Looper, so the delayed runnable runs on
            // that same thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The dialog is dismissed and goToLogin runs only while the fragment is
                    // still attached.
                    if  (dialog!= null && isAdded()) {
                        dialog.dismiss();
                        goToLogin(backToPrevious);
                    }
                }
            }, time);
        }
    }


    /**
     * From GINGERBREAD on, the intent opens this app's details page in system settings through a
     * package URI; the other branch names the settings app's details activity by class.
     */
    protected void openAppSettings() {
        Intent intent = new Intent();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgN ame", context.getPackageName());
        }
        startActivity(intent);
    }

    /**
     * Action and then label are appended with underscores, and null or empty parts are skipped:
     * screen "Home", action "open", label "" gives "Home_open".
     */
    protected void trackScreen(String screen, String action, String label) {
        if (action != null && !"".equals(action)) {
            screen += "_" + action;
        }

        if (label != null && !"".equals(label)) {
            screen += "_" + label;
        }
        if (tracker != null) {
            tracker.setScreenName(screen);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    // set "icon"
    protected void showIconTip(int iconResId) {
        if (messageLayout.getVisibility() == View.GONE) {
            messageLayout.setVisibility(View.VISIBLE);
        }
        // do not show tip if iconResId <= 0
        if (iconResId <= 0) {
            return;
        }
        iconLayout.setVisibility(View.VISIBLE);
        iconView.setImageResource(iconResId);
        iconView.setVisibility(View.VISIBLE);
    }

    //set "subtitle"
    protected void showSubtitle(String subtitle) {
        if (messageLayout.getVisibility() == View.GONE) {
            messageLayout.setVisibility(View.VISIBLE);
        }
        // do not show tip if subtitle == null
        if (subtitle == null) {
            return;
        }
        // reduce subtitle to 11 chars
        if (subtitle.length() > 12) {
            subtitle = subtitle.substring(0,11) + "...";
        }
        subtitleText.setText(subtitle);
        subtitleText.setTextColor(ContextCompat.getColor(context, R.color.black_999999));
        subtitleText.setVisibility(View.VISIBLE);
    }

    /**
     * time is the delay in milliseconds for postDelayed. With automaticDismiss true, back and
     * outside touch are disabled and only the timer removes the dialog; with false the user can
     * close it early.
     */
    protected void showTimedMessage(String message, final int time, boolean automaticDismiss) {
        if (((Activity)context).isFinishing()) {
            return;
        }
        if (message == null || "".equals(message)) {
            return;
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_layout,null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(message);
        if (context == null) {
            context = getActivity();
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(!automaticDismiss);
        dialog.setCancelable(!automaticDismiss);

        if (!((Activity)context).isFinishing())
        {
            dialog.show();
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            android.view.WindowManager.LayoutParams lp;
            lp = dialog.getWindow().getAttributes();
            lp.dimAmount=0.0f;
            lp.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height=android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The timer leaves the dialog alone when the user already closed it or its
                    // window no longer has a token, meaning it is not attached to a window.
                    if  (dialog!= null && dialog.isShowing()
                            && dialog.getWindow().getDecorView().getWindowToken() != null) {
                        dialog.dismiss();
                    }
                }
            }, time);
        }
    }

    /**
     * The children below start INVISIBLE, so they keep their space in the bar, while the message
     * layout starts GONE and takes no space until a show or set helper reveals it.
     */
    private void initViews() {
        rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.title_bar,null);

        messageLayout = (LinearLayout)rootView.findViewById(R.id.message_layout);
        iconLayout = (FrameLayout)rootView.findViewById(R.id.icon_layout);
        titleText = (TextView)rootView.findViewById(R.id.title_text);
        iconView = (ImageView)rootView.findViewById(R.id.icon_view);
        leftView = rootView.findViewById(R.id.left_view);
        rightView = rootView.findViewById(R.id.right_view);
        inputEdit = (ClearEditText)rootView.findViewById(R.id.input_edittext);
        leftText = (TextView)rootView.findViewById(R.id.left_text);
        subtitleText = (TextView)rootView.findViewById(R.id.subtitle_text);
        rightLayout = (FrameLayout)rootView.findViewById(R.id.right_layout);
        rightText = (TextView)rootView.findViewById(R.id.right_text);
        rightIcon = (ImageView) rootView.findViewById(R.id.right_icon);
        divider = rootView.findViewById(R.id.divider);

        messageLayout.setVisibility(View.GONE);
        iconLayout.setVisibility(View.INVISIBLE);
        leftText.setVisibility(View.INVISIBLE);
        inputEdit.setVisibility(View.INVISIBLE);
        subtitleText.setVisibility(View.INVISIBLE);
        rightLayout.setVisibility(View.INVISIBLE);

        tracker = ShopApplication.getAnalyticsTracker();

    }

    public BaseFragment(Context context) {
    }

    /**
     * Uses the Theme_dialog style rather than a transparent background, keeps the Dialog default
     * of being cancelable, and after 3000 ms only dismisses itself, with no navigation afterwards.
     */
    protected void showNetworkErrorDialog() {
        if (((Activity)context).isFinishing()) {
            return;
        }
        final int time = 3000; // 3 seconds
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_simple_layout,null);
        if (context == null) {
            context = getActivity();
        }
        final Dialog dialog = new Dialog(context,R.style.Theme_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        if (!((Activity)context).isFinishing())
        {
            dialog.show();
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels; // screen width
            WindowManager.LayoutParams lp;
            lp = dialog.getWindow().getAttributes();
            lp.dimAmount=0.0f;
            lp.width = width - (width / 6); //设置宽度
            lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText("網絡不給力，請檢查您的網絡設定");

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if  (dialog!= null && isAdded()) {
                        dialog.dismiss();
                    }
                }
            }, time);
        }
    }

    // check if session expired
    protected boolean handleSessionExpired(String errMessage) {
        if ("數據為空,請重新登錄".equals(errMessage)
                || "請重新登錄".equals(errMessage)
                || "數據為空,請重新登入".equals(errMessage)
                || "請重新登入".equals(errMessage)) {
            ShopApplication.setAccessToken("");
            SessionManager.clear();
            return true;
        }

        return false;
    }



    /**
     * The empty string written by handleSessionExpired and handleTokenError counts as logged out,
     * the same as null.
     */
    protected boolean isLoggedIn() {
        return ShopApplication.getAccessToken() != null && !"".equals(ShopApplication.getAccessToken());
    }


    // jsonObject: the JSONObject to get errCode
    protected int getErrCode(JSONObject jsonObject) {
        int errCode = 0;
        if (jsonObject != null && jsonObject.has("errCode")) {
            errCode = jsonObject.optInt("errCode");
        } else {
            AppLog.logError("該接口还没有加入errCode");
        }
        return errCode;
    }

    /**
     * Stays open until the confirm text is tapped: back and outside touch are disabled and no
     * timer is set. Unlike the other dialogs it leaves dimAmount at its default.
     */
    protected void showMessageDialog(String message) {
        if (((Activity)context).isFinishing()) {
            return;
        }
        if (message == null || "".equals(message)) {
            return;
        }
        // Returns before inflating when the fragment has no activity, since the inflater and the
        // display metrics below both come from getActivity.
        if(getActivity() == null) {
            return;
        }
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.message_box, null);
        if (context == null) {
            context = getActivity();
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        if (!((Activity)context).isFinishing()) {
            dialog.show();
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels; // screen width
            WindowManager.LayoutParams lp;
            lp = dialog.getWindow().getAttributes();
            lp.width = width - (width / 6); //设置宽度
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            TextView tv = (TextView) dialogView.findViewById(R.id.message_text);
            tv.setText(message);
            TextView confirmView = (TextView) dialogView.findViewById(R.id.confirm_text);
            confirmView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (dialog != null && isAdded()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    // set "input"
    protected void setInputVisible(boolean newStatus) {
        if (messageLayout.getVisibility() == View.GONE) {
            messageLayout.setVisibility(View.VISIBLE);
        }
        if (newStatus) {
            inputEdit.setVisibility(View.VISIBLE);
        } else {
            inputEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Checks for anything other than VISIBLE, so an INVISIBLE message layout is revealed too, not
     * only a GONE one.
     */
    protected void setLeftTextVisible(boolean newStatus) {
        if (messageLayout.getVisibility() != View.VISIBLE) {
            messageLayout.setVisibility(View.VISIBLE);
        }
        if (newStatus) {
            leftText.setVisibility(View.VISIBLE);
        } else {
            leftText.setVisibility(View.GONE);
        }
    }

    /**
     * Writes 1 or 0 under LOGIN_SUCCESS_TO_BACK before starting LoginNewActivity, so the flag is
     * already in preferences when the login screen opens.
     */
    protected void goToLogin(boolean backToPrevious) {
        if (((Activity)context).isFinishing()) {
            return;
        }
        if (backToPrevious) {
            PrefsHelper.put(getActivity(),"LOGIN_SUCCESS_TO_BACK", 1);
        } else {
            PrefsHelper.put(getActivity(),"LOGIN_SUCCESS_TO_BACK", 0);
        }
        Intent intent = new Intent(context, LoginNewActivity.class);
        startActivity(intent);
    }

    /**
     * Only errCode -2 is handled: it empties the token and clears SessionManager as
     * handleSessionExpired does, and every other code returns false untouched.
     */
    protected boolean handleTokenError(int errCode) {
        if (errCode == -2) { // invalid token
            ShopApplication.setAccessToken("");
            SessionManager.clear();

            return true;
        }
        return false;
    }

    /**
     * Reveals the message layout even when iconResId is 0 or negative, and only then skips setting
     * the icon.
     */
    protected void showRightIcon(int iconResId) {
        if (messageLayout.getVisibility() != View.VISIBLE) {
            messageLayout.setVisibility(View.VISIBLE);
        }
        // do not show tip if iconResId <= 0
        if (iconResId <= 0) {
            return;
        }
        rightLayout.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(iconResId);
        rightIcon.setVisibility(View.VISIBLE);
    }

    //set "right text"
    protected void showRightText(String rightText) {
        if (messageLayout.getVisibility() == View.GONE) {
            messageLayout.setVisibility(View.VISIBLE);
        }
        // do not show tip if rightText == null
        if (rightText == null) {
            return;
        }
        rightLayout.setVisibility(View.VISIBLE);
        this.rightText.setText(rightText);
        this.rightText.setVisibility(View.VISIBLE);
    }

    /**
     * AppUtils.getNetworkType returning 0 counts as no connection: the network error dialog is
     * shown and false returned. A finishing activity also returns false, with no dialog.
     */
    public boolean checkNetwork() {
        if (((Activity)context).isFinishing()) {
            return false;
        }
        if (AppUtils.getNetworkType(context) == 0) {
            showNetworkErrorDialog();
            return false;
        }
        return true;
    }

}
