/*
 * Collects an account, password and image verification code, checks them locally and hands them to
 * LoginPresenter to log in, then forwards the open ID and token extras to
 * FacebookBindingActivity3_1. onCreate inflates the layout, looks up the views, wires the
 * listeners and requests the first code image. The submit button and the keyboard action both run
 * submitBinding, and the server's answer is handled through the LoginView callbacks, mainly
 * onLoginSuccess. Validation, focus handling and the result handler share the three invalid flags
 * and the last-read account, password and code strings. Because of that, an error flagged by the
 * server stays shown while the field's text is unchanged. Touches outside the text fields hide the
 * keyboard and clear focus, and the focus loss then runs each field's validation.
 */
package com.i7391.i7391App.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.InputFilterHelper;
import com.i7391.i7391App.util.KeyboardUtils;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.util.DeviceInfo;
import com.i7391.i7391App.callback.LoginView;
import com.i7391.i7391App.presenter.LoginPresenter;
import com.i7391.i7391App.model.facebook.FacebookIsBindModel;
import com.i7391.i7391App.uilibrary.ClearEditText;
import com.i7391.i7391App.uilibrary.util.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description： Facebook綁定會員
 */
public class FacebookBindingActivity2 extends BaseActivity implements LoginView, View.OnClickListener, View.OnFocusChangeListener {

    private ClearEditText accountInput;
    private TextView accountError;
    private ClearEditText passwordInput;
    private CheckBox showPasswordCheck;
    private TextView passwordError;
    private RelativeLayout passwordLayout;
    private ClearEditText verifyCodeInput;
    private TextView verifyCodeError;
    private LoginPresenter presenter;
    private Button submitButton;

    private ImageView verifyCodeImage;
    private LinearLayout rootLayout;

    /**
     * Holds the last text read from each field. submitBinding stores it trimmed, while
     * onFocusChange stores it untrimmed when the field loses focus. shouldRevalidate compares the
     * current text against these values to decide whether a shown error may be hidden.
     */
    private String account;
    private String password;
    private String verifyCode;
    /**
     * Each flag is set when local validation or a server error code marks its field. It is reset
     * at the start of every submitBinding and when the field passes validation on focus loss.
     */
    private boolean accountInvalid = false;
    private boolean passwordInvalid = false;
    private boolean verifyCodeInvalid = false;

    /**
     * Static, so the uid parsed from the last successful login is shared by every instance of this
     * activity. onLoginSuccess also writes it to the preferences under ACCESS_UID.
     */
    private static int userId;

    private RelativeLayout accountLayout;
    private RelativeLayout verifyCodeLayout;

    /**
     * Both values are read from the launching intent in onCreate and passed on unchanged to the
     * next screen after a successful login. Either is null if its extra was absent.
     */
    private String openId;

