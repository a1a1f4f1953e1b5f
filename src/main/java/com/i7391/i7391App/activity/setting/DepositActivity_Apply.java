/*
 * Lets a user apply for the bail-deposit membership by accepting the agreement and entering a
 * password. On each resume it requests the required bail deposit, and showBailDeposit compares that
 * amount with the stored user balance. Depending on the result it shows either the apply panel or
 * an insufficient-balance panel that states the amount. submitApply checks the checkbox and
 * password before asking DepositApi to verify them, and showDepositApplied handles that reply, moving to
 * DepositActivity_Temporary on success. setUpUI makes a tap outside the input hide the keyboard,
 * and analytics events are sent at submit, on success and on each failure path.
 */
package com.i7391.i7391App.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.FlagView;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.presenter.DepositApi;
import com.i7391.i7391App.uilibrary.ClearEditText;
import com.i7391.i7391App.util.AgreementSpan;
import com.i7391.i7391App.util.AppUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：申請《"保"字會員資格協議條款》
 */
public class DepositActivity_Apply extends BaseActivity implements FlagView, View.OnClickListener {

    // apply panel
    private LinearLayout applyPanel;
    private Button submitButton;
    /**
     * submitApply reads this field, trims it and sends the result as the password.
     */
    private ClearEditText inputEdit;
    /**
     * This box must be checked before any request is sent.
     */
    private CheckBox agreeCheckBox;
    private LinearLayout rootLayout;

    // insufficient money panel
    private LinearLayout insufficientPanel;
    private TextView agreementLink;
    private TextView insufficientText;

    /**
     * This may be null when ShopApplication has no stored user; in that case showBailDeposit finishes
     * the screen.
     */
    private UserInfor userInfo;
    private DepositApi presenter;

    private void initBackButton() {
        noticeFrame.setOnClickListener(this);
    }

