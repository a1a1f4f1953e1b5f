/*
 * Resets the payment password after an SMS check. The tip shows a freshly generated code. The send
 * button asks SafetyCodePresenter to verify that code against the chosen region code. The submit
 * button validates the two new passwords and passes the region, the password and the same code to
 * PaymentPasswordApi. onCreate must load userInfo before findViews, because both the view setup
 * and the tip read the user type. Presenter replies arrive in showSafetyCodeTimeout and
 * showPaymentPasswordResult, which either update a status label or finish with a result Intent.
 */
package com.i7391.i7391App.activity.reset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.PaymentPasswordApi;
import com.i7391.i7391App.presenter.SafetyCodePresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.VerifyCodeGenerator;
import com.i7391.i7391App.util.RegexValidator;
import com.i7391.i7391App.util.InputFilterHelper;
import com.i7391.i7391App.callback.RetrievePaymentPasswordView;
import com.i7391.i7391App.callback.SafetyCodePayView;
import com.i7391.i7391App.model.RetrievePaymentPasswordModel;
import com.i7391.i7391App.model.SafetyCodePayModel;
import com.i7391.i7391App.model.SafetyCodePayOutTimeModel;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.uilibrary.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePaymentPasswordActivity2 extends BaseActivity
        implements SafetyCodePayView, RetrievePaymentPasswordView, View.OnClickListener {

    private LinearLayout rootLayout;
    private LinearLayout regionLayout;
    private RadioGroup regionRadioGroup;
    private TextView tipText;
    private TextView safetyCodeResultText;
    private TextView sendCodeText;
    private ClearEditText paymentPasswordEdit;
    private ClearEditText confirmPasswordEdit;
    private Button submitButton;
    private InputFilterHelper editTextLimiter;
    private UserInfor userInfo;
    private PaymentPasswordApi retrievePresenter;
    private SafetyCodePresenter safetyCodePresenter;
    /**
     * Empty means no region has been chosen yet, and both send and submit refuse to go on while it
     * is empty. It is filled from the stored nation code for user type 2, or by the radio group.
     */
    private String regionCode = "";
    /**
     * Set on each showSafetyCodeTip call. The same value goes into the tip text, the checkCode
     * request and the findPaymentPassword request, so making a new one between steps would make
     * them disagree.
     */
    private String safetyCode;

    private void findViews() {
        rootLayout = findViewById(R.id.root_layout);
        regionLayout = findViewById(R.id.region_layout);
        regionRadioGroup = findViewById(R.id.register_region);
        // Walks the whole tree now, but the touch listeners read paymentPasswordEdit and
        // confirmPasswordEdit only when a touch happens, and by then the lines below have assigned
        // them.
        setUpUI(rootLayout);

        // Only user type 2 uses the stored nation code. If it is present, the region picker is
        // hidden and the code is used directly; otherwise the picker is shown. For other types the
        // visibility is left as inflated, and regionCode stays empty until a radio button is
        // checked.
        if (userInfo.getTiUserType() == 2) {
            if (userInfo.getVcNationcode() != null && !"".equals(userInfo.getVcNationcode())) {
                regionLayout.setVisibility(View.GONE);
                regionCode = userInfo.getVcNationcode();
            } else {
                regionLayout.setVisibility(View.VISIBLE);
            }
        }

        tipText = findViewById(R.id.tip_string_2);
        // Must come after tipText is found, because it writes into that view.
        showSafetyCodeTip();
        safetyCodeResultText = findViewById(R.id.safetycode_result);
        sendCodeText = findViewById(R.id.send_code_2);
        paymentPasswordEdit = findViewById(R.id.first_pay_password);
        confirmPasswordEdit = findViewById(R.id.second_pay_password);
        editTextLimiter = InputFilterHelper.getInstance();
        // Caps typing at 16 characters, which matches the upper bound checked in validatePassword.
        editTextLimiter.limitInput(paymentPasswordEdit, 16);
        editTextLimiter.limitInput(confirmPasswordEdit, 16);
        submitButton = findViewById(R.id.btnSubmit);
        sendCodeText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        regionRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves regionCode unchanged.
                switch (checkedId) {
                    case R.id.register_region_1:
                        regionCode = "852";
                        break;
                    case R.id.register_region_2:
                        regionCode = "853";
                        break;
                }
            }
        });
    }

    /**
     * Makes a new code on each call and builds an HTML tip whose text depends on the user type.
     * For a type other than 1, 2 or 3 the string stays empty and the tip shows nothing, though
     * safetyCode is still set.
     */
    private void showSafetyCodeTip() {
        safetyCode = VerifyCodeGenerator.generateVerifyCode();
        String str = "";

        // 分别处理不同用户类型的提示
        if (userInfo.getTiUserType() == 1) {
            str += "如若等待時間過長，您可以透過已驗證的行動電話號碼編輯簡訊：<font color=\"#02B4FE\"><b>" + safetyCode +
                    "</b></font><br>發送至：<font color=\"#02B4FE\"><b>XXXXXXXXXX</b></font><br>發送簡訊後點擊下方按鈕驗證";
        } else if (userInfo.getTiUserType() == 2) {
            str += "如若等待時間過長，您可以透過已驗證的行動電話號碼編輯簡訊：<font color=\"#02B4FE\"><b>" + safetyCode +
                    "</b></font><br>發送至：<font color=\"#02B4FE\"><b>852-55501234</b></font><br>發送簡訊後點擊下方按鈕驗證";
        } else if (userInfo.getTiUserType() == 3) {
            str += "如若等待時間過長，您可以透過已驗證的行動電話號碼編輯簡訊：<font color=\"#02B4FE\"><b>" + safetyCode +
                    "</b></font><br>發送至：<font color=\"#02B4FE\"><b>XXXXXXXXXXX</b></font><br>發送簡訊後點擊下方按鈕驗證";
        }

        // Html.fromHtml renders the font and bold tags, so the code and the destination appear
        // colored and bold.
        tipText.setText(Html.fromHtml(str));
    }

    /**
     * Returns false after showing a 2-second dialog. Length is checked first (6 to 16 inclusive,
     * so 5 characters fails and 16 passes), then the composition rule from RegexValidator.
     */
    private boolean validatePassword(String password) {
        if (password == null || "".equals(password) || password.length() < 6 || password.length() > 16) {
            showTimedDialog("密碼在6-16字元內，請重新填寫", 2000, false);
            return false;
        }
        if (!RegexValidator.isValidPassword(password)) {
            showTimedDialog("密碼由字母、數字、符號（除空格）至少兩種以上組成", 2000, false);
            return false;
        }
        return true;
    }

    /**
     * Applies the same checks to the confirmation entry. Whether the two entries match is decided
     * separately in onClick.
     */
    private boolean validateConfirmPassword(String confirmPassword) {
        if (confirmPassword == null || "".equals(confirmPassword) || confirmPassword.length() < 6 || confirmPassword.length() > 16) {
            showTimedDialog("密碼在6-16字元內，請重新填寫", 2000, false);
            return false;
        }
        if (!RegexValidator.isValidPassword(confirmPassword)) {
            showTimedDialog("密碼由字母、數字、符號（除空格）至少兩種以上組成", 2000, false);
            return false;
        }
        return true;
    }

    @Override
    public void onApiResult(String message, int code, Object tag) {

    }

    @Override
    public void showPaymentPasswordStatus(boolean success, String message) {

    }

    /**
     * Acts only when model.isSuccess(); otherwise no message is shown. The data string is parsed
     * as JSON carrying a boolean status and an info message.
     */
    @Override
    public void showPaymentPasswordResult(RetrievePaymentPasswordModel model) {
        JSONObject object;
        if (model.isSuccess()) {
            try {
                object = new JSONObject(model.getData());
                if (object.getBoolean("status")) {
                    // The dialog is timed at 1000 ms and the finish is posted at 1100 ms, so the
                    // message's time has passed before the screen closes.
                    showTimedDialog(object.getString("info"), 1000, true);
                    // 延迟1100毫秒后，设置结果并关闭当前Activity
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent mIntent = new Intent();
                            mIntent.putExtra("result", "RetrievePaymentPasswordSuccess");
                            setResult(RESULT_OK, mIntent);
                            finish();
                        }
                    }, 1100L);
                } else {
                    showTimedDialog(object.getString("info"), 3000, false);
                }
            } catch (JSONException e) {
                // If the data is not valid JSON, or lacks status or info, the raw data string is
                // shown as the message instead.
                showTimedDialog(model.getData(), 3000, false);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showSafetyCodePay(SafetyCodePayModel model) {

    }

    /**
     * Success needs all three of these: model.isSuccess(), parseable JSON and status true. Any
     * other outcome, including a JSONException, falls through to the red failure text below.
     */
    @Override
    public void showSafetyCodeTimeout(SafetyCodePayOutTimeModel model) {
        JSONObject object;
        safetyCodeResultText.setVisibility(View.VISIBLE);
        if (model.isSuccess()) {
            try {
                object = new JSONObject(model.getData());
                if (object.getBoolean("status")) {
                    safetyCodeResultText.setText("簡訊驗證成功！");
                    safetyCodeResultText.setTextColor(ContextCompat.getColor(this,R.color.green_number_color));
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        safetyCodeResultText.setText("簡訊驗證失敗！");
        safetyCodeResultText.setTextColor(ContextCompat.getColor(this,R.color.public_font_red_color));
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: send_code_2 runs the SMS check, btnSubmit submits the reset, and
        // the header's notice_frame returns a plain result and closes. Each path first drops rapid repeat
        // taps through AppUtils.isFastClick.
        if (v.getId() != R.id.notice_frame) {
            if (v.getId() != R.id.btnSubmit) {
                if (v.getId() != R.id.send_code_2) {
                    return;
                }
                if (AppUtils.isFastClick()) {
                    return;
                }

                if (this.regionCode == null || "".equals(this.regionCode)) {
                    showTimedDialog("請選擇國際區碼",2000,false);
                    return;
                } else if (checkNetworkAvailable()) {
                    // Verifies the code shown in the tip; the outcome arrives in
                    // showSafetyCodeTimeout.
                    this.safetyCodePresenter.checkCode(this.regionCode, this.safetyCode);
                    return;
                } else {
                    return;
                }

            } else if (AppUtils.isFastClick()) {
                return;
            } else {
                if (this.regionCode == null || "".equals(this.regionCode)) {
                    showTimedDialog("請選擇國際區碼",2000,false);
                    return;
                } else {
                    String opassword = this.paymentPasswordEdit.getText().toString();
                    String qpassword = this.confirmPasswordEdit.getText().toString();
                    // Both entries must pass validation before they are compared. &&
                    // short-circuits, so only the dialog for the first failure appears.
                    if (validatePassword(opassword) && validateConfirmPassword(qpassword)) {
                        if (opassword.equals(qpassword)) {
                            if (checkNetworkAvailable()) {
                                // Sends the same safetyCode that was displayed and checked; the
                                // reply comes back in showPaymentPasswordResult. When the network
                                // check fails, nothing else happens here.
                                this.retrievePresenter.findPaymentPassword(2, this.regionCode, opassword, this.safetyCode, this.title);
                                return;
                            }
                            return;
                        }
                        showTimedDialog("前後兩次輸入的支付密碼不一致，請檢查是否填寫有誤",2000,false);
                        return;
                    }
                    return;
                }
            }
        } else if (AppUtils.isFastClick()) {
        } else {
            // Back path: the caller gets RESULT_OK with result "RetrievePaymentPassword", a
            // different value from the one set after a successful reset.
            Intent mIntent = new Intent();
            mIntent.putExtra("result", "RetrievePaymentPassword");
            setResult(RESULT_OK, mIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash returns true, the rest of setup, including the layout, is skipped.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater.from(this).inflate(R.layout.activity_retrieve_payment_password_2, this.rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.title11));
        showNoticeImage(R.drawable.logo_icon);
        // noticeFrame clicks go to onClick, which acts only on the ids it checks.
        this.noticeFrame.setOnClickListener(this);
        this.retrievePresenter = new PaymentPasswordApi(this, this);
        this.safetyCodePresenter = new SafetyCodePresenter(this, this);
        // Must be loaded before findViews, which reads the user type and nation code from it.
        this.userInfo = ShopApplication.loadUserInfor();
        findViews();
    }

    /**
     * Recursively attaches to every non-EditText view a touch listener that hides the keyboard and
     * clears focus from both password fields. Returning false lets the touch go on to the view's
     * own handling. EditTexts are skipped so that tapping them still opens input.
     */
    public void setUpUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    AppUtils.hideSoftInputForView(RetrievePaymentPasswordActivity2.this, rootLayout);
                    paymentPasswordEdit.clearFocus();
                    confirmPasswordEdit.clearFocus();
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setUpUI(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
