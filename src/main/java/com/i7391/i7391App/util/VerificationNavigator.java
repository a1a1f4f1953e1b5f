/*
 * Sends a user to the identity-verification screen for their account type, or shows a brief
 * centred message when no screen fits. navigateToVerification does nothing for a null context or a
 * status other than 0 or 2, picks a screen for user types 1 to 4, and otherwise calls showToast,
 * which needs the context to be an Activity because it casts it.
 */
package com.i7391.i7391App.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.setting.NewVerificationHKDActivity;
import com.i7391.i7391App.activity.setting.NewVerificationMalaysiaActivity;
import com.i7391.i7391App.activity.setting.NewVerificationRMBActivity;
import com.i7391.i7391App.activity.setting.NewVerificationTWActivity1;

/**
 * 处理认证跳转
 */

public class VerificationNavigator {

    public static void navigateToVerification(Context context, int userType, int verificationStatus) {
        if (null == context)
            return;
        //只允许认证状态为0或2时跳转
        if (verificationStatus != 0 && verificationStatus != 2)
            return;
        Intent intent = null;

        switch (userType) {
        case 1:
            intent = new Intent(context, NewVerificationTWActivity1.class);
            break;
        case 2:
            intent = new Intent(context, NewVerificationHKDActivity.class);
            break;
        case 4:
            intent = new Intent(context, NewVerificationMalaysiaActivity.class);
            break;
        case 3:
            intent = new Intent(context, NewVerificationRMBActivity.class);
            break;
        }

        if (intent != null) {
            context.startActivity(intent);
        } else {
            // The message stays for 3000 ms and, since modal is false, can also be closed by back
            // or an outside touch.
            showToast(context, context.getResources().getString(R.string.verification_unavailable), 3000, false);
        }
    }

    protected static void showToast(Context context, String text, int milliseconds, boolean modal) {
        Activity activity = (Activity) context;

        if (activity.isFinishing())
            return;

        // Null or empty text shows nothing.
        if (text != null && !"".equals(text)) {
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_like_toast, null);
            TextView toastText = (TextView) layout.findViewById(R.id.text);
            toastText.setText(text);
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(layout);
            // A modal message ignores back presses and outside touches, so only the timer closes
            // it.
            dialog.setCanceledOnTouchOutside(!modal);
            dialog.setCancelable(!modal);
            if (!activity.isFinishing()) {
                dialog.show();
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // The window is set to no dimming, content size and the screen centre, which with
                // the transparent background makes the dialog look like a toast.
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                layoutParams.dimAmount = 0f;
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(layoutParams);
                // Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one, normally the main thread; the delayed dismissal is skipped if the
                // activity is finishing by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && !((Activity) context).isFinishing()) {
                            dialog.dismiss();
                        }

                    }
                }, milliseconds);
            }
        }
    }
}