    /**
     * 初始化用户控件
     */
    private void findViews() {
        // The root is passed to setUpUI, which walks the whole tree under it at that moment, so
        // views looked up later in this method are already covered.
        rootLayout = (LinearLayout) findViewById(R.id.deposit_activity_apply_rootlayout);
        // 点击空白处隐藏软键盘
        setUpUI(rootLayout);
        // 申请面板
        applyPanel = (LinearLayout) findViewById(R.id.deposit_activity_apply_panel);
        inputEdit = (ClearEditText) findViewById(R.id.deposit_activity_apply_input);
        inputEdit.setOnClickListener(this);
        agreeCheckBox = (CheckBox) findViewById(R.id.deposit_activity_apply_agree);
        // 金额不足面板
        insufficientPanel = (LinearLayout) findViewById(R.id.deposit_activity_apply_insufficient);
        agreementLink = (TextView) findViewById(R.id.deposit_activity_apply_notice);
        insufficientText = (TextView) findViewById(R.id.deposit_activity_apply_insufficientsay);
        String agree = getResources().getString(R.string.deposit_activity_apply_agreementdetail);
        SpannableString agreeSpannable = new SpannableString(agree);
        AgreementSpan span4 = new AgreementSpan(this, 4);
        // The last 12 characters of the agreement resource get an AgreementSpan of kind 4. Because
        // the offset counts from the end, the resource text must be at least 12 characters long,
        // or setSpan throws.
        agreeSpannable.setSpan(span4, agree.length() - 12, agree.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeCheckBox.setText(agreeSpannable);
        // LinkMovementMethod routes taps inside the text to any clickable spans in it. The
        // transparent highlight hides the selection colour that would otherwise show while a span
        // is pressed.
        agreeCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        agreeCheckBox.setHighlightColor(Color.TRANSPARENT);
        submitButton = (Button) findViewById(R.id.deposit_activity_apply_submit);
        submitButton.setOnClickListener(this);
        agreementLink.setOnClickListener(this);
    }

    /**
     * 点击提交按钮后
     */
    private void submitApply() {
        // The confirm event is sent before any validation, so it counts every tap that gets past
        // the fast-click check, including taps that are then rejected.
        sendEvent("merchant application","confirm button","");
        // The checks run in order, and each failure shows a two-second dialog and stops: first the
        // agreement box, then an empty password, then a length above 16.
        if (!agreeCheckBox.isChecked()) {
            String tip = getResources().getString(R.string.deposit_activity_apply_tip);
            showTimedDialog(tip, 2000, false);
            return;
        }
        // Leading and trailing spaces are trimmed, so a password made only of spaces counts as
        // empty.
        String safepass = inputEdit.getText().toString().trim();
        if (safepass == null || "".equals(safepass)) {
            String nullPassword = getResources().getString(R.string.changesafepass_null);
            showTimedDialog(nullPassword, 2000, false);
            return;
        }
        if (safepass.length() < 1 || safepass.length() > 16) {
            String wrongFormat = getResources().getString(R.string.changesafepass_formatwrong);
            showTimedDialog(wrongFormat, 2000, false);
            return;
        }
        // When checkNetworkAvailable returns false, no verification request is made.
        if (checkNetworkAvailable()) {
            presenter.verifyDepositPassword(safepass);
        }
    }

    @Override
    public void showBailDeposit(String info, boolean success) {
        if (success) {
            try {
                JSONObject json = new JSONObject(info);
                if (json.getBoolean("status")) {
                    JSONObject data = json.getJSONObject("data");
                    double bailValue = Double.valueOf(data.getString("UserBailDeposit"));
                    if (userInfo == null) {
                        finish();
                    } else {
                        // The balance is stored as a string and parsed here. The strict less-than
                        // means a balance equal to the deposit, such as 5000 against 5000.0, still
                        // shows the apply panel, while 4999.99 shows the insufficient panel.
                        if (Double.valueOf(userInfo.getUserBalance()) < bailValue) {
                            insufficientPanel.setVisibility(View.VISIBLE);
                            applyPanel.setVisibility(View.GONE);
                            String title = getResources().getString(R.string.deposit_activity_apply_amountinsufficient);
                            DecimalFormat df = new DecimalFormat("0.00");
                            // The amount is appended to the resource prefix using the same unit
                            // rules as the agreement screen. Type 1 and unknown types truncate to
                            // an integer and add the yuan string; types 2 to 4 use two decimals
                            // and add the wan, yi or jing string.
                            switch (userInfo.getTiUserType()) {
                                case 1:
                                    title += (int) bailValue + getResources().getString(R.string.deposit_activity_yuan);
                                    break;
                                case 2:
                                    title += df.format(bailValue) + getResources().getString(R.string.deposit_activity_wan);
                                    break;
                                case 3:
                                    title += df.format(bailValue) + getResources().getString(R.string.deposit_activity_yi);
                                    break;
                                case 4:
                                    title += df.format(bailValue) + getResources().getString(R.string.deposit_activity_jing);
                                    break;
                                default:
                                    title += +(int) bailValue + getResources().getString(R.string.deposit_activity_yuan);
                                    break;
                            }
                            SpannableString spantitle = new SpannableString(title);
                            AgreementSpan span5 = new AgreementSpan(this, 5);
                            // Characters at indices 2 to 7 of the combined text get an
                            // AgreementSpan of kind 5, so the resource prefix must hold at least 8
                            // characters for the span to stay inside it.
                            spantitle.setSpan(span5, 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            insufficientText.setText(spantitle);
                            insufficientText.setMovementMethod(LinkMovementMethod.getInstance());
                            insufficientText.setHighlightColor(Color.TRANSPARENT);
                        } else {
                            applyPanel.setVisibility(View.VISIBLE);
                            insufficientPanel.setVisibility(View.GONE);

                        }
                    }
                } else {
                    // A false status shows the server's info text. A JSON error is only logged,
                    // and both panels keep their current visibility.
                    showTimedDialog(json.getString("info"), 3000, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A reply from outside a valid session shows its raw text, passing true as the third
            // argument, unlike the other failure dialogs here.
            showTimedDialog(info, 3000, true);
        }
    }

    @Override
    public void showDepositApplied(String info, boolean success) {
        if (success) {
            try {
                JSONObject json = new JSONObject(info);
                if (json.getBoolean("status")) {
                    sendEvent("merchant application","confirm success","");
                    String details = json.getString("info");
                    // The success dialog is given a 1000 ms duration, and the screen switch is
                    // posted 100 ms after that.
                    showTimedDialog(details, 1000, true);
                    // new Handler() binds to the calling thread's looper, so the Runnable runs on
                    // the same thread that delivered this reply.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the activity is already finishing, the delayed switch is skipped
                            // and no new screen is opened.
                            if (!isFinishing()) {
                                Intent intent = new Intent(DepositActivity_Apply.this, DepositActivity_Temporary.class);
                                startActivity(intent);
                                // Finishing removes the apply screen, so pressing back on the
                                // status screen does not return here.
                                finish();
                            }
                        }
                    }, 1100);
                } else {
                    sendEvent("merchant application","confirm fail","");
                    int errorcode = getErrCode(json);
                    // This one server error code gets a fixed pay-in message; every other failure
                    // shows the server's info text.
                    if(errorcode == -280101504){
                        showTimedDialog("餘額不足，請到繳款中心繳款", 3000, false);
                    }else {
                        showTimedDialog(json.getString("info"), 3000, false);
                    }
                }
            } catch (JSONException e) {
                sendEvent("merchant application","confirm fail","");
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        } else {
            sendEvent("merchant application","confirm fail","");
            showTimedDialog(info, 3000, false);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch returns early when AppUtils.isFastClick() is true, so that tap does nothing.
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.deposit_activity_apply_notice:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // 查看《"保"字會員資格協議條款》
                // Opens the agreement text on top of this screen, which stays open underneath.
                Intent intent = new Intent(this, DepositActivity_Agreement.class);
                startActivity(intent);
                break;
            case R.id.deposit_activity_apply_submit:
                if (AppUtils.isFastClick()) {
                    return;
                }
                submitApply();
                break;
            default:
                break;
        }
    }

    @Override
    public void onApiResult(String message, int code, Object tag) {
        // no-op
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        // The content is inflated into the base activity's rootView container, and views
        // are looked up only after this step.
        LayoutInflater.from(this).inflate(R.layout.deposit_activity_apply, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.home_55));
        showNoticeImage(R.drawable.header_home);
        // Unlike the agreement screen, a null user does not close this screen here; showBailDeposit
        // checks for it later.
        userInfo = ShopApplication.loadUserInfor();
        // The presenter is created here, before onResume calls loadBailDeposit on it.
        presenter = new DepositApi(this, this);
        findViews();
        initBackButton();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is recorded on every resume, including when the user returns from the
        // agreement screen.
        sendScreenView("merchant application","","");
        if (checkNetworkAvailable()) {
            presenter.loadBailDeposit();
        }
    }

    /**
     * 点击空白位置 隐藏软键盘
     */
    public void setUpUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // EditText views get no listener, so tapping a text field still focuses it. The
            // listener returns false, so the touch still reaches the view's own handling; it only
            // hides the keyboard and clears focus from the input.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    fixSoftInputMode(DepositActivity_Apply.this);
                    AppUtils.hideSoftInputForView(DepositActivity_Apply.this, view);
                    inputEdit.clearFocus();
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // The recursion covers only the children present at call time; a view added to the
            // tree later is not wired unless setUpUI is called on it.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }

    /**
     * 功能：軟鍵盤模式未指定時，將窗口設為隱藏軟鍵盤
     */
    public static void fixSoftInputMode(final Activity activity) {
        // This acts only when the window has no explicit soft-input state. It requests HIDDEN,
        // then writes UNSPECIFIED back into the same attributes object, so the check matches again
        // on the next touch.
        if (activity.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            activity.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        }
    }


}
