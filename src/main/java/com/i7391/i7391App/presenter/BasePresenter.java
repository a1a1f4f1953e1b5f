/*
 * Supplies shared presenter plumbing: a centered, transparent loading dialog that subclasses build
 * once with initDialog and then toggle with showDialog and dismissDialog, a token-signed parameter
 * map for authenticated requests, and a reader for the server's error code. initDialog must run
 * first, because both show and dismiss do nothing while the dialog or the stored context is null.
 * Both also cast the stored context to Activity and skip their work when that activity is
 * finishing.
 */
package com.i7391.i7391App.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.i7391.i7391App.R;
import com.i7391.i7391App.net.HttpHelper;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.DateTimeUtils;
import com.i7391.i7391App.util.Md5Utils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public abstract class BasePresenter {

    protected Dialog loadingDialog;

    /**
     * Reset to 0 by initDialog; subclasses read and raise it to show the dialog only on a first
     * request.
     */
    protected int dialogShowCount = 0;

    /**
     * Set only by initDialog and cast to Activity by the dialog helpers, so it must be an
     * Activity.
     */
    private Context context;

    /**
     * Returns 0 both when the key is absent (after logging) and when optInt cannot read the value
     * as a number, so 0 doubles as "no code".
     */
    protected int getErrCode(JSONObject json) {
        int errCode = 0;
        if (json != null && json.has("errCode")) {
            errCode = json.optInt("errCode");
        } else {
            AppLog.logError("該接口还没有加入errCode");
        }
        return errCode;
    }

    public void cancelRequests(Context context) {
        HttpHelper.cancelRequests(context);
    }

    public void dismissDialog() {
        // Dialog.dismiss can throw IllegalArgumentException once its window is no longer attached;
        // that case is logged instead of crashing.
        try {
            if (loadingDialog != null && context != null) {
                if (!((Activity) context).isFinishing()) {
                    loadingDialog.dismiss();
                }
            }
        } catch (IllegalArgumentException exception) {
            AppLog.logError("當前fragment未綁定到activity或activity已銷燬");
        }
    }

    @CheckResult
    protected Map<String, String> buildTokenParams(@NonNull String prefix, @NonNull String postfix) {
        Map<String, String> params = new HashMap<>();
        try {
            String apiToken = createApiToken(prefix, postfix);
            if (TextUtils.isEmpty(apiToken)) {
                return null;
            }
            params.put("api_token", apiToken);
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Token is the md5 of both values, today's date and a fixed suffix
    @CheckResult
    protected String createApiToken(String prefix, String postfix) {
        // Rejects null or empty inputs up front, so no token is ever built from partial data.
        if (TextUtils.isEmpty(prefix) || TextUtils.isEmpty(postfix)) {
            throw new IllegalArgumentException("paramter exception");
        }

        // With prefix "order" and postfix "evaluation", the hashed text is "orderevaluation", then
        // the current date as eight digits, then the suffix; the token therefore changes whenever
        // the formatted date changes.
        StringBuffer stringBuffer = new StringBuffer()
                .append(prefix)
                .append(postfix)
                .append(DateTimeUtils.formatNow(new SimpleDateFormat("yyyyMMdd")))
                .append("99-k");

        // A hashing failure is printed and becomes a null return, which buildTokenParams treats as
        // no token.
        try {
            return Md5Utils.md5(stringBuffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    protected void initDialog(@NonNull Context context) {
        this.context = context;
        dialogShowCount = 0;
        // Inflated with no parent; setContentView below attaches it to the dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.resource_screen_lock_dialog, null);
        loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.setContentView(view);
        // Touches outside the dialog do not close it, so it stays up until dismissDialog runs.
        loadingDialog.setCanceledOnTouchOutside(false);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();//取得对话框窗口当前的属性值
        // No dimming behind the window, so only the loading animation appears over the screen.
        lp.dimAmount = 0.0f;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度
        lp.gravity = Gravity.CENTER;
        loadingDialog.getWindow().setAttributes(lp);//重设置对话框窗口属性值
        GifImageView gifImageView = (GifImageView) view.findViewById(R.id.iv_loading_gif);
        gifImageView.setBackgroundResource(R.drawable.loading_gif);
    }

    /**
     * Same guards as dismissDialog: nothing happens before initDialog or while the activity is
     * finishing.
     */
    protected void showDialog() {
        try {
            if (loadingDialog != null && context != null) {
                if (!((Activity) context).isFinishing()) {
                    loadingDialog.show();
                }
            }
        } catch (IllegalArgumentException exception) {
            AppLog.logError("當前fragment未綁定到activity或activity已銷燬");
        }
    }
}
