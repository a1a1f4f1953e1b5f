package com.i7391.i7391App.uilibrary.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.i7391.i7391App.R;

/**
 * A message with a confirm and a cancel button. Both buttons go to the one listener, which tells
 * them apart by id (R.id.dialog_confirm, R.id.dialog_cancel) and closes the dialog itself. An
 * empty title hides the title; empty button words keep the default 確定 / 取消.
 */
public class MessageDialog extends Dialog {

    public MessageDialog(Activity activity, int themeResId, String title, String message,
                         String okTitle, String cancelTitle, View.OnClickListener listener) {
        super(activity, themeResId);
        setContentView(R.layout.toolkit_message_dialog);
        TextView titleView = (TextView) findViewById(R.id.toolkit_dialog_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((TextView) findViewById(R.id.toolkit_dialog_message)).setText(message);
        Button okButton = (Button) findViewById(R.id.dialog_confirm);
        Button cancelButton = (Button) findViewById(R.id.dialog_cancel);
        if (!TextUtils.isEmpty(okTitle)) {
            okButton.setText(okTitle);
        }
        if (!TextUtils.isEmpty(cancelTitle)) {
            cancelButton.setText(cancelTitle);
        }
        okButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }
}
