/*
 * Lets a logged-in user set a new payment password after confirming an SMS code. onCreate loads
 * the stored user info, falling back to login when there is none, then findViews wires the inputs
 * and decides whether the national-code picker is shown, and initCountdownHandler prepares the
 * resend timer. Sending a code calls PaymentPasswordApi.sendPaymentPasswordCode;
 * showPaymentPasswordStatus handles the reply and starts the countdown. Submitting validates
 * locally, then calls findPaymentPassword; showPaymentPasswordResult handles the reply and closes
 * the screen on success. nationCode is shared by both requests and is set from the stored user
 * info, from the radio group, or at send time.
 */
package com.i7391.i7391App.activity.reset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.RegexValidator;
import com.i7391.i7391App.util.InputFilterHelper;
import com.i7391.i7391App.callback.RetrievePaymentPasswordView;
import com.i7391.i7391App.callback.ApiCallback;
import com.i7391.i7391App.model.RetrievePaymentPasswordModel;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.uilibrary.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePaymentPasswordActivity1 extends BaseActivity implements RetrievePaymentPasswordView,
        View.OnClickListener, ApiCallback {
    /**
     * Opens RetrievePaymentPasswordActivity2 for a result; findViews makes it visible only for
     * user type 2.
     */
    private TextView areaSelectView;
    private ClearEditText newPasswordInput;
    private ClearEditText confirmPasswordInput;
    private Button submitButton;
    private PaymentPasswordApi presenter;
    private UserInfor userInfo;
    private InputFilterHelper inputFilter;
    private Handler countdownHandler;
    private LinearLayout rootLayout;
    private TextView phoneView;
    private RadioGroup nationRadioGroup;
    private LinearLayout nationLayout;
    private ClearEditText verifyCodeInput;
    private TextView sendCodeView;

    /**
     * Stays empty until set; requestVerifyCode refuses to send while it is empty for a type-2 user
     * with no stored national code.
     */
    private String nationCode = "";

    /**
     * Compared in onActivityResult to recognise the reply from RetrievePaymentPasswordActivity2.
     */
    private int areaRequestCode = 1010;
    /**
     * Seconds left before a resend is allowed; the countdown handler lowers it once per tick and
     * puts it back to 180 when it reaches 0.
     */
    private int countdownSeconds = 180;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame: {
                if (AppUtils.isFastClick()) return;
                finish();
                break;
            }
            case R.id.retrieve_paymentpwd_verif: {// 获取验证码
                if (AppUtils.isFastClick()) return;
                requestVerifyCode();
                break;
            }
            case R.id.retrieve_paymentpwd_area: {
                if (AppUtils.isFastClick()) return;
                startActivityForResult(new Intent(this, RetrievePaymentPasswordActivity2.class),areaRequestCode);
                break;
            }
            case R.id.retrieve_paymentpwd_submit: {// 确认提交
                if (AppUtils.isFastClick()) return;
                submitPasswordReset();
                break;
            }
        }
    }

    /**
     * 发送验证码
     */
    private void requestVerifyCode() {
        // A type-2 user with a stored national code already has nationCode set by findViews;
        // without one, a code picked in the radio group is required. Every other user type always
        // sends the stored code, replacing any earlier value.
        if (userInfo.getTiUserType() == 2) {
            if ("".equals(userInfo.getVcNationcode())||userInfo.getVcNationcode() == null){//如果手机号没有区号需要选择
                if (nationCode == null || "".equals(nationCode)){
                    showTimedDialog("請選擇國際區碼",2000,false);
                    return;
                }
            }
        }else {                                         //其他用户
            nationCode = userInfo.getVcNationcode();    //使用原有区号
        }
        if (checkNetworkAvailable()) { //检查网络
            // The button stays disabled until the send result arrives; showPaymentPasswordStatus
            // re-enables it whenever the send fails.
            sendCodeView.setEnabled(false);
            presenter.sendPaymentPasswordCode(nationCode);
        }
    }

    private void findViews() {
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        setUpUI(rootLayout);
        phoneView = (TextView) findViewById(R.id.retrieve_paymentpwd_phone);//显示当前账户手机号
        // The send request carries only nationCode, not this displayed number.
        phoneView.setText(userInfo.getVcMobile());

        nationRadioGroup = (RadioGroup) findViewById(R.id.retrieve_paymentpwd_group);
        nationLayout = (LinearLayout) findViewById(R.id.retrieve_paymentpwd_layout);
        verifyCodeInput = (ClearEditText) findViewById(R.id.retrieve_paymentpwd_verifcode);//输入验证码
        sendCodeView = (TextView) findViewById(R.id.retrieve_paymentpwd_verif);//发送验证码

        areaSelectView = (TextView) findViewById(R.id.retrieve_paymentpwd_area);

        // The area button and the radio picker apply only to type 2; when that user has a stored
        // national code the picker stays hidden and nationCode takes that stored code.
        if (2 != userInfo.getTiUserType()){ // 用户类型2才显示
            areaSelectView.setVisibility(View.GONE);
        }else {
            areaSelectView.setVisibility(View.VISIBLE);
            if (!("").equals(userInfo.getVcNationcode()) && userInfo.getVcNationcode() != null) { //原生的有区号，则直接赋值不显示选区号
                nationLayout.setVisibility(View.GONE);
                nationCode = userInfo.getVcNationcode();
            } else {
                nationLayout.setVisibility(View.VISIBLE);
            }
        }

        newPasswordInput = (ClearEditText) findViewById(R.id.retrieve_paymentpwd_new);//填写新密码
        confirmPasswordInput = (ClearEditText) findViewById(R.id.retrieve_paymentpwd_confirm);//确认密码

        inputFilter = InputFilterHelper.getInstance();
        // 16 matches the upper length bound that checkPasswordFormat enforces.
        inputFilter.limitInput(newPasswordInput, 16);
        inputFilter.limitInput(confirmPasswordInput, 16);

        submitButton = (Button) findViewById(R.id.retrieve_paymentpwd_submit);//提交

        sendCodeView.setOnClickListener(this);
        areaSelectView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        nationRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // radio1 sets "852" and radio2 sets "853"; any other id leaves nationCode as it
                // was.
                switch (checkedId) {
                    case R.id.retrieve_paymentpwd_radio1: {
                        nationCode = "852";
                        break;
                    }
                    case R.id.retrieve_paymentpwd_radio2: {
                        nationCode = "853";
                        break;
                    }
                }
            }
        });
    }

    private void initCountdownHandler() {
        // Created during onCreate on the main thread, so handleMessage runs on the UI thread and
        // may update sendCodeView.
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    // Trace: the first message shows "重新發送(180)" and leaves 179, each later
                    // message one second apart shows the next lower number, and the message that
                    // finds 0 restores 180, the resend text, the yellow background and the enabled
                    // state, so sending stays blocked for about 180 seconds.
                    if (countdownSeconds > 0) {
                        sendCodeView.setText("重新發送(" + countdownSeconds + ")");
                        sendCodeView.setBackgroundResource(R.drawable.sharp_retrieve_passwd_sed2);
                        --countdownSeconds;
                        sendCodeView.setEnabled(false);
                        // Each tick schedules the next one, so a single sendEmptyMessage(0) drives
                        // the whole countdown.
                        countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        countdownSeconds = 180;
                        sendCodeView.setText(getString(R.string.retrieve_identifyingcode_resend));

                        sendCodeView.setBackgroundResource(R.drawable.layout_oval_btn_yellow_background);
                        sendCodeView.setEnabled(true);
                        // Clears any queued tick so that a second countdown chain, if one was
                        // started, also stops here.
                        countdownHandler.removeMessages(0);
                    }
                }
            }
        };
    }

    /**
     * Returns true only for 6 to 16 characters accepted by RegexValidator.isValidPassword; null or
     * empty input gets the same length message, so "abc12" (5 characters) fails on length before
     * the pattern is tried.
     */
    private boolean checkPasswordFormat(String pwd) {
        if (pwd == null || "".equals(pwd)) {
            showTimedDialog("密碼在6-16字元內，請重新填寫", 2000, false);
            return false;
        } else if (pwd.length() < 6 || pwd.length() > 16) {
            showTimedDialog("密碼在6-16字元內，請重新填寫"
                    , 2000, false);
            return false;
        } else if (RegexValidator.isValidPassword(pwd)) {
            return true;
        }
        showTimedDialog("密碼由字母、數字、符號（除空格）至少兩種以上組成",
                2000, false);
        return false;
    }

    /**
     * Applies the same rules to the confirmation field; submitPasswordReset checks that the two
     * match afterwards.
     */
    private boolean checkConfirmPasswordFormat(String ccpwd) {
        if (ccpwd == null || "".equals(ccpwd)) {
            showTimedDialog("密碼在6-16字元內，請重新填寫", 2000, false);
            return false;
        } else if (ccpwd.length() < 6 || ccpwd.length() > 16) {
            showTimedDialog("密碼在6-16字元內，請重新填寫"
                    , 2000, false);
            return false;
        } else if (RegexValidator.isValidPassword(ccpwd)) {
            return true;
        }
        showTimedDialog("密碼由字母、數字、符號（除空格）至少兩種以上組成",
                2000, false);
        return false;
    }

    private void submitPasswordReset() {
        String code = verifyCodeInput.getText().toString();
        String pwd = newPasswordInput.getText().toString();
        String ccpwd = confirmPasswordInput.getText().toString();
        // The code must be exactly 4 characters, so "123" or "12345" get the check-your-SMS
        // message; the characters themselves are not checked here.
        if (code == null || "".equals(code)) {
            showTimedDialog("請輸入驗證碼", 2000, false);
            return;
        } else if (code.length() != 4) {
            showTimedDialog("驗證碼錯誤，請查看簡訊再次輸入", 2000, false);
            return;
        }

        // Checks run in order (code, new password, confirmation, match) and stop at the first
        // failure, so only one dialog appears.
        if (!checkPasswordFormat(pwd)) return;
        if (!checkConfirmPasswordFormat(ccpwd)) return;
        if (!pwd.equals(ccpwd)) {
            showTimedDialog("前後兩次輸入的支付密碼不一致，請檢查是否填寫有誤", 2000, false);
            return;
        }

        if (checkNetworkAvailable()) { //检查网络
            // The first argument is fixed at 1, and title, set in onCreate, goes along with the
            // request.
            presenter.findPaymentPassword(1, nationCode, pwd, code, title);
        }
    }

    @Override
    public void showPaymentPasswordResult(RetrievePaymentPasswordModel data) {
        // Only a successful response is handled; its data is parsed as JSON with a boolean
        // "status" and an "info" message.
        if (data.isSuccess()) {
            try {
                JSONObject jsonObject = new JSONObject(data.getData());
                if (jsonObject.getBoolean("status")) {//成功
                    showTimedDialog(jsonObject.getString("info"), 1000, true);
                    // Finishing 1100 ms later lets the 1000 ms success dialog run its time first.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000 + 100);
                } else { //失败
                    showTimedDialog(jsonObject.getString("info"), 3000, false);
                }
            } catch (JSONException ex) {
                // Data that is not valid JSON is shown as the message unchanged.
                showTimedDialog(data.getData(), 3000, false);
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void showPaymentPasswordStatus(boolean status, final String info) {
        // A false status means the request itself failed and info is a plain message; a true
        // status means info is JSON to parse.
        if (status) {
            try {
                JSONObject json = new JSONObject(info);
                if (json.getBoolean("status")) {//验证发送成功
                    // Starting the countdown is the only path that leaves sendCodeView disabled;
                    // every other branch here enables it again.
                    countdownHandler.sendEmptyMessage(0);
                    showTimedDialog(json.getString("info"), 1000, true);
                } else {
                    sendCodeView.setEnabled(true);
                    // A session-expired message or a login error code shows the login-expired
                    // dialog instead of the server message.
                    if (handleSessionMessage(json.getString("info")) || handleLoginCode(getErrCode(json))) {
                        showLoginExpiredDialog(false);
                    } else {
                        showTimedDialog(json.getString("info"), 3000, false);
                    }
                }
            } catch (JSONException ex) {
                sendCodeView.setEnabled(true);
                showTimedDialog(getResources().getString(R.string.network_data_error), 3000, false);
                ex.printStackTrace();
            }
        } else {
            //请求失败
            sendCodeView.setEnabled(true);
            showTimedDialog(info, 3000, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this form too when the area flow reports success, so the user is not returned to
        // an unfinished form.
        if (requestCode == areaRequestCode && resultCode == RESULT_OK) {
                if("RetrievePaymentPasswordSuccess".equals(data.getStringExtra("result"))){
                    finish();
                }
        }
    }

    @Override
    public void onApiResult(String message, int code, Object tag) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.activity_retrieve_payment_password_activity1, rootView);

        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.paymentpwd_retrieve));
        // title is also sent with the reset request in submitPasswordReset.
        title = getResources().getString(R.string.paymentpwd_retrieve);
        showNoticeImage(R.drawable.img_return_btn);
        noticeFrame.setOnClickListener(this);

        // This activity serves as both the view and the callback for the presenter.
        presenter = new PaymentPasswordApi(this, this);

        userInfo = ShopApplication.loadUserInfor();
        // With no user info the screen sends the user to login and stops before findViews, which
        // reads userInfo.
        if (userInfo == null || ("").equals(userInfo)) {
            gotoLogin(false);
            finish();
            return;
        }

        findViews();
        initCountdownHandler();
    }

    @Override
    public void onDestroy() {
        // Removing a pending tick keeps handleMessage from running against a destroyed screen.
        if (null != countdownHandler) {
            if (countdownHandler.hasMessages(0))
                countdownHandler.removeMessages(0);
            countdownHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Walks the view tree recursively and gives every view except EditTexts a touch listener that
     * hides the keyboard and clears focus from the three inputs; it returns false, so the touch
     * still reaches the view's own handling and buttons keep working.
     */
    public void setUpUI(View view) {
        // EditTexts are skipped so tapping a field can still focus it and keep the keyboard open.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(RetrievePaymentPasswordActivity1.this, rootLayout);
                    verifyCodeInput.clearFocus();
                    newPasswordInput.clearFocus();
                    confirmPasswordInput.clearFocus();
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }
}
