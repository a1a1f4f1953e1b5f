/*
 * Confirms a login on a new device with an SMS code. The intent extras supply the account,
 * password, machine code, mobile number, user type and nation code. The screen collects the code
 * and sends it with device details to LoginPresenter.checkMachineChangeCode. The presenter answers
 * through the LoginView callbacks: onNoticeShown handles a resend request and starts the
 * 180-second countdown handler, and onVerifyResult parses the login reply, stores the token and
 * user data, and finishes with RESULT_OK carrying the user id. nationCode is shared by the resend
 * and submit paths and is read before either request is sent. When it is missing for user type 2,
 * it is picked from a Macao/Hong Kong radio group.
 */
package com.i7391.i7391App.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.message.msgcenter.CustomerServiceActivity;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.LoginView;
import com.i7391.i7391App.presenter.LoginPresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DeviceInfo;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.model.facebook.FacebookIsBindModel;
import com.i7391.i7391App.uilibrary.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRebindingEquipmentActivity extends BaseActivity implements View.OnClickListener, LoginView {

    private LinearLayout rootLayout;
    private TextView mobileText;//手机号
    private LinearLayout regionLayout;//区号的ll
    private RadioGroup regionGroup;
    private RelativeLayout codeContainer;
    private ClearEditText codeInput;
    private TextView resendButton;
    private TextView errorText;
    private Button submitButton;
    private TextView serviceText;//联系客服

    /**
     * Set by validateCode when the code is rejected and cleared when focus leaves with a valid
     * code. isValueChanged reads it so that refocusing an unchanged bad code keeps the red error
     * message.
     */
    private boolean codeError;
    private Handler countdownHandler;
    private LoginPresenter presenter;

    private String machineCode;
    private String account;
    private String password;
    private String mobile;
    private int userType;
    private String nationCode;
    private String systemVersion;
    private String appVersion;
    private String osName;
    private String deviceModel;
    private String deviceId;
    /**
     * Fixed value sent as the login type with every verification request.
     */
    private String loginType = "2";
    private String verifyCode;
    /**
     * Seconds left before resend is allowed. The handler counts it down once per tick and resets
     * it to 180 when it reaches zero.
     */
    private int countdown = 180;
    /**
     * Static, so it is shared by all instances of this activity. It is written from the login
     * reply and read later by the confirm dialog or the delayed runnable that returns it as
     * KEY_Userid.
     */
    private static int userId;

    /**
     * Returns false only when the field is flagged in error and the current text equals the last
     * value read. A null original always counts as changed.
     */
    private boolean isValueChanged(boolean hasError, String originValue, String currentInputValue) {
        // Example: hasError true, originValue "12" and current "12" give false. Changing current
        // to "123", or hasError false, gives true.
        boolean valueRemains = hasError && originValue != null && originValue.equals(currentInputValue);
        return !valueRemains;
    }

    /**
     * Runs from the Next/Done key and the submit button. It hides the keyboard, reads the trimmed
     * code, prompts for a region if no nation code is set, gathers device strings, and sends the
     * request only if the code and network checks pass.
     */
    private void submitLogin() {
        codeInput.clearFocus();
        AppUtils.hideSoftInputForView(this, rootLayout);
        verifyCode = codeInput.getText().toString().trim();

        // Checked before the code itself, so a missing region prompts even when the code is valid.
        if (nationCode == null || "".equals(nationCode)){
            showTimedDialog(getResources().getString(R.string.region_select),2000,false);
            return;
        }

        osName = "Android " + AppUtils.getSystemVersion();
        deviceModel = "i7391App Model:" + DeviceInfo.getModel() + " Version:" + AppUtils.getAppVersionName(this);
        deviceId = DeviceInfo.getDeviceId(this);

        // validateCode runs first and shows its own error. Because of short-circuiting, the
        // network check is reached only for a code of four or more characters.
        if (validateCode(verifyCode, false) && checkNetworkAvailable()) {

                presenter.checkMachineChangeCode(
                        machineCode,
                        loginType,
                        systemVersion,
                        appVersion,
                        osName,
                        deviceModel,
                        deviceId,
                        verifyCode,
                        account,
                        password,
                        nationCode
                );
        }
    }

    /**
     * Must run after onCreate has read the extras, because it shows the mobile number and
     * setupRegionPicker decides the picker's visibility from userType and nationCode.
     */
    private void findViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_register1_root);
        // Applied to the whole tree, so touching anywhere outside the input hides the keyboard and
        // clears focus.
        setUpUI(rootLayout);
        mobileText = (TextView) findViewById(R.id.tv_code_number_iv4);
        mobileText.setText(mobile);

        regionLayout = (LinearLayout) findViewById(R.id.ll_code_iv4);//国家码
        regionGroup = (RadioGroup) findViewById(R.id.rg_region_new4);

        // Hidden by default. setupRegionPicker shows it again only for the one case that needs it.
        regionLayout.setVisibility(View.GONE);

        codeContainer = (RelativeLayout) findViewById(R.id.rl_code_container);
        codeInput = (ClearEditText) findViewById(R.id.cet_iv4);
        resendButton = (TextView) findViewById(R.id.tv_resend_iv4);
        errorText = (TextView) findViewById(R.id.tv_input_code_error_iv4);
        submitButton = (Button) findViewById(R.id.btn_submit_iv4);
        serviceText = (TextView) findViewById(R.id.tv_call_custom_service_iv4);

        setupRegionPicker();
    }

    private void bindListeners() {
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionCode, KeyEvent keyEvent) {
                // Accepts the view id as an action code, as well as Enter (IME_NULL), Next and
                // Done.
                if (actionCode == R.id.cet_iv4 || actionCode == EditorInfo.IME_NULL || actionCode == EditorInfo.IME_ACTION_NEXT || actionCode == EditorInfo.IME_ACTION_DONE) {
                    // A null event comes from a soft-keyboard action. For a hardware Enter only
                    // the key-down submits, so one press submits once. True is returned for both
                    // halves so the key-up is consumed as well.
                    if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        submitLogin();
                    }
                    return true;
                }
                return false;
            }
        });


        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    // On focus the neutral hint is shown, unless the field still holds the same
                    // code that failed. In that case the red error stays.
                    if (isValueChanged(codeError, verifyCode, codeInput.getText().toString())) {
                        errorText.setText("請輸入手機簡訊中的驗證碼");
                        errorText.setTextColor(ContextCompat.getColor(LoginRebindingEquipmentActivity.this, R.color.login_login_input_border));
                        errorText.setVisibility(View.VISIBLE);
                        codeContainer.setBackgroundResource(R.drawable.register_login_input_active_background);

                    }

                } else {
                    // Leaving the field validates it. An invalid code shows the error through
                    // validateCode, and a valid one resets the field to its normal style.
                    verifyCode = codeInput.getText().toString();
                    if (validateCode(verifyCode, false)) {
                        codeError = false;
                        errorText.setVisibility(View.GONE);
                        errorText.setTextColor(ContextCompat.getColor(LoginRebindingEquipmentActivity.this, R.color.login_login_input_border));
                        codeContainer.setBackgroundResource(R.drawable.register_login_input_background_normal);

                    }
                }

                // Passes the event on to ClearEditText's own onFocusChange handler.
                codeInput.onFocusChange(view, hasFocus);
            }
        });

        resendButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        serviceText.setOnClickListener(this);
    }


    /**
     * The first message 0 is sent by onNoticeShown after the server confirms a code was sent.
     */
    private void initCountdownHandler() {

        // Counts the resend button down once per second, then re-enables it.
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 0:
                        // Example: starting at 180 the button shows 180, then 179, and so on down
                        // to 1. On the tick after showing 1, countdown is 0, so the button is
                        // re-enabled and countdown resets to 180 for the next send.
                        if (countdown > 0) {
                            resendButton.setText("重新發送" + "(" + countdown + ")");
                            resendButton.setBackgroundResource(R.drawable.login_resend_button_back_ground_unenable);
                            countdown--;
                            resendButton.setEnabled(false);
                            // Re-posting from inside the handler drives the one-second loop.
                            // onDestroy removes any pending tick.
                            countdownHandler.sendEmptyMessageDelayed(0, 1000);
                        } else {
                            countdown = 180;
                            resendButton.setText(getString(R.string.iv_resend));
                            resendButton.setBackgroundResource(R.drawable.account_register_finish_back_ground);
                            resendButton.setEnabled(true);
                            countdownHandler.removeMessages(0);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Accepts any string of at least four characters, with no digit check. On failure it also sets
     * codeError and switches the field to its red error style, so callers show no message of their
     * own.
     */
    private boolean validateCode(String verifyCode, boolean checkBlank) {
        // Example: null, "" and "123" fail, while "1234" and "abcd" pass.
        if (verifyCode != null && !"".equals(verifyCode) && verifyCode.length() >= 4) {
            return true;
        }

        codeError = true;
        errorText.setText("驗證碼輸入錯誤，請查看簡訊再次輸入");
        errorText.setTextColor(ContextCompat.getColor(this, R.color.red));
        errorText.setVisibility(View.VISIBLE);
        codeContainer.setBackgroundResource(R.drawable.register_error_code_background);

        return false;
    }

    /**
     * Only user type 2 with no nation code gets the picker. Every other case hides it and keeps
     * the nation code from the extras.
     */
    private void setupRegionPicker() {
        if (userType == 2 ) {
            if (nationCode == null || "".equals(nationCode)) {
                regionLayout.setVisibility(View.VISIBLE);
                regionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int radio) {
                        // Only these two radio ids set a code. Any other checked id leaves
                        // nationCode unchanged, and submit keeps prompting for a region.
                        switch (radio) {
                            case R.id.rb_region_macao:
                                nationCode = "853";
                                break;

                            case R.id.rb_region_hongkong:
                                nationCode = "852";
                                break;
                        }
                    }
                });

                // Returns early so the picker is not hidden again below.
                return;
            }
        }

        regionLayout.setVisibility(View.GONE);
    }

    /**
     * Parses the reply that onVerifyResult passes on after a successful request. A true status
     * means the login went through; a false status carries errCode and info.
     */
    private void handleLoginResponse(String responseInfo) {
        try {
            JSONObject returnedJson = new JSONObject(responseInfo);

            if (returnedJson.getBoolean("status")) {
                sendEvent("login", "success", "");
                JSONObject userInfoObj = new JSONObject(returnedJson.getString("data"));
                String token = "";
                // getString throws if access_token is missing, which leads to the catch block and
                // its generic error dialog.
                token = userInfoObj.getString("access_token");
                // optInt yields 0 when uid or usertype is absent.
                userId = userInfoObj.optInt("uid");
                userType = userInfoObj.optInt("usertype");
                ShopApplication.setAccessToken(token);

                // Persisted so later screens can read the uid, the user type (stored under
                // CURRENCY_TYPE) and the last account.
                PrefsHelper.put(this, "ACCESS_UID", userId);
                PrefsHelper.put(this,"CURRENCY_TYPE",userType);
                PrefsHelper.put(this,"LAST_LOGIN_USER_ACCOUNT",account);

                String message = returnedJson.getString("info");
                // A non-empty info message waits for the user to confirm before the result is
                // returned. Otherwise a 1000 ms success dialog is shown and the result follows
                // 1100 ms later, just after the dialog ends.
                if (message != null && !"".equals(message)) {

                    showConfirmDialog(message, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Guards against a double tap setting the result and finishing twice.
                            if (AppUtils.isFastClick()) {
                                return;
                            }

                            Intent intent = new Intent();
                            intent.putExtra("KEY_Userid", userId);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                } else {
                    showTimedDialog(getResources().getString(R.string.success_login), 1000, true);
                    Handler handle = new Handler();
                    handle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra("KEY_Userid", userId);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }, 1100);

                }

            } else {
                // optInt gives 0 when errCode is missing, which reaches the default branch and
                // shows the server's info text.
                int errcode = returnedJson.optInt("errCode");
                sendEvent("login", "fail", errcode + "_" + returnedJson.getString("info"));
                // Known error codes get fixed local messages. Any other code shows the server's
                // info text.
                switch (errcode) {
                    case -210200401:
                        showTimedDialog("用戶不存在", 3000, false);
                        break;
                    case -210200402:
                        showTimedDialog("帳號封停狀態，無法登入", 3000, false);
                        break;
                    case -210200403:
                        showTimedDialog("帳號臨時封停狀態，無法登入", 3000, false);
                        break;
                    case -210200404:
                        showTimedDialog("密碼錯誤", 3000, false);
                        break;
                    case -210200405:
                        showTimedDialog(getResources().getString(R.string.error_20), 3000, false);
                        break;
                    case -210200406:
                        showTimedDialog("驗證碼錯誤", 3000, false);
                        break;
                    default:
                        showTimedDialog(returnedJson.getString("info"), 3000, false);
                        break;
                }
            }

        } catch (JSONException e) {
            // A parse failure is reported as a failed login with no detail, and a generic error is
            // shown.
            sendEvent("login", "fail", "");
            showTimedDialog(getResources().getString(R.string.error_20), 3000, false);
            e.printStackTrace();
        }
    }

    @Override
    public void onFacebookBindCheck(FacebookIsBindModel facebookBindModel) {

    }

    /**
     * When the request failed, responseInfo is shown as the message itself. When it succeeded, it
     * is the JSON body to parse.
     */
    @Override
    public void onVerifyResult(String responseInfo, boolean success) {
        if (!success) {
            showTimedDialog(responseInfo, 3000, false);
            return;
        }
        handleLoginResponse(responseInfo);
    }

    @Override
    public void onLoginSuccess(String message) {

    }

    @Override
    public void openRegister(boolean isLoading) {

    }

    @Override
    public void onApiResult(String errorMessage, int errorCode, Object tag) {
        // Shows the expired-login dialog when either the message or the code is flagged by the
        // base-class checks.
        if (handleSessionMessage(errorMessage) || handleLoginCode(errorCode)) {
            showLoginExpiredDialog(false);
        }
    }

    /**
     * Result of requestMachineChangeCode. The countdown starts only when status is true and data
     * equals "success". Every other outcome, including a parse error, shows a message instead.
     */
    @Override
    public void onNoticeShown(String responseInfo, boolean success) {
        if (success) {

            try {
                JSONObject returnedJson = new JSONObject(responseInfo);
                if (returnedJson.getBoolean("status")) {
                    if("success".equals(returnedJson.getString("data"))){
                        showTimedDialog(returnedJson.getString("info"), 1000, false);
                        // Locks the resend button only after the server confirms the code was
                        // sent.
                        countdownHandler.sendEmptyMessage(0);
                    }else{
                        showTimedDialog(returnedJson.getString("info"), 3000, true);
                    }
                } else {
                    showTimedDialog(returnedJson.getString("info"), 3000, true);
                }
            } catch (JSONException e) {
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, true);
                e.printStackTrace();
            }

        } else {
            showTimedDialog(responseInfo, 3000, true);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // noticeFrame is the close icon from the base class, wired in onCreate, and closes the
            // screen.
            case R.id.notice_frame:
                if (AppUtils.isFastClick()){
                    return;
                }
                finish();
                break;

            case R.id.tv_resend_iv4:

                if (AppUtils.isFastClick()){
                    return;
                }

                // Resending needs a nation code, just like submitting.
                if (nationCode == null || "".equals(nationCode)){
                    showTimedDialog(getResources().getString(R.string.region_select),2000,false);
                    return;
                }

                if (checkNetworkAvailable()) {
                    presenter.requestMachineChangeCode(
                            account,
                            password,
                            nationCode
                    );
                }
                break;

            case R.id.btn_submit_iv4:
                if (AppUtils.isFastClick()){
                    return;
                }
                submitLogin();
                break;

            case R.id.tv_call_custom_service_iv4:
                if (AppUtils.isFastClick()){
                    return;
                }
                if (checkNetworkAvailable()) {
                    // Opens the customer-service web page in CustomerServiceActivity.
                    Intent intent = new Intent(this, CustomerServiceActivity.class);
                    intent.putExtra("KEY_WEBVIEW_LOADURL", "http://www5.53kf.com/m.php?cid=YOUR_CID&arg=YOUR_ARG&u_cust_id=11111&u_cust_name=11111");
                    startActivity(intent);
                }
                break;

        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // When the base class redirects to the splash screen, no views are built.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater.from(this).inflate(R.layout.activity_login_verify_code, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.login_verify_login));
        showNoticeImage(R.drawable.close);
        noticeFrame.setOnClickListener(this);
        userType = getIntent().getIntExtra("KEY_tiUserType",0);
        machineCode = getIntent().getStringExtra("KEY_machinecode");
        account = getIntent().getStringExtra("KEY_Account");
        password = getIntent().getStringExtra("KEY_Password");
        mobile = getIntent().getStringExtra("KEY_Mobile");
        nationCode = getIntent().getStringExtra("KEY_vcNationCode");

        systemVersion = AppUtils.getSystemVersion();
        appVersion = AppUtils.getAppVersionName(this);

        // A missing extra defaults to 0, so any missing or non-positive user type closes the
        // screen before views or listeners exist.
        if (userType <= 0){
            finish();
            return;
        }
        // The order matters. findViews uses userType and nationCode for the region picker, so the
        // extras must be read first.
        presenter = new LoginPresenter(this, this);
        codeError = false;

        findViews();
        bindListeners();
        // Created last because it is only used once a resend succeeds.
        initCountdownHandler();

    }

    @Override
    public void onDestroy() {
        if (countdownHandler != null) {
            // Removing pending ticks stops the countdown from touching views after the activity is
            // gone.
            if (countdownHandler.hasMessages(0)) {
                countdownHandler.removeMessages(0);
            }
            countdownHandler = null;
        }
        super.onDestroy();
    }

        @Override
        protected void onResume() {
                super.onResume();
        }

    /**
     * Walks the view tree recursively. Every view except an EditText gets a listener that hides
     * the keyboard and clears focus from the code input.
     */
    public void setUpUI(final View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(LoginRebindingEquipmentActivity.this, rootLayout);
                    codeInput.clearFocus();

                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // still receive their clicks.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }

}
