/*
 * Runs the account/password/captcha sign-in screen, plus a Facebook sign-in path, and routes the
 * server's JSON reply to the matching UI state or next screen. onCreate builds the views and
 * listeners, creates a LoginPresenter and asks it for a captcha image. Input comes in through
 * focus changes, the keyboard action and button clicks. attemptLogin checks the fields locally and
 * then calls the presenter, whose callbacks (onLoginSuccess, onFacebookBindCheck, onApiResult) all
 * reach handleLoginResponse or a failure dialog. The invalid flags and the cached account,
 * password and captcha strings are shared between the focus listeners, the validators and the
 * response handler.
 */
package com.i7391.i7391App.activity.register;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.reset.RetrieveAccountSecretActivity1;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.LoginView;
import com.i7391.i7391App.presenter.LoginPresenter;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.DeviceInfo;
import com.i7391.i7391App.util.InputFilterHelper;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.model.facebook.FacebookIsBindModel;
import com.i7391.i7391App.uilibrary.ClearEditText;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The LoginView callbacks are called by LoginPresenter. The single onClick method serves every
 * clickable view and branches on the view id.
 */
public class LoginNewActivity extends BaseActivity implements LoginView, View.OnClickListener {
    private RelativeLayout accountLayout;
    private RelativeLayout passwordLayout;
    private RelativeLayout captchaLayout;
    private TextView accountError;
    private TextView passwordError;
    private TextView captchaError;
    private ClearEditText accountInput;
    private ClearEditText passwordInput;
    private ClearEditText captchaInput;
    private CheckBox showPasswordCheck;
    private Button loginButton;
    private LinearLayout rootLayout;
    private ImageView captchaImage;
    private CallbackManager callbackManager;
    private LoginPresenter loginPresenter;
    private TextView registerText;
    private TextView verifyGuideText;
    private LinearLayout facebookBindLayout;
    private AccessToken accessToken;
    private TextView forgotText;
    private TextView backText;
    private DrawerLayout drawerLayout;
    private GifImageView gifImage;
    /**
     * Values last read from the inputs: untrimmed when a field loses focus, trimmed in
     * attemptLogin. needsRevalidation compares against them, and the password is also passed on to
     * the rebinding screen.
     */
    private String account, password, captcha;
    private InputFilterHelper inputLimiter;
    /**
     * True while a field is shown in its error state, set either by a local validator or by a
     * server error code. attemptLogin clears all three before it validates again.
     */
    private boolean accountInvalid = false;
    private boolean passwordInvalid = false;
    private boolean captchaInvalid = false;
    /**
     * Read from preferences. A value of 1 means a finished login or a back press closes this
     * screen (finish), and any other value goes to gotoMain(4).
     */
    private int loginFlowMode;
    /**
     * Stays null until a Facebook login succeeds and is reset on cancel or error. The Facebook
     * click branch uses it to choose between starting a new Facebook login and reusing the stored
     * token.
     */
    private LoginResult facebookResult = null;
    /**
     * Static, so it outlives this instance. It holds the user id from ShopApplication taken in
     * findViews, before any new login, or 0 when no user is loaded, and post-login routing
     * compares it with the id after login.
     */
    private static int lastLoggedInUserId;
    /**
     * The uid from the last successful response, also written to preferences under ACCESS_UID. It
     * defaults to 0 when data has no uid.
     */
    private static int loggedInUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logKeyHash();
        // When redirectToSplash returns true, onCreate stops before any layout or field is set up,
        // so none of the view fields are valid in that case.
        if (redirectToSplash(savedInstanceState))
            return;
        LayoutInflater.from(this).inflate(R.layout.activity_login_new, rootView);
        setStatusBarColor(ContextCompat.getColor(this, R.color.main_bg));
        hideNotice();
        initFacebookLogin();
        findViews();
        setupListeners();
        // The presenter is created only after findViews because loadVerifyCode below needs
        // captchaImage to already be found.
        loginPresenter = new LoginPresenter(this, this);
        captchaImage.setOnClickListener(this);
        if (checkNetworkAvailable())
            loginPresenter.loadVerifyCode(captchaImage);
    }

    /**
     * Decides whether focusing a field should reset its error styling. It returns false only when
     * the field is flagged invalid and its text still equals the stored value. Example: account
     * "ab" failed validation, and the user refocuses without editing, so the result is false and
     * the red error stays. If the text is now "abcd", the result is true and the error is hidden.
     */
    private boolean needsRevalidation(boolean isInvalid, String storedValue, String currentValue) {
        return !isInvalid || storedValue == null || !storedValue.equals(currentValue);
    }

    private void findViews() {
        try {
            // Preferences may yield null here, and casting that to int throws
            // NullPointerException, which is caught and mapped to mode 0.
            loginFlowMode = (int) PrefsHelper.get(this, "LOGIN_SUCCESS_TO_BACK", 0);
        } catch (NullPointerException e) {
            loginFlowMode = 0;
        }
        lastLoggedInUserId = ShopApplication.loadUserInfor() != null ? ShopApplication.loadUserInfor().getiUserID() : 0;
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        gifImage = (GifImageView) findViewById(R.id.image_gif);
        rootLayout = (LinearLayout) findViewById(R.id.layout_root_content);
        backText = (TextView) findViewById(R.id.text_back);
        // Recurses through the whole content tree so that touching any non-text view hides the
        // keyboard and clears focus.
        setUpUI(rootLayout);
        accountLayout = (RelativeLayout) findViewById(R.id.layout_account);
        accountInput = (ClearEditText) findViewById(R.id.edittext_account);
        passwordLayout = (RelativeLayout) findViewById(R.id.layout_password);
        passwordInput = (ClearEditText) findViewById(R.id.edittext_password);
        showPasswordCheck = (CheckBox) findViewById(R.id.checkbox_display_password);
        showPasswordCheck.setVisibility(View.GONE);
        captchaLayout = (RelativeLayout) findViewById(R.id.layout_captcha);
        captchaInput = (ClearEditText) findViewById(R.id.edittext_captcha);
        accountError = (TextView) findViewById(R.id.error_account);
        accountError.setVisibility(View.GONE);
        passwordError = (TextView) findViewById(R.id.error_password);
        passwordError.setVisibility(View.GONE);
        captchaError = (TextView) findViewById(R.id.error_captcha);
        captchaError.setVisibility(View.GONE);
        accountInput.clearFocus();
        passwordInput.clearFocus();
        captchaInput.clearFocus();
        verifyGuideText = (TextView) findViewById(R.id.textView_captcha_guide);
        loginButton = (Button) findViewById(R.id.button_login);
        forgotText = (TextView) findViewById(R.id.text_forgot_account_password);
        forgotText.setVisibility(View.VISIBLE);
        facebookBindLayout = (LinearLayout) findViewById(R.id.layout_facebook_login);
        facebookBindLayout.setOnClickListener(this);
        registerText = (TextView) findViewById(R.id.text_register);
        captchaImage = (ImageView) findViewById(R.id.image_captcha);
        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgotText.setOnClickListener(this);
        // Prefills the account saved by the last successful login. The null check guards the cast
        // result so setText always gets a string, and setSelection puts the cursor at the end.
        if ((account = (String) PrefsHelper.get(this, "LAST_LOGIN_USER_ACCOUNT", ""))==null){
            account="";
        }
        accountInput.setText(account);
        accountInput.setSelection(accountInput.getText().length());
    }

    private void initFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();
        // The callback is registered with callbackManager, which only fires once onActivityResult
        // forwards non-999 results to it.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult result)
            {
                onFacebookLoginSuccess(result);
            }

            @Override
            public void onCancel()
            {
                facebookResult=null;
                showTimedDialog("已取消Facebook登入",3000,true);
            }

            @Override
            public void onError(FacebookException error)
            {
                facebookResult=null;
                showTimedDialog("Facebook登入失敗",3000,true);
            }
        });
    }

    /**
     * Checks only that the captcha has at least 4 characters, so "abc" fails and "abcd" passes. On
     * failure it sets captchaInvalid and shows the error text and background itself, so callers
     * just return. The noError argument is not read.
     */
    private boolean validateCaptcha(String value, boolean noError) {
        if (value == null || "".equals(value) || value == null || value.length() < 4) {
            captchaInvalid = true;
            captchaError.setText("驗證碼錯誤，請填寫身份證後四碼在圖中對應的字母，字母請直接輸入");
            captchaError.setTextColor(ContextCompat.getColor(this, R.color.text_red_color_1));
            captchaError.setVisibility(View.VISIBLE);
            captchaLayout.setBackgroundResource(R.drawable.rectangle_yellow_error);
            return false;
        }
        return true;
    }

    /**
     * Accepts account lengths from 4 to 16 inclusive: 3 characters fails and 16 passes. On failure
     * it flags the field and shows the error UI, and on success it changes no state, so the caller
     * clears the flag.
     */
    private boolean validateAccount(String value, boolean noError) {
        if (value == null || "".equals(value) || value == null || value.length() < 4 || value.length() > 16) {
            accountInvalid = true;
            accountError.setText("會員帳號輸入有誤，請重新輸入");
            accountError.setTextColor(ContextCompat.getColor(this, R.color.text_red_color_1));
            accountError.setVisibility(View.VISIBLE);
            accountLayout.setBackgroundResource(R.drawable.rectangle_yellow_error);
            return false;
        }
        return true;
    }

    /**
     * Accepts any password of 1 to 16 characters, so only an empty or over-long value fails.
     * Failure handling matches the other validators.
     */
    private boolean validatePassword(String value, boolean noError) {
        if (value == null || "".equals(value) || value == null || value.length() < 1 || value.length() > 16) {
            passwordInvalid = true;
            passwordError.setText("會員密碼輸入有誤，請重新輸入");
            passwordError.setTextColor(ContextCompat.getColor(this, R.color.text_red_color_1));
            passwordError.setVisibility(View.VISIBLE);
            passwordLayout.setBackgroundResource(R.drawable.rectangle_yellow_error);
            return false;
        }
        return true;
    }

    private void setupListeners() {
        inputLimiter = InputFilterHelper.getInstance();
        captchaInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The keyboard's Done key, or an action id of IME_NULL or the captcha view's id,
                // submits the form directly from the captcha field.
                if (id == R.id.edittext_captcha || id == EditorInfo.IME_NULL || id == EditorInfo.IME_ACTION_DONE) {
                    if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        attemptLogin();
                    }
                    return true;
                }
                return false;
            }
        });
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                // Reads the field's current focus rather than the isFocused argument. On gaining
                // focus it logs an analytics event and resets the styling unless the same invalid
                // text is still there.
                if (accountInput.hasFocus()) {
                    sendEvent("login","account","");
                    if (needsRevalidation(accountInvalid, account, accountInput.getText().toString())) {
                        accountLayout.setBackgroundResource(R.drawable.rectangle_yellow_focus);
                        accountError.setVisibility(View.GONE);
                    }
                } else {
                    // On losing focus the untrimmed text is stored and checked. A failure leaves
                    // the error UI set by validateAccount, and a pass clears the flag and restores
                    // the normal hint.
                    account = accountInput.getText().toString();
                    if (validateAccount(account, false)) {
                        accountInvalid = false;
                        accountLayout.setBackgroundResource(R.drawable.rectangle_blue_focus);
                        accountError.setText("請輸入會員帳號");
                        accountError.setTextColor(ContextCompat.getColor(LoginNewActivity.this, R.color.account_field_normal_text_color));
                        accountError.setVisibility(View.GONE);
                    }
                }
                // Setting this listener replaces any earlier one, so the event is also forwarded
                // to the field's own onFocusChange.
                accountInput.onFocusChange(view, isFocused);
            }
        });
        // 16 matches the upper length bound in validateAccount.
        inputLimiter.limitInput(accountInput, 16);
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (passwordInput.hasFocus()) {
                    sendEvent("login","password","");
                    if (needsRevalidation(passwordInvalid, password, passwordInput.getText().toString())) {
                        passwordError.setVisibility(View.GONE);
                        passwordLayout.setBackgroundResource(R.drawable.rectangle_yellow_focus);
                    }
                } else {
                    password = passwordInput.getText().toString();
                    if (validatePassword(password, false)) {
                        passwordInvalid = false;
                        passwordError.setVisibility(View.GONE);
                        passwordError.setText(getResources().getString(R.string.hint_password));
                        passwordError.setTextColor(ContextCompat.getColor(LoginNewActivity.this, R.color.account_field_normal_text_color));
                        passwordLayout.setBackgroundResource(R.drawable.rectangle_blue_focus);
                    }
                }
                passwordInput.onFocusChange(view, isFocused);
            }
        });
        captchaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (captchaInput.hasFocus()) {
                    // Unlike the other two fields, focusing the captcha makes its label visible
                    // and fills it with the colored hint instead of hiding it.
                    if (needsRevalidation(captchaInvalid, captcha, captchaInput.getText().toString())) {
                        captchaError.setVisibility(View.VISIBLE);
                        applyCaptchaHint(captchaError);
                        captchaLayout.setBackgroundResource(R.drawable.rectangle_yellow_focus);
                    }
                } else {
                    captcha = captchaInput.getText().toString();
                    // After a valid captcha the label is hidden but refilled with the hint, so it
                    // shows the right text next time it becomes visible.
                    if (validateCaptcha(captcha, false)) {
                        captchaInvalid = false;
                        captchaError.setVisibility(View.GONE);
                        applyCaptchaHint(captchaError);
                        captchaLayout.setBackgroundResource(R.drawable.rectangle_blue_focus);
                    }
                }
                captchaInput.onFocusChange(view, isFocused);
            }
        });
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The checkbox is hidden in findViews, so the password stays masked unless its
                // visibility changes elsewhere.
                if (showPasswordCheck.isChecked())
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                else
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
        inputLimiter.limitInput(accountInput, 16);
        inputLimiter.limitInput(passwordInput, 16);
        // Shift the content up while the keyboard is shown and one of the inputs has focus
        accountInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = r.bottom;
                // heightDiff is the decor view height minus the visible frame bottom, so it is
                // non-zero while the soft keyboard covers part of the window.
                int heightDiff = getWindow().getDecorView().getHeight() - screenHeight;
                if (heightDiff == 0)
                    rootLayout.setPadding(0, 0, 0, 0);
                else if (accountInput.isFocused() || passwordInput.isFocused() || captchaInput.isFocused())
                    rootLayout.setPadding(0, -((heightDiff * 2) / 5), 0, 0);
                else
                    rootLayout.setPadding(0, 0, 0, 0);
            }
        });
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Raising the sliding drawer above its siblings and relaying it out keeps the
                // guide image drawn on top while it moves.
                drawerLayout.bringChildToFront(drawerView);
                drawerLayout.requestLayout();
                drawerLayout.updateViewLayout(drawerView, drawerView.getLayoutParams());
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Locking the drawer when closed means it can only be opened from code (the
                // captcha guide click), not by swiping.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        backText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        verifyGuideText.setOnClickListener(this);
    }


    /**
     * Any presenter API failure is reported with the same generic failure dialog, whatever error
     * details are passed.
     */
    @Override
    public void onApiResult(String message, int code, Object tag) {
        sendEvent("login","fail","");
        showTimedDialog(getResources().getString(R.string.login_failed), 3000, false);
    }

    @Override
    public void onFacebookBindCheck(FacebookIsBindModel model) {
        // On success the check string carries a full login response and is parsed like a normal
        // login. Otherwise the string itself is shown as the message.
        if (model.isSuccess()) {
            handleLoginResponse(model.getCheckStr());
        } else {
            showTimedDialog(model.getCheckStr(), 3000, false);
        }
    }

    @Override
    public void onLoginSuccess(String responseStr) {
        handleLoginResponse(responseStr);
    }

    /**
     * Parses the login reply. When "status" is true, it stores the token, uid, usertype and
     * account and then leaves the screen. When it is false, it maps errCode to a field error or a
     * follow-up screen. Any missing required key (status, data, access_token, info) throws
     * JSONException and ends in the generic failure dialog.
     */
    private void handleLoginResponse(String responseStr) {
        try {
            JSONObject jsonResponse = new JSONObject(responseStr);
            if (jsonResponse.getBoolean("status")) {
                sendEvent("login","success","");
                // "data" is read as a string and parsed a second time, so the server must send it
                // as a JSON object or JSON text.
                JSONObject dataJson = new JSONObject(jsonResponse.getString("data"));
                // This local shadows the Facebook accessToken field only inside this block. The
                // Facebook error branch below still reads the field.
                String accessToken = dataJson.getString("access_token");
                loggedInUid = dataJson.optInt("uid");
                int currencyType = dataJson.optInt("usertype");
                ShopApplication.setAccessToken(accessToken);
                PrefsHelper.put(LoginNewActivity.this, "ACCESS_UID", loggedInUid);
                PrefsHelper.put(LoginNewActivity.this, "CURRENCY_TYPE", currencyType);
                // Saving the account here is what findViews reads back to prefill the next visit.
                PrefsHelper.put(LoginNewActivity.this, "LAST_LOGIN_USER_ACCOUNT", account);
                String infoStr = jsonResponse.getString("info");
                // A non-empty info message waits for the user to confirm before leaving the
                // screen. An empty one shows a 1000 ms success dialog, then navigates.
                if (infoStr != null && !"".equals(infoStr)) {
                    showConfirmDialog(infoStr, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppUtils.isFastClick())
                                return;
                            if (loginFlowMode == 1) {
                                // With mode 1, the screen simply finishes when there was no
                                // earlier user or the same user signed in again. A different user
                                // is sent to gotoMain(4).
                                int currentUserId = ShopApplication.loadUserInfor() == null ? 0 : ShopApplication.loadUserInfor().getiUserID();
                                if (lastLoggedInUserId == 0 || lastLoggedInUserId == currentUserId) {
                                    finish();
                                } else {
                                    gotoMain(4);
                                }
                            } else {
                                gotoMain(4);
                            }
                        }
                    });
                } else {
                    showTimedDialog(getResources().getString(R.string.login_success), 1000, true);
                    // The 1100 ms delay starts navigation just after the 1000 ms success dialog
                    // has run its course.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (loginFlowMode == 1) {
                                int currentUserId = ShopApplication.loadUserInfor() == null ? 0 : ShopApplication.loadUserInfor().getiUserID();
                                if (lastLoggedInUserId == 0 || lastLoggedInUserId == currentUserId) {
                                    finish();
                                } else {
                                    gotoMain(4);
                                }
                            } else {
                                gotoMain(4);
                            }
                        }
                    }, 1100);
                }
            } else {
                // optInt returns 0 when errCode is missing, which falls to the default branch and
                // shows info.
                int errCode = jsonResponse.optInt("errCode");
                sendEvent("login","fail",errCode+"_"+jsonResponse.getString("info"));
                switch (errCode) {
                    // Like the next two cases, this marks the account field invalid, so refocusing
                    // it unchanged keeps the error, and shows the same text in the label and a
                    // dialog.
                    case -210200401:
                        accountInvalid = true;
                        accountError.setText("用戶不存在");
                        accountError.setTextColor(ContextCompat.getColor(LoginNewActivity.this, R.color.text_red_color_1));
                        accountError.setVisibility(View.VISIBLE);
                        accountLayout.setBackgroundResource(R.drawable.rectangle_yellow_error);
                        showTimedDialog("用戶不存在", 3000, false);
                        break;
                    case -210200402:
                        accountInvalid = true;
                        accountError.setText("帳號封停狀態，無法登入");
                        accountError.setTextColor(ContextCompat.getColor(LoginNewActivity.this, R.color.text_red_color_1));
                        accountError.setVisibility(View.VISIBLE);
                        accountLayout.setBackgroundResource(R.drawable.rectangle_yellow_error);
                        showTimedDialog("帳號封停狀態，無法登入", 3000, false);
                        break;
                    case -210200403:
                        accountInvalid = true;
                        accountError.setText("帳號臨時封停狀態，無法登入");
                        accountError.setTextColor(ContextCompat.getColor(LoginNewActivity.this, R.color.text_red_color_1));
                        accountError.setVisibility(View.VISIBLE);
                        accountLayout.setBackgroundResource(R.drawable.rectangle_yellow_error);
                        showTimedDialog("帳號臨時封停狀態，無法登入", 3000, false);
                        break;
                    // The only code that puts the error on the password field.
                    case -210200404:
                        passwordInvalid = true;
                        passwordError.setText("密碼錯誤");
                        passwordError.setTextColor(ContextCompat.getColor(LoginNewActivity.this, R.color.text_red_color_1));
                        passwordError.setVisibility(View.VISIBLE);
                        passwordLayout.setBackgroundResource(R.drawable.rectangle_yellow_error);
                        showTimedDialog("密碼錯誤", 3000, false);
                        break;
                    case -210200405:
                        showTimedDialog(getResources().getString(R.string.login_failed), 3000, false);
                        break;
                    // Puts the error on the captcha field. It does not request a new captcha
                    // image.
                    case -210200406:
                        captchaInvalid = true;
                        captchaError.setText("驗證碼錯誤");
                        captchaError.setTextColor(ContextCompat.getColor(LoginNewActivity.this, R.color.text_red_color_1));
                        captchaError.setVisibility(View.VISIBLE);
                        captchaLayout.setBackgroundResource(R.drawable.rectangle_yellow_error);
                        showTimedDialog("驗證碼錯誤", 3000, false);
                        break;
                    // Opens the device rebinding screen (request 999) when a mobile number is
                    // given and either a nation code is present, or it is empty and tiUserType is
                    // 1 to 4. Example: vcMobile non-empty, vcNationCode "", tiUserType 5 shows
                    // info instead. With no mobile, info is always shown.
                    case -210200409:
                        JSONObject jsonObject = jsonResponse.getJSONObject("data");
                        if (jsonObject == null) {
                            showTimedDialog(jsonResponse.getString("info"), 3000, false);
                        } else {
                            // Missing keys fall back to 0 or an empty string, which route to the
                            // info dialog above.
                            int tiUserType = jsonObject.has("tiUserType") ? jsonObject.optInt("tiUserType") : 0;
                            String vcNationCode = jsonObject.has("vcNationCode") ? jsonObject.getString("vcNationCode") : "";
                            String vcMobile = jsonObject.has("vcMobile") ? jsonObject.getString("vcMobile") : "";
                            if (vcMobile == null || "".equals(vcMobile)) {
                                showTimedDialog(jsonResponse.getString("info"), 3000, false);
                            } else if (vcNationCode == null || "".equals(vcNationCode)) {
                                if (tiUserType > 0 && tiUserType <= 4) {

                                    Intent intent = new Intent(this, LoginRebindingEquipmentActivity.class);
                                    intent.putExtra("KEY_tiUserType", tiUserType);
                                    intent.putExtra("KEY_machinecode", "" + ShopApplication.getOpenUdid());
                                    intent.putExtra("KEY_Mobile", vcMobile);
                                    intent.putExtra("KEY_Account", account);
                                    intent.putExtra("KEY_Password", password);
                                    intent.putExtra("KEY_vcNationCode", vcNationCode);
                                    // Request code 999 is what onActivityResult matches to handle
                                    // the rebinding result separately from Facebook results.
                                    startActivityForResult(intent,999);
                                } else {
                                    showTimedDialog(jsonResponse.getString("info"), 3000, false);
                                }
                            } else {

                                Intent intent = new Intent(this, LoginRebindingEquipmentActivity.class);
                                intent.putExtra("KEY_tiUserType", tiUserType);
                                intent.putExtra("KEY_machinecode", "" + ShopApplication.getOpenUdid());
                                intent.putExtra("KEY_Mobile", vcMobile);
                                intent.putExtra("KEY_Account", account);
                                intent.putExtra("KEY_Password", password);
                                intent.putExtra("KEY_vcNationCode", vcNationCode);
                                startActivityForResult(intent,999);
                            }
                        }
                        break;
                    // Starts Facebook binding using the id and token from the accessToken field,
                    // which only onFacebookLoginSuccess sets.
                    case -210201801:
                        Intent newintent = new Intent(this, FacebookBindingActivity1.class);
                        newintent.putExtra("KEY_FACEBOOK_OPEN_ID", accessToken.getUserId());
                        newintent.putExtra("KEY_FACEBOOK_TOKEN", accessToken.getToken());
                        startActivity(newintent);
                        break;
                    default:
                        showTimedDialog(jsonResponse.getString("info"), 3000, false);
                        break;
                }
            }
        } catch (JSONException e) {
            sendEvent("login","fail","");
            showTimedDialog(getResources().getString(R.string.login_failed), 3000, false);
            e.printStackTrace();
        }

    }

    /**
     * Submits the form. Clearing focus first runs each field's blur validation. All invalid flags
     * are then reset, and the trimmed values are checked in the order account, password, captcha,
     * stopping at the first failure so only one new error is raised per attempt.
     */
    private void attemptLogin() {
        sendEvent("login","enter","");
        accountInput.clearFocus();
        captchaInput.clearFocus();
        passwordInput.clearFocus();
        accountInvalid = false;
        passwordInvalid = false;
        captchaInvalid = false;
        AppUtils.hideSoftInputForView(this, rootLayout);
        // Without a network nothing is read or sent, and the cached values keep their blur-time
        // contents.
        if (!checkNetworkAvailable())
            return;
        account = accountInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        captcha = captchaInput.getText().toString().trim();
        if (!validateAccount(account, false)) {
            return;
        }
        if (!validatePassword(password, false)) {
            return;
        }
        if (!validateCaptcha(captcha, false)) {
            return;
        }

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("i7391App Model:" + DeviceInfo.getModel() + " Version:" + AppUtils.getAppVersionName(this));
        // When an open UDID is available, the extended login call is used with that id, the app
        // version and the fixed value "2". Otherwise the basic login with device model, OS and
        // device id is used.
        if (ShopApplication.getOpenUdid() != null && !"".equals(ShopApplication.getOpenUdid())) {
            String code = AppUtils.getAppVersionName(this);
            loginPresenter.loginWithDeviceInfo(account, password, captcha, "Android " + AppUtils.getSystemVersion(), stringBuffer.toString(), DeviceInfo.getDeviceId(this), ShopApplication.getOpenUdid(), code, "2");
        } else {
            loginPresenter.login(account, password, captcha, "Android " + AppUtils.getSystemVersion(), stringBuffer.toString(), DeviceInfo.getDeviceId(this));
        }
    }

    /**
     * Skipped once the activity is finishing. The blue span covers characters 8 to 11 of the hint,
     * four characters, since the end index 12 is exclusive.
     */
    private void applyCaptchaHint(TextView errorTextView) {
        if (isFinishing())
            return;
        SpannableStringBuilder builder = new SpannableStringBuilder("輸入身份證後四碼對應字母，字母請直接輸入");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_blue_color));
        builder.setSpan(colorSpan, 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        errorTextView.setText(builder);
    }

    @Override
    public void onVerifyResult(String captchaResult, boolean isVoiceCaptcha) {
    }

    /**
     * Stores the result and its token for reuse by the Facebook click branch and the binding error
     * case, then asks the server to log in with the Facebook user id and token. The profile name
     * is only logged.
     */
    public void onFacebookLoginSuccess(LoginResult loginResult)
    {
        facebookResult = loginResult;
        this.accessToken = loginResult.getAccessToken();
        Profile profile = Profile.getCurrentProfile();
        if (profile != null)
            AppLog.logError(profile.getName());
        if (!checkNetworkAvailable())
            return;
        loginPresenter.facebookLogin(accessToken.getUserId(), accessToken.getToken());
    }


    // Computes the SHA hash of each signing certificate; the result is not used
    public void logKeyHash() {
        // Both lookup failures are ignored, so onCreate always continues.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());

                Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code other than 999 is handed to the Facebook CallbackManager. For 999,
        // only RESULT_OK is acted on, and the user id returned by the rebinding screen drives the
        // same finish-or-main routing as a normal login.
        if (requestCode != 999) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            if (resultCode == RESULT_OK) {
                if (loginFlowMode == 1) {
                    // A missing KEY_Userid gives 0, which still finishes the screen when no
                    // earlier user was recorded.
                    int userId = data.getIntExtra("KEY_Userid", 0);
                    if (lastLoggedInUserId == 0 || lastLoggedInUserId == userId) {
                        finish();
                    } else {
                        gotoMain(4);
                    }
                } else {
                    gotoMain(4);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back press follows the same rule as the back text: mode 1 hides the keyboard and closes,
        // and any other mode goes to gotoMain(4).
        if (loginFlowMode == 1) {
            AppUtils.hideSoftInput(this);
            finish();
        } else {
            gotoMain(4);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textView_captcha_guide:
                // Each branch returns early on a fast repeated click, so a double tap cannot, for
                // example, submit the login twice.
                if (AppUtils.isFastClick())
                    return;
                sendEvent("login","verification code guide button","");
                // Opens the drawer that holds the captcha guide animation, which is otherwise
                // locked closed.
                drawerLayout.openDrawer(gifImage);
                break;
            case R.id.button_login:
                if (AppUtils.isFastClick())
                    return;
                attemptLogin();
                break;
            case R.id.layout_facebook_login:
                if (AppUtils.isFastClick())
                    return;
                sendEvent("login","fb bind","");
                // Starts a Facebook login asking for public_profile when none has succeeded yet.
                // Otherwise it reuses the cached token without asking Facebook again.
                if (facebookResult==null)
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
                else {
                    if (checkNetworkAvailable())
                        loginPresenter.facebookLogin(accessToken.getUserId(), accessToken.getToken());
                }
                break;
            case R.id.text_forgot_account_password:
                if (AppUtils.isFastClick())
                    return;
                sendEvent("login","forgot account and password","");
                startActivity(new Intent(this, RetrieveAccountSecretActivity1.class));
                break;
            case R.id.text_register:
                if (AppUtils.isFastClick())
                    return;
                sendEvent("login","register","");
                loginPresenter.setLoading(false);
                break;
            case R.id.text_back:
                if (AppUtils.isFastClick())
                    return;
                if (loginFlowMode == 1) {
                    AppUtils.hideSoftInput(this);
                    finish();
                } else {
                    gotoMain(4);
                }
                break;
            case R.id.image_captcha:
                if (AppUtils.isFastClick())
                    return;
                // Tapping the captcha image loads a new one through the presenter.
                if (loginPresenter != null && checkNetworkAvailable())
                    loginPresenter.loadVerifyCode(captchaImage);
                break;
        }
    }

    @Override
    public void openRegister(boolean isFacebookRegister) {

        Intent intent = new Intent(this, RegisterActivity.class);
        // The boolean is sent as an int extra: 1 for a Facebook registration, 0 otherwise.
        intent.putExtra("KEY_IS_FACEBOOK", isFacebookRegister?1:0);
        startActivity(intent);
    }

    @Override
    public void onNoticeShown(String s, boolean b) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with activateApp in onResume so Facebook app events count time only while this
        // screen is visible.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen-view event is sent on every resume, not only on first creation.
        sendScreenView("login","","");
        AppEventsLogger.activateApp(this);
    }

    public void setUpUI(View view) {
        // EditText views are skipped so tapping an input does not immediately drop its own focus.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInput(LoginNewActivity.this);
                    AppUtils.hideSoftInputForView(LoginNewActivity.this, rootLayout);
                    accountInput.clearFocus();
                    passwordInput.clearFocus();
                    captchaInput.clearFocus();
                    // Returning false leaves the touch to be handled normally. Clearing focus here
                    // also fires each field's blur validation.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first, so views at every nesting level get the listener.
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                View childView = ((ViewGroup) view).getChildAt(index);
                setUpUI(childView);
            }
        }
    }
}