    private String facebookToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops before inflating anything when redirectToSplash reports true, so none of the view
        // fields are assigned in that case.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        // The layout is inflated into rootView supplied by the base activity, so every
        // findViewById call in findViews depends on this line running first.
        LayoutInflater.from(this).inflate(R.layout.activity_facebook_binding2, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.note_facebook_bind_1));
        showNoticeImage(R.drawable.icon_setting_medium);
        // The notice frame shares onClick with the submit button and the code image. Its branch
        // clears the access token and session, then closes the screen.
        noticeFrame.setOnClickListener(this);

        //解析openId 和 facebookToken
        openId = getIntent().getStringExtra("KEY_FACEBOOK_OPEN_ID");
        facebookToken = getIntent().getStringExtra("KEY_FACEBOOK_TOKEN");

        // findViews must run before initListeners, because the listeners are attached to input
        // fields that are only looked up there.
        findViews();
        initListeners();
        // The presenter is created only after findViews, because loadVerifyCode below receives
        // verifyCodeImage directly and that field must already be set.
        presenter = new LoginPresenter(this, this);
        verifyCodeImage.setOnClickListener(this);
        // Without a network the image stays empty until the user taps it, and the tap retries the
        // load through onClick.
        if (checkNetworkAvailable()) {
            presenter.loadVerifyCode(verifyCodeImage);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void openRegister(boolean loading) {

    }

    /**
     * Every API failure, whatever its code or tag, ends in the same generic server-error dialog
     * shown for 3000 ms.
     */
    @Override
    public void onApiResult(String errorInfo, int errCode, Object tag) {
        showTimedDialog(getResources().getString(R.string.note_server_error), 3000, false);
    }

    @Override
    public void onVerifyResult(String info, boolean isSuccessful) {

    }

    @Override
    public void onNoticeShown(String info, boolean isSuccessful) {

    }

    /**
     * Parses the raw response. A true status stores the token, uid and user type, then opens the
     * next step; a false status maps errCode onto a field error or a dialog. Malformed JSON, or a
     * missing status, data, access_token or (in the default branch) info key, falls to the catch,
     * which shows the generic server error.
     */
    @Override
    public void onLoginSuccess(String info) {
        try {
            JSONObject responseJSON = new JSONObject(info);
            if (responseJSON.getBoolean("status")) {
                // If the network check fails here, the successful response is dropped: nothing is
                // saved and the screen stays open.
                if(checkNetworkAvailable()) {
                    JSONObject successJSON = new JSONObject(responseJSON.getString("data"));
                    String accessToken = successJSON.getString("access_token");
                    // optInt yields 0 when uid or usertype is absent, so 0 is what reaches the
                    // preferences in that case.
                    userId = successJSON.optInt("uid");
                    int usertype = successJSON.optInt("usertype");
                    ShopApplication.setAccessToken(accessToken);
                    PrefsHelper.put(this, "ACCESS_UID", userId);
                    PrefsHelper.put(this, "CURRENCY_TYPE", usertype);
                    // The account saved here is the trimmed text from submitBinding, and
                    // findViews reads it back to prefill the account field next time.
                    PrefsHelper.put(this, "LAST_LOGIN_USER_ACCOUNT", account);
                    Intent intent = new Intent(this, FacebookBindingActivity3_1.class);
                    intent.putExtra("KEY_FACEBOOK_OPEN_ID", openId);
                    intent.putExtra("KEY_FACEBOOK_TOKEN", facebookToken);
                    startActivity(intent);
                }
            } else {
                // optInt returns 0 when errCode is missing. No case matches 0, so it falls to the
                // default branch, which shows the info text.
                int errorCode = responseJSON.optInt("errCode");
                switch (errorCode) {
                    // Three of the codes mark the account field, one the password and one the
                    // verify code. Each sets the matching invalid flag, so onFocusChange keeps
                    // that error visible until the field's text changes.
                    case -210200402: {
                        accountInvalid = true;
                        accountError.setText("\u5e33\u865f\u5c01\u505c\u72c0\u614b\uff0c\u7121\u6cd5\u767b\u5165");
                        accountError.setTextColor(ContextCompat.getColor(this, R.color.red_error));
                        accountError.setVisibility(View.VISIBLE);
                        accountLayout.setBackgroundResource(R.drawable.account_bg_edittext_wrong);
                        showTimedDialog("\u5e33\u865f\u5c01\u505c\u72c0\u614b\uff0c\u7121\u6cd5\u767b\u5165", 3000, false);
                    }
                    break;
                    case -210200403: {
                        accountInvalid = true;
                        accountError.setText("\u5e33\u865f\u81e8\u6642\u5c01\u505c\u72c0\u614b\uff0c\u7121\u6cd5\u767b\u5165");
                        accountError.setTextColor(ContextCompat.getColor(this, R.color.red_error));
                        accountError.setVisibility(View.VISIBLE);
                        accountLayout.setBackgroundResource(R.drawable.account_bg_edittext_wrong);
                        showTimedDialog("\u5e33\u865f\u81e8\u6642\u5c01\u505c\u72c0\u614b\uff0c\u7121\u6cd5\u767b\u5165", 3000, false);
                    }
                    break;
                    case -210200401: {
                        accountInvalid = true;
                        accountError.setText("\u5e33\u865f\u672a\u8a3b\u518a");
                        accountError.setTextColor(ContextCompat.getColor(this, R.color.red_error));
                        accountError.setVisibility(View.VISIBLE);
                        accountLayout.setBackgroundResource(R.drawable.account_bg_edittext_wrong);
                        showTimedDialog("\u5e33\u865f\u672a\u8a3b\u518a", 3000, false);
                    }
                    break;
                    case -210200404: {
                        passwordInvalid = true;
                        passwordError.setText("\u5bc6\u78bc\u932f\u8aa4");
                        passwordError.setTextColor(ContextCompat.getColor(this, R.color.red_error));
                        passwordError.setVisibility(View.VISIBLE);
                        passwordLayout.setBackgroundResource(R.drawable.account_bg_edittext_wrong);
                        showTimedDialog("\u5bc6\u78bc\u932f\u8aa4", 3000, false);
                    }
                    break;
                    case -210200406: {
                        verifyCodeInvalid = true;
                        verifyCodeError.setText("\u9a57\u8b49\u78bc\u932f\u8aa4");
                        verifyCodeError.setTextColor(ContextCompat.getColor(this, R.color.red_error));
                        verifyCodeError.setVisibility(View.VISIBLE);
                        verifyCodeLayout.setBackgroundResource(R.drawable.account_bg_edittext_wrong);
                        showTimedDialog("\u9a57\u8b49\u78bc\u932f\u8aa4", 3000, false);
                    }
                    break;
                    // This code marks no field and only shows the generic server-error dialog.
                    case -210200405: {
                        showTimedDialog(getResources().getString(R.string.note_server_error), 3000, false);
                    }
                    break;
                    // Unlisted codes show the server's own info text. getString throws if info is
                    // absent, and that ends in the catch.
                    default: {
                        showTimedDialog(responseJSON.getString("info"), 3000, false);
                    }
                }
            }
        } catch (JSONException e) {
            showTimedDialog(getResources().getString(R.string.note_server_error), 3000, false);
            e.printStackTrace();
        }
    }

    @Override
    public void onFacebookBindCheck(FacebookIsBindModel facebookIsBindModel) {

    }

    /**
     * Every branch is guarded by AppUtils.isFastClick, so a rapid second tap returns without
     * acting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login: {
                if (AppUtils.isFastClick()) {
                    return;
                }
                submitBinding();
            }
            break;
            case R.id.notice_frame: {
                if (AppUtils.isFastClick()) {
                    return;
                }
                ShopApplication.setAccessToken("");
                SessionManager.clear();
                KeyboardUtils.hideKeyboardAndFinish(this);
            }
            break;
            case R.id.iv_verify_code: {
                if (AppUtils.isFastClick()) {
                    return;
                }
                // A tap requests a fresh image. This is also how the user retries when the first
                // load was skipped because there was no network.
                if (presenter != null && checkNetworkAvailable()) {
                    presenter.loadVerifyCode(verifyCodeImage);
                }
            }
            break;
        }
    }

    /**
     * Must run after the layout is inflated. Besides looking up the views, it resets the access
     * token, hides all three error labels and prefills the account field with the last stored
     * login account.
     */
    private void findViews() {

        //清除ShopApplication的accessToken
        ShopApplication.setAccessToken("");
        rootLayout = (LinearLayout) findViewById(R.id.rl_root);
        // setUpUI is applied before the input fields are looked up. This works because its touch
        // listener reads those fields only when a touch arrives, and by then findViews has
        // finished.
        setUpUI(rootLayout);
        accountLayout = (RelativeLayout) findViewById(R.id.rl_account);
        accountInput = (ClearEditText) findViewById(R.id.et_account);
        passwordLayout = (RelativeLayout) findViewById(R.id.rl_password);
        passwordInput = (ClearEditText) findViewById(R.id.et_password);
        showPasswordCheck = (CheckBox) findViewById(R.id.cb_show_password);
        verifyCodeLayout = (RelativeLayout) findViewById(R.id.rl_verify_code);
        verifyCodeInput = (ClearEditText) findViewById(R.id.et_verify_code);

        accountError = (TextView) findViewById(R.id.tv_account_error);
        accountError.setVisibility(View.GONE);
        passwordError = (TextView) findViewById(R.id.tv_password_error);
        passwordError.setVisibility(View.GONE);
        verifyCodeError = (TextView) findViewById(R.id.tv_verify_error);
        verifyCodeError.setVisibility(View.GONE);

        accountInput.clearFocus();
        passwordInput.clearFocus();
        verifyCodeInput.clearFocus();

        submitButton = (Button) findViewById(R.id.bt_login);
        verifyCodeImage = (ImageView) findViewById(R.id.iv_verify_code);

        submitButton.setOnClickListener(this);
        //显示上一次登录成功的账号
        account = (String) PrefsHelper.get(this, "LAST_LOGIN_USER_ACCOUNT", "");
        // Guards against a null from PrefsHelper, so that setText and setSelection below receive
        // an empty string.
        if (account == null) {
            account = "";
        }
        accountInput.setText(account);
        // Places the cursor after the prefilled text; for a saved account of 6 characters the
        // selection index is 6.
        accountInput.setSelection(accountInput.getText().length());
    }

    /**
     * Obtained through getInstance in initListeners and used only there, to apply limitInput with
     * 16 to the account and password fields.
     */
    private InputFilterHelper inputFilter;

    //注册EditText的各种监听器
    private void initListeners() {
        //初始化输入过滤器实例
        inputFilter = InputFilterHelper.getInstance();

        //注册软键盘‘确定’键的监听器
        verifyCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the field's own id as an action id, IME_NULL (sent for a hardware Enter
                // key) or IME_ACTION_DONE. Any other action returns false, so the system handles
                // it.
                if (actionId == R.id.et_verify_code
                        || actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    // A hardware key press sends both a down and an up event. Submitting only on
                    // ACTION_DOWN, or when there is no event, runs submitBinding once per press,
                    // and returning true consumes both events.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        submitBinding();
                    }
                    return true;
                }
                return false;
            }
        });

        //注册帐号、密码、验证码输入框的焦点监听器
        accountInput.setOnFocusChangeListener(this);
        passwordInput.setOnFocusChangeListener(this);
        verifyCodeInput.setOnFocusChangeListener(this);


        //设置帐号输入框和密码输入框的最长长度值为16
        inputFilter.limitInput(accountInput, 16);
        // The verify-code field gets no length cap here; validateVerifyCode only enforces a
        // minimum of 4 characters.
        inputFilter.limitInput(passwordInput, 16);

        //设置是否明文显示密码的复选框监听器，如果复选框点击，则将密码输入框内容明文显示，否则所有输入内容均以圆点显示
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the box's own state rather than the callback argument; inside this
                // callback the two agree. HideReturnsTransformationMethod shows the password as
                // plain text, and PasswordTransformationMethod masks it.
                if (showPasswordCheck.isChecked()) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }

        });
    }

    /**
     * 验证帐号输入框内容的长度
     *
     * @param account   验证的输入框内容
     * @param needFocus 未使用
     * @return 是否验证通过
     */
    private boolean validateAccount(String account, boolean needFocus) {
        // The text must be 4 to 16 characters long. For example, a trimmed input of "abc" has
        // length 3 and fails: accountInvalid is set, the red message is shown and the wrong-state
        // background is applied.
        if (account == null || "".equals(account) || account == null || account.length() < 4 || account.length() > 16) {
            accountInvalid = true;
            accountError.setText("\u6703\u54e1\u5e33\u865f\u8f38\u5165\u6709\u8aa4\uff0c\u8acb\u91cd\u65b0\u8f38\u5165");
            accountError.setTextColor(ContextCompat.getColor(this, R.color.red_error));
            accountError.setVisibility(View.VISIBLE);
            accountLayout.setBackgroundResource(R.drawable.account_bg_edittext_wrong);
            return false;
        }
        accountInvalid = false;
        return true;
    }

    /**
     * 验证密码输入框内容的长度
     *
     * @param password  验证的输入框内容
     * @param needFocus 未使用
     * @return 是否验证通过
     */
    private boolean validatePassword(String password, boolean needFocus) {
        // Any length from 1 to 16 passes, and an empty string fails before the length checks run.
        // Passing only resets the flag; hiding a visible label is left to onFocusChange.
        if (password == null || "".equals(password) || password == null || password.length() < 1 || password.length() > 16) {
            passwordInvalid = true;
            passwordError.setText("\u6703\u54e1\u5bc6\u78bc\u8f38\u5165\u6709\u8aa4\uff0c\u8acb\u91cd\u65b0\u8f38\u5165");
            passwordError.setTextColor(ContextCompat.getColor(this, R.color.red_error));
            passwordError.setVisibility(View.VISIBLE);
            passwordLayout.setBackgroundResource(R.drawable.account_bg_edittext_wrong);
            return false;
        }
        passwordInvalid = false;
        return true;
    }

    /**
     * 验证验证码输入框内容的长度
     *
     * @param verifyCode 验证的输入框内容
     * @param needFocus  未使用
     * @return 是否验证通过
     */
    private boolean validateVerifyCode(String verifyCode, boolean needFocus) {
        // Only a minimum of 4 characters is checked, with no upper bound, so "12345" passes. A
        // failure marks the field the same way the other two validators do.
        if (verifyCode == null || "".equals(verifyCode) || verifyCode == null || verifyCode.length() < 4) {
            verifyCodeInvalid = true;
            verifyCodeError.setText("\u9a57\u8b49\u78bc\u932f\u8aa4\uff0c\u8acb\u586b\u5beb\u8eab\u4efd\u8b49\u5f8c\u56db\u78bc\u5728\u5716\u4e2d\u5c0d\u61c9\u7684\u5b57\u6bcd\uff0c\u5b57\u6bcd\u8acb\u76f4\u63a5\u8f38\u5165");
            verifyCodeError.setTextColor(ContextCompat.getColor(this, R.color.red_error));
            verifyCodeError.setVisibility(View.VISIBLE);
            verifyCodeLayout.setBackgroundResource(R.drawable.account_bg_edittext_wrong);
            return false;
        }
        verifyCodeInvalid = false;
        return true;
    }

    /**
     * Clearing focus first fires onFocusChange for whichever field held focus, which validates its
     * untrimmed text. Only after that are the flags reset and the trimmed values read. The checks
     * then run in the order account, password, code and stop at the first failure, so only that
     * field's error is added on this pass.
     */
    private void submitBinding() {
        accountInput.clearFocus();
        verifyCodeInput.clearFocus();
        passwordInput.clearFocus();
        accountInvalid = false;
        passwordInvalid = false;
        verifyCodeInvalid = false;
        AppUtils.hideSoftInputForView(this, rootLayout);
        // Without a network nothing below runs: no request is sent and the stored values keep
        // their previous contents.
        if (checkNetworkAvailable()) {
            //帐号去除前后两端空格
            account = accountInput.getText().toString().trim();
            //密码去除前后两端空格
            password = passwordInput.getText().toString().trim();
            //验证码去除前后两端空格
            verifyCode = verifyCodeInput.getText().toString().trim();

            //按照业务规则检查用户是否按照既定规则输入帐号、密码、验证码
            if (!validateAccount(account, false)) {
                return;
            }

            if (!validatePassword(password, false)) {
                return;
            }

            if (!validateVerifyCode(verifyCode, false)) {
                return;
            }
            //OpenUDID不为空时附带设备信息登录，否则使用login接口
            ShopApplication.setAccessToken("");//先清空AccessToken
            // abModel joins the device model and the app version. For example, a model of X1 with
            // version 3.0 gives "i7391App Model:X1 Version:3.0".
            String abModel = "i7391App Model:" + DeviceInfo.getModel() + " Version:" + AppUtils.getAppVersionName(this);
            // A non-empty open UDID selects loginWithDeviceInfo, which also receives the UDID, the
            // app version and the fixed value "2". Otherwise plain login is called without those
            // three arguments.
            if (ShopApplication.getOpenUdid() != null && !"".equals(ShopApplication.getOpenUdid())) {
                String appVersion = AppUtils.getAppVersionName(this);
                presenter.loginWithDeviceInfo(account, password, verifyCode, "Android " + AppUtils.getSystemVersion(), abModel,
                        DeviceInfo.getDeviceId(this), ShopApplication.getOpenUdid(), appVersion, "2");
            } else {
                presenter.login(account, password, verifyCode, "Android " + AppUtils.getSystemVersion(), abModel, DeviceInfo.getDeviceId(this));
            }
        }

    }

    /**
     * On gaining focus, shouldRevalidate decides whether the field's error is hidden. On losing
     * focus, the untrimmed text is read and, if it passes validation, the normal background and
     * gray hint text are restored.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_account: {
                if (hasFocus) {
                    //内容未改变的错误提示保留显示
                    if (shouldRevalidate(accountInvalid, account, accountInput.getText().toString())) {
                        // Reached when the field was not flagged or its text has changed since the
                        // error. The error label is hidden and the plain account_bg_edittext
                        // background is applied.
                        accountLayout.setBackgroundResource(R.drawable.account_bg_edittext);
                        accountError.setVisibility(View.GONE);
                    }
                } else {
                    // The untrimmed text is stored here. An input of " abc" therefore counts as 4
                    // characters and passes on focus loss, while submitBinding trims it to "abc"
                    // and rejects it.
                    account = accountInput.getText().toString();
                    if (validateAccount(account, false)) {
                        accountInvalid = false;
                        accountLayout.setBackgroundResource(R.drawable.account_bg_edittext_normal);
                        accountError.setText("\u8acb\u8f38\u5165\u6703\u54e1\u5e33\u865f");
                        accountError.setTextColor(ContextCompat.getColor(this, R.color.gray_error));
                        accountError.setVisibility(View.GONE);
                    }
                }
                // Runs for both focus states after this activity's own handling, so the field's
                // own focus logic still sees every change.
                accountInput.onFocusChange(v, hasFocus);
            }
            break;
            case R.id.et_password: {
                if (hasFocus) {
                    //内容未改变的错误提示保留显示
                    if (shouldRevalidate(passwordInvalid, password, passwordInput.getText().toString())) {
                        passwordError.setVisibility(View.GONE);
                        passwordLayout.setBackgroundResource(R.drawable.account_bg_edittext);
                    }
                } else {
                    password = passwordInput.getText().toString();
                    if (validatePassword(password, false)) {
                        passwordInvalid = false;
                        passwordError.setVisibility(View.GONE);
                        passwordError.setText(getResources().getString(R.string.note_password_input));
                        passwordError.setTextColor(ContextCompat.getColor(this, R.color.gray_error));
                        passwordLayout.setBackgroundResource(R.drawable.account_bg_edittext_normal);
                    }
                }
                passwordInput.onFocusChange(v, hasFocus);
            }
            break;
            case R.id.et_verify_code: {
                //内容未改变的错误提示保留显示
                if (hasFocus) {
                    // Unlike the other two fields, gaining focus here shows the label instead of
                    // hiding it, filled with the partly blue hint.
                    if (shouldRevalidate(verifyCodeInvalid, verifyCode, verifyCodeInput.getText().toString())) {
                        verifyCodeError.setVisibility(View.VISIBLE);
                        showVerifyCodeHint(verifyCodeError);
                        verifyCodeLayout.setBackgroundResource(R.drawable.account_bg_edittext);
                    }
                } else {
                    // When the code passes, the label is hidden but still refilled with the hint
                    // in gray, so it holds the hint text the next time it is made visible.
                    verifyCode = verifyCodeInput.getText().toString();
                    if (validateVerifyCode(verifyCode, false)) {
                        verifyCodeInvalid = false;
                        verifyCodeError.setVisibility(View.GONE);
                        verifyCodeError.setTextColor(ContextCompat.getColor(FacebookBindingActivity2.this, R.color.gray_error));
                        showVerifyCodeHint(verifyCodeError);
                        verifyCodeLayout.setBackgroundResource(R.drawable.account_bg_edittext_normal);
                    }
                }
                verifyCodeInput.onFocusChange(v, hasFocus);
            }
            break;
        }
    }

    /**
     * 显示验证码输入框的提示文本，部分文字显示为蓝色
     *
     * @param verifyCodeError 验证码提示文本框
     */
    private void showVerifyCodeHint(TextView verifyCodeError) {
        //Activity正在结束时不再刷新
        if (isFinishing()) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder("\u8f38\u5165\u8eab\u4efd\u8b49\u5f8c\u56db\u78bc\u5c0d\u61c9\u5b57\u6bcd\uff0c\u5b57\u6bcd\u8acb\u76f4\u63a5\u8f38\u5165");

        //设置特定文字蓝色
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue_hint));
        // Colors the characters at indices 8 through 11 of the hint. SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps the span from growing when text is inserted at either edge.
        builder.setSpan(blueSpan, 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        verifyCodeError.setText(builder);
    }

    /**
     * 判断获得焦点后是否移除错误提示
     * <p/>
     * 仅当输入框处于错误状态且内容与出错时相同时保留错误提示
     *
     * @param invalid      输入框的错误状态
     * @param lastValue    之前出错的输入值
     * @param currentValue 输入框当前内容
     * @return 是否移除错误提示
     */
    private boolean shouldRevalidate(boolean invalid, String lastValue, String currentValue) {
        // Returns true, meaning the error may be hidden, when the field is not flagged, no earlier
        // value was stored, or the text differs. For invalid true and lastValue "abc", a current
        // value of "abc" returns false and the error stays, while "abcd" returns true.
        return !invalid || lastValue == null || !lastValue.equals(currentValue);
    }

    /**
     * Walks the view tree depth first from the given view and attaches the touch listener to every
     * view that is not an EditText. Touches anywhere except the text fields then hide the keyboard
     * and clear focus from all three inputs.
     */
    public void setUpUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(FacebookBindingActivity2.this, rootLayout);
                    accountInput.clearFocus();
                    passwordInput.clearFocus();
                    verifyCodeInput.clearFocus();
                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // still receive their own touch and click handling.
                    return false;
                }
            });
        }
        //If a layout container, iterate over children
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }

}
