/*
 * Static helpers shared by screens: hiding the soft keyboard, toggling whether an EditText can be
 * edited, reading system and app versions, comparing dotted version strings, classifying the
 * connected network, filtering quick repeat taps and opening the app store. showMessageDialog and
 * dismissDialog share one static dialog reference, and isFastClick keeps its time in a static
 * field, so both act across every caller rather than per screen.
 */
package com.i7391.i7391App.util;

import com.i7391.i7391App.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.i7391.i7391App.uilibrary.dialog.MessageDialog;

import java.lang.ref.WeakReference;

public class AppUtils {
    public static long sampleStart;
    public static long sampleEnd;
    /**
     * Only the most recent dialog from showMessageDialog is kept, so dismissDialog closes only
     * that one. It is held weakly, so a closed dialog does not keep its finished activity alive.
     */
    private static WeakReference<MessageDialog> dialog;

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Context con) {
        // con must be an Activity, since the focused view is found through a cast; when nothing
        // has focus there is no window token and the keyboard is left alone.
        if (con == null) return;
        // 得到InputMethodManager的实例
        InputMethodManager imm = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        // 关闭软键盘
        if (((Activity) con).getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(((Activity) con).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void dismissDialog() {
        MessageDialog shown = dialog != null ? dialog.get() : null;
        if (shown != null && shown.isShowing()) {
            shown.dismiss();
        }
    }

    public static void setEditTextEnabled(EditText edt, boolean enabled) {
        // The three flags are switched together, so a disabled field neither takes focus, even
        // from touch, nor responds to clicks.
        if (!enabled) {
            edt.setFocusable(false);
            edt.setFocusableInTouchMode(false);
            edt.setClickable(false);
        } else {
            edt.setFocusable(true);
            edt.setFocusableInTouchMode(true);
            edt.setClickable(true);
        }
    }

    public static String getSystemVersion() {
        String sysVersion = Build.VERSION.RELEASE;
        AppLog.logInfoWithTag("HTTP_TAG", "sysVersion=" + sysVersion);
        return String.valueOf(sysVersion);
    }

    /**
     * 关闭键盘事件
     */
    public static void hideSoftInputForView(Context context, View view) {

        // A null context or view is a no-op; unlike hideSoftInput, any context works, and the
        // keyboard is hidden for the given view's window rather than the focused one.
        if (context == null || view == null)

            return;

        InputMethodManager imm = (InputMethodManager) (context.getSystemService(Activity.INPUT_METHOD_SERVICE));

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /**
     * 判断是否是支付寶通道
     *
     * @param iChannelCode 支付通道类型
     * @param channelName  充值通道名称
     * @return 是，返回true，否则返回false
     */
    public static boolean isAlipayChannel(int iChannelCode, String channelName) {
        boolean flag = false;
        // Either test alone is enough: the numeric code matches whatever the name is, and the name
        // must equal the literal exactly.
        if (iChannelCode == 10009 || "支付寶".equals(channelName)) {
            flag = true;
        }

        return flag;
    }

    private static long lastClickTime;

    /**
     * 判断是否是快速点击
     *
     * @return 是，返回true，否则返回false
     **/
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        long time = currentTime - lastClickTime;
        // A tap within 300 ms of the last accepted tap counts as fast and does not move
        // lastClickTime, so a burst is timed from its first tap: after a tap accepted at 1000,
        // taps at 1200 and 1290 are fast and one at 1310 is accepted. A gap of zero or less counts
        // as not fast.
        if (0 < (time) && (time) < 300) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * 判断版本号大小
     */
    public static boolean isVersionNewer(String oldVsersion, String newVsersion) {
        //如果有其中之一传空,则直接返回false
        if (newVsersion == null || "".equals(newVsersion) ||
                oldVsersion == null || "".equals(oldVsersion)) {
            return false;
        }

        String[] oldVersionParts;
        if (!oldVsersion.contains(".")) {
            oldVersionParts = new String[]{oldVsersion};
        } else {
            oldVersionParts = oldVsersion.split("\\.");
        }
        String[] newVersionParts;
        if (!newVsersion.contains(".")) {
            newVersionParts = new String[]{newVsersion};
        } else {
            newVersionParts = newVsersion.split("\\.");
        }
        // When the new version has no more parts than the old, only those parts are compared and a
        // tie gives false: "1.2" against "1.2.0" is not newer. When it has more, a tie gives true:
        // "1.2.1" and even "1.2.0" against "1.2" count as newer. A part that is not an integer
        // makes parseInt throw.
        if (newVersionParts.length <= oldVersionParts.length) {
            for (int i = 0; i < newVersionParts.length; i++) {
                int newPart = Integer.parseInt(newVersionParts[i]);
                int oldPart = Integer.parseInt(oldVersionParts[i]);
                if (newPart > oldPart) {
                    return true;
                } else if (newPart != oldPart) {
                    break;
                }
            }
        } else {
            for (int i = 0; i < oldVersionParts.length; i++) {
                int newPart = Integer.parseInt(newVersionParts[i]);
                int oldPart = Integer.parseInt(oldVersionParts[i]);
                if (newPart > oldPart) {
                    return true;
                } else if (newPart != oldPart) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 获取网络类型：0 无连接，1 WIFI，2 cmwap，3 其他移动网络
     */
    public static int getNetworkType(Context context) {
        int netType = 0;
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr == null) {
            return netType;
        }

        NetworkInfo[] info = connectMgr.getAllNetworkInfo();
        if (info != null) {
            // Entries are read in the order the manager returns them, and the first connected
            // Wi-Fi or mobile entry decides; connected entries of other types are skipped, and no
            // match gives 0.
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    if (info[i].getType() == ConnectivityManager.TYPE_WIFI) {
                        netType = 1;
                        return netType;
                    } else if (info[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                        String proxyHost = info[i].getExtraInfo();
                        // The extra info is compared ignoring case; any value other than the two
                        // listed, null included, gives 3.
                        if ("cmwap".equalsIgnoreCase(proxyHost) || "cmwap:gsm".equalsIgnoreCase(proxyHost)) {
                            netType = 2;
                        } else {
                            netType = 3;
                        }
                        return netType;
                    }
                }
            }
        }

        return netType;
    }

    /**
     * 获取APP版本名
     */
    public static String getAppVersionName(Context context) {
        if (context == null) return "";
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionName;
    }


    /**
     * 显示MessageDialog对话框
     */
    public static void showMessageDialog(Activity activity, String title, String
            message, String okTitle, String cancelTitle, View.OnClickListener okListener) {
        if (activity == null) return;
        // The dialog is created and recorded even when the activity is finishing, but shown only
        // otherwise; an earlier dialog is not dismissed and simply stops being reachable through
        // dismissDialog.
        MessageDialog shown = new MessageDialog(activity, R.style.MessageDialogTheme, title, message, okTitle, cancelTitle, okListener);
        shown.setCanceledOnTouchOutside(false);
        dialog = new WeakReference<MessageDialog>(shown);
        if (!activity.isFinishing()) {
            shown.show();
        }
    }

    /**
     * 打开应用市场
     */
    public static void openAppStore(Activity context, String pkgName) {
        // The store app link is tried first, then the Google Play web page, and only when neither
        // resolves is the user shown a prompt to install Google Play.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.i7391.i7391App"));
        // 判断是否存在应用市场
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.i7391.i7391App"));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);

            } else
                Toast.makeText(context, "請您安裝Google Play應用市場後再嘗試升級", Toast.LENGTH_LONG).show();
        }

    }
}
