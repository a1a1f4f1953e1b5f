/*
 * Runs the SMS-code step that binds the account in facebookOpenId and facebookToken to the
 * signed-in user. onResume asks bindPresenter for the user profile. showResult checks that profile
 * against the stored ACCESS_UID and works out areaCode from the nation code or the user type. The
 * resend button then asks for an SMS to that area, and a successful send starts a 180-second
 * countdown on countdownHandler that keeps resend disabled. A typed code of at least 4 characters
 * is sent with bindFacebookUser using bindType "2", and a successful bind opens
 * FacebookBindingActivity6. areaCode, inputCode and hasError are shared between the listeners,
 * validateCode and the server callbacks.
 */
package com.i7391.i7391App.activity.register;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.FacebookBindView;
import com.i7391.i7391App.model.FacebookCodeOutTimeCheckModel;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.facebook.FacebookBindCodeSMSModel;
import com.i7391.i7391App.model.facebook.FacebookBindModel;
import com.i7391.i7391App.presenter.FacebookBindApi;
import com.i7391.i7391App.uilibrary.ClearEditText;
import com.i7391.i7391App.uilibrary.util.SessionManager;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookBindingActivity3_1 extends BaseActivity
        implements View.OnClickListener, FacebookBindView {

    private TextView mobileText;
    private TextView noSmsButton;
    private ClearEditText codeInput;
    private TextView resendButton;
    private TextView hintText;
    private Button submitButton;
    private LinearLayout rootLayout;
    private RelativeLayout inputContainer;
    private LinearLayout areaLayout;
    private RadioGroup areaGroup;
    private RadioButton hkRadio;
    private RadioButton macauRadio;

    private FacebookBindApi bindPresenter;
    private Handler countdownHandler;
    private String facebookOpenId;
    private String facebookToken;
    private String inputCode;
    private String areaCode;
    /**
     * Passed to bindFacebookUser; FacebookBindingActivity3_2 sends "1" instead.
     */
    private String bindType = "2";
    private boolean isHongKong;
    /**
     * Set by validateCode when a code is rejected and cleared when focus leaves with a valid code.
     * The focus listener reads it to decide whether the error hint may be replaced.
     */
    private boolean hasError;
    /**
     * Seconds left before resend is allowed again. Each handler tick lowers it by one, and it is
     * reset to 180 once it reaches zero.
     */
    private int countdownSeconds = 180;

    /**
     * Returns false only when an error is showing and the text has not changed since it was last
     * read, so an unedited rejected code keeps its error hint. Example: error true with "12" and
     * "12" gives false; "12" and "123" gives true.
     */
    private boolean needsCodeHint(boolean error, String previousInput, String currentInput) {
        return !error || previousInput == null || !previousInput.equals(currentInput);
    }

    /**
     * Called both by the submit button and by the keyboard action. Before reading the text it
     * hides the keyboard and clears focus.
     */
    private void submitCode() {
        codeInput.clearFocus();
        AppUtils.hideSoftInputForView(this, rootLayout);
        inputCode = codeInput.getText().toString().trim();

        // areaCode is null until showResult runs. It is empty for type 2 users who have not picked
        // a region and for type 4 users, so the bind is refused with a prompt.
        if (areaCode == null || "".equals(areaCode)) {
            showTimedDialog(getResources().getString(R.string.switch_country_first), 2000, false);
            return;
        }

        // validateCode shows its own error hint. The network check and the request only happen
        // when the code passes, so a short code never reaches the server.
        if (validateCode(inputCode, false) && checkNetworkAvailable()) {
            bindPresenter.bindFacebookUser(facebookOpenId, facebookToken, inputCode, bindType);
        }
    }

    private void findViews() {
        rootLayout = findViewById(R.id.layout_facebook_binding_3_1);
        // setUpUI puts touch listeners on the whole tree under rootLayout, so tapping outside the
        // input hides the keyboard and clears focus.
        setUpUI(rootLayout);
        mobileText = findViewById(R.id.tv_facebook_bind_userinfo);
        noSmsButton = findViewById(R.id.tv_facebook_no_sms);

        areaLayout = findViewById(R.id.layout_area);
        areaGroup = findViewById(R.id.rg_area);
        hkRadio = findViewById(R.id.rb_hk);
        macauRadio = findViewById(R.id.rb_macau);
        // The region picker stays hidden until showResult finds a type 2 user with no nation code.
        areaLayout.setVisibility(View.GONE);

        inputContainer = findViewById(R.id.layout_input_container);
        codeInput = findViewById(R.id.et_facebook_code);
        resendButton = findViewById(R.id.tv_facebook_resend_code);
        hintText = findViewById(R.id.tv_facebook_input_hint);
        submitButton = findViewById(R.id.bnt_facebook_code_input);
    }

    private void bindListeners() {
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Any of these actions submits the code as if the button were pressed, including
                // IME_NULL, which a hardware Enter key sends.
                if (actionId == R.id.et_facebook_code
                        || actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        submitCode();
                    }
                    return true;
                }
                return false;
            }
        });
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On gaining focus, the neutral red prompt and selected border are shown, unless
                // needsCodeHint says an unedited error should stay visible.
                if (b) {
                    if (needsCodeHint(hasError, inputCode, codeInput.getText().toString())) {
                        hintText.setText("請輸入手機簡訊中的驗證碼");
                        hintText.setTextColor(ContextCompat.getColor(FacebookBindingActivity3_1.this, R.color.hikerred));
                        hintText.setVisibility(View.VISIBLE);
                        inputContainer.setBackgroundResource(R.drawable.background_edittext_white_selected);
                    }
                } else {
                    // On losing focus, the untrimmed text is stored in inputCode. A short code
                    // makes validateCode show the error; a valid one removes it and restores the
                    // plain border.
                    inputCode = codeInput.getText().toString();
                    if (validateCode(inputCode, false)) {
                        hasError = false;
                        hintText.setVisibility(View.GONE);
                        hintText.setTextColor(ContextCompat.getColor(FacebookBindingActivity3_1.this, R.color.hikerred));
                        inputContainer.setBackgroundResource(R.drawable.background_edittext_white);
                    }
                }
                // Passes the focus change on to codeInput's own onFocusChange, so its behaviour
                // still runs next to this listener.
                codeInput.onFocusChange(view, b);
            }
        });
        resendButton.setOnClickListener(this);
        noSmsButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void initCountdown() {
        // Message 0 drives the countdown. Each tick shows the remaining seconds, lowers the
        // counter and posts itself again after 1000 ms; showFacebookBindSms starts it. Example:
        // starting at 180 the button reads 重新發送(180), then 179, down to 1. The next tick
        // re-enables the button and resets the counter to 180, about 181 seconds after the first
        // message.
        countdownHandler = new Handler() {
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    if (countdownSeconds > 0) {
                        resendButton.setText("重新發送(" + countdownSeconds + ")");
                        resendButton.setBackgroundResource(R.drawable.background_button_hint);
                        countdownSeconds--;
                        resendButton.setEnabled(false);
                        countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        countdownSeconds = 180;
                        resendButton.setText(getString(R.string.str_register_resend_code));
                        resendButton.setBackgroundResource(R.drawable.background_button_resend);
                        resendButton.setEnabled(true);
                        // Removing message 0 ends the chain even if a second start message was
                        // queued.
                        countdownHandler.removeMessages(0);
                    }
                }
            }
        };
    }

    /**
     * Only checks that the code is there and is at least 4 characters long; the second argument is
     * not read. On failure it sets hasError and switches the hint and border to the error style.
     * Example: "1234" passes and "123" fails.
     */
    private boolean validateCode(String code, boolean hasResent) {

        if (code == null || "".equals(code) || code == null || code.length() < 4) {
            hasError = true;
            hintText.setText("驗證碼輸入錯誤，請查看簡訊再次輸入");
            hintText.setTextColor(ContextCompat.getColor(this, R.color.black));
            hintText.setVisibility(View.VISIBLE);
            inputContainer.setBackgroundResource(R.drawable.background_edittext_white_error);
            return false;
        }

        return true;
    }

    private void showAreaOptions() {
        areaLayout.setVisibility(View.VISIBLE);
        // The checked radio id sets areaCode to 852 or 853. Until one is checked, areaCode stays
        // empty, and both resend and submit are refused.
        areaGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_hk:
                        areaCode = "852";
                        isHongKong = true;
                        break;

                    case R.id.rb_macau:
                        areaCode = "853";
                        isHongKong = false;
                        break;
                }
            }
        });
    }

    @Override
    public void onApiResult(String errMsg, int errCode, Object reqData) {
        // Presenter errors only lead to the login-expired dialog when the base class treats the
        // message or code as a session problem; other errors are not shown here.
        if (handleSessionMessage(errMsg) || handleLoginCode(errCode)) {
            showLoginExpiredDialog(false);
        }
    }

    /**
     * Left empty because this screen never makes the check request; only
     * FacebookBindingActivity3_2 does.
     */
    @Override
    public void showFacebookCodeCheck(FacebookCodeOutTimeCheckModel resultModel) {

    }

    @Override
    public void showFacebookBind(FacebookBindModel resultModel) {
        // The data is JSON with status, data and info. The bind counts as done only when status is
        // true and data is "success"; otherwise the server's info text is shown for 3 seconds.
        if (resultModel.isSuccess()) {
            try {
                JSONObject resultJson = new JSONObject(resultModel.getData());

                if (resultJson.getBoolean("status")) {
                    if ("success".equals(resultJson.getString("data"))) {
                        if (checkNetworkAvailable()) {
                            showTimedDialog("綁定成功!", 1000, false);
                            // Waits 1100 ms so the 1000 ms success dialog can be seen before
                            // FacebookBindingActivity6 opens and this screen finishes.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    // 綁定臉書成功
                                    Intent bindedIntent = new Intent(FacebookBindingActivity3_1.this, FacebookBindingActivity6.class);
                                    bindedIntent.putExtra("KEY_is_bind", true);
                                    startActivity(bindedIntent);
                                    finish();
                                }
                            }, 1100);
                        }
                    } else {
                        showTimedDialog(resultJson.getString("info"), 3000, true);
                    }
                } else {
                    showTimedDialog(resultJson.getString("info"), 3000, true);
                }

            } catch (JSONException e) {
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, true);
                e.printStackTrace();
            }
        } else {
            showTimedDialog(resultModel.getData(), 3000, true);
        }
    }

    @Override
    public void showFacebookBindSms(FacebookBindCodeSMSModel resultModel) {
        // Handles the reply to the resend request. On success it shows the server's info and
        // starts the countdown. Every outcome is reported through sendEvent, with the error code
        // and info on failure.
        if (resultModel.isSuccess()) {
            try {
                JSONObject resultJson = new JSONObject(resultModel.getResultStr());

                if (resultJson.getBoolean("status")) {
                    if ("success".equals(resultJson.getString("data"))) {
                        sendEvent("fb login account bind2", "confirm success button", "");
                        showTimedDialog(resultJson.getString("info"), 1000, false);
                        // Starts the tick chain set up in initCountdown.
                        countdownHandler.sendEmptyMessage(0);
                    } else {
                        sendEvent("fb login account bind2", "confirm fail button", getErrCode(resultJson) + "_" + resultJson.getString("info"));
                        showTimedDialog(resultJson.getString("info"), 3000, true);
                    }
                } else {
                    sendEvent("fb login account bind2", "confirm fail button", getErrCode(resultJson) + "_" + resultJson.getString("info"));
                    showTimedDialog(resultJson.getString("info"), 3000, true);
                }

            } catch (JSONException e) {
                sendEvent("fb login account bind2", "confirm fail button", "json解析异常");
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, true);
                e.printStackTrace();
            }
        } else {
            sendEvent("fb login account bind2", "confirm fail button", "json解析异常");
            showTimedDialog(resultModel.getResultStr(), 3000, true);
        }
    }

    @Override
    public void showResult(String resultStr, int errCode, boolean success) {
        if (!success) {
            return;
        }

        // Stays 0 when no uid is stored, and 0 is then treated as a mismatch.
        int iUserId = 0;

        try {
            try {
                iUserId = (Integer) PrefsHelper.get(this, "ACCESS_UID", 0);
            } catch (NullPointerException e) {
                // no stored user id, keep 0
            }
            UserInfor infor = new UserInfor(resultStr);
            // The loaded profile must belong to the stored uid. Otherwise, or when the JSON cannot
            // be parsed, the token and session are cleared and this screen closes.
            if (iUserId == 0 || infor.getiUserID() != iUserId) {
                mobileText.setText("");
                ShopApplication.setAccessToken("");
                SessionManager.clear();
                finish();
            } else {
                ShopApplication.setUserInfor(infor);
                mobileText.setText(infor.getVcMobile());
                // Only type 2 users are offered the no-SMS route to FacebookBindingActivity3_2.
                if (infor.getTiUserType() == 2) {
                    noSmsButton.setVisibility(View.VISIBLE);
                } else {
                    noSmsButton.setVisibility(View.GONE);
                }
                // With no nation code on the profile, the area code comes from the user type. Type
                // 1 gives 886, type 3 gives 86, type 2 waits for the region picker, and type 4
                // stays empty so every send is refused.
                if ("".equals(infor.getVcNationcode())) {
                    switch (infor.getTiUserType()) {
                        case 1:
                            areaCode = "886";
                            break;
                        case 2:
                            areaCode = hkRadio.isChecked() ? "852" : (macauRadio.isChecked() ? "853" : "");
                            showAreaOptions();
                            break;
                        case 3:
                            areaCode = "86";
                            break;
                        case 4:
                            areaCode = "";
                            break;
                        default:
                            break;
                    }
                } else {
                    if (infor.getTiUserType() == 2 && !"".equals(infor.getVcNationcode())) {
                        areaCode = infor.getVcNationcode();
                    } else {
                        areaCode = infor.getVcNationcode();
                    }
                }
            }
        } catch (JSONException e) {
            mobileText.setText("");
            ShopApplication.setAccessToken("");
            SessionManager.clear();
            finish();
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();

                break;

            case R.id.bnt_facebook_code_input:
                if (AppUtils.isFastClick()) {
                    return;
                }
                submitCode();

                break;

            case R.id.tv_facebook_resend_code:
                if (AppUtils.isFastClick()) {
                    return;
                }

                // Uses the same area-code guard as submitCode. The SMS goes to the area code set
                // in showResult or picked in the region options.
                if (areaCode == null || "".equals(areaCode)) {
                    showTimedDialog(getResources().getString(R.string.switch_country_first), 2000, false);
                    return;
                }
                sendEvent("fb login account bind2", "send SMS confirm button", "");

                if (checkNetworkAvailable()) {
                    bindPresenter.sendFacebookBindCode(facebookOpenId, facebookToken, areaCode);
                }
                break;

            case R.id.tv_facebook_no_sms:
                if (AppUtils.isFastClick()) {
                    return;
                }
                sendEvent("fb login account bind2", "no SMS received button", "");

                if (checkNetworkAvailable()) {
                    // Passes on the openId and token, which FacebookBindingActivity3_2 reads from
                    // these same extras.
                    Intent intent = new Intent(this, FacebookBindingActivity3_2.class);
                    intent.putExtra("KEY_FACEBOOK_OPEN_ID", facebookOpenId);
                    intent.putExtra("KEY_FACEBOOK_TOKEN", facebookToken);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the base class redirects, the rest of onCreate is skipped and no views are set up.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater.from(this).inflate(R.layout.activity_facebook_binding_3_1, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.title_bind_user));
        showNoticeImage(R.drawable.service_link);
        noticeFrame.setOnClickListener(this);
        // The presenter reports back through the FacebookBindView callbacks this class implements.
        bindPresenter = new FacebookBindApi(this, this);
        facebookOpenId = getIntent().getStringExtra("KEY_FACEBOOK_OPEN_ID");
        facebookToken = getIntent().getStringExtra("KEY_FACEBOOK_TOKEN");

        hasError = false;

        findViews();
        bindListeners();
        // Views must be looked up before listeners are bound. The countdown handler is created
        // before any SMS reply can start it.
        initCountdown();
    }

    @Override
    public void onDestroy() {
        // Removes pending ticks so no countdown message touches views after the activity is gone.
        if (countdownHandler != null) {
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
        // 登录页面埋点
        sendScreenView("fb login account bind1 ", "", "");

        // Runs on every resume, but only when a non-empty access token exists; showResult then
        // refreshes the phone number and area code.
        if (checkNetworkAvailable() && ShopApplication.getAccessToken() != null && !"".equals(ShopApplication.getAccessToken())) {
            bindPresenter.loadUserInfo();
        }
    }

    /**
     * Walks the view tree recursively and gives every non-EditText view a touch listener. The
     * listener hides the keyboard and clears codeInput focus, which runs the validation in the
     * focus listener. Returning false leaves the touch to the view's normal handling.
     */
    public void setUpUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(FacebookBindingActivity3_1.this, rootLayout);
                    codeInput.clearFocus();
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
