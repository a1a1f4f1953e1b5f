/*
 * Runs one sign-up step: the user enters a phone number for the chosen area and a verification
 * code, and the server checks the pair. onCreate reads the area index from the intent and sets the
 * calling code. It then builds the views, wires the listeners and creates the resend countdown.
 * The get-code button calls presenter.requestRegCode, and the reply arrives in onSendCodeResult,
 * which starts the countdown. Submitting calls presenter.checkRegCode with msgtype "1"; the no-SMS
 * path sends msgtype "2" with the locally generated defaultCode. The reply arrives in
 * onVerifyResult, which moves on to the next activity either directly or through a dialog.
 */
package com.i7391.i7391App.activity.register;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.RegisterPresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.VerifyCodeGenerator;
import com.i7391.i7391App.util.RegexValidator;
import com.i7391.i7391App.util.AgreementSpan;
import com.i7391.i7391App.callback.RegisterView;
import com.i7391.i7391App.model.register.RegisterModel1;
import com.i7391.i7391App.model.register.RegisterModel2;
import com.i7391.i7391App.model.register.RegisterResultModel;
import com.i7391.i7391App.uilibrary.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title: 验证手机</p>
 * <p>Description: 验证手机</p>
 */
public class RegisterActivity1 extends BaseActivity implements RegisterView, View.OnClickListener {

    /**
     * Area index read from the "KEY_AREA_CHOOSE" extra; values 1 to 5 pick the length filter, tip
     * text, validation rule, flag and country code. A missing extra gives 0, which matches no case
     * anywhere, so countryCode stays null and no length filter is set.
     */
    private int areaChoice;

    private LinearLayout areaHiddenLayout;
    private TextView areaFlagView;
    private TextView areaNameText;
    //是否为台湾地区,默认否
    private boolean isTaiwanArea;
    /**
     * Lets the user choose between a new and an old number; it is shown only for area 1, and its
     * choice only matters there.
     */
    private RadioGroup countryRadioGroup;
    //是否为新号码,默认是
    private boolean isNewNumberType;

    private RelativeLayout phoneContainer;
    private TextView phoneErrorText;
    private ClearEditText phoneInput;
    /**
     * Set only in onCreate and sent with every presenter call and forwarded to the next step.
     */
    private String countryCode;
    /**
     * Last phone text read from the field; it is refreshed on blur, on submit and on each button
     * click, and isInputChanged compares against it to decide whether an error may be cleared.
     */
    private String phoneNumber;
    private RegisterPresenter presenter;

    private RelativeLayout codeContainer;
    private TextView resendButton;
    private TextView codeErrorText;
    private ClearEditText codeInput;
    /**
     * Either the code typed by the user or defaultCode on the no-SMS path; openNextStep forwards
     * whichever was assigned last.
     */
    private String verifyCode;
    /**
     * Generated once in findViews, shown to the user inside the tip text, and sent as the code
     * when msgtype is "2".
     */
    private String defaultCode;

    private CheckBox expandCheckBox;
    private TextView tipText;
    private LinearLayout expandLayout;
    private TextView noSmsButton;
    private Button sendButton;

    //输入错误时为true,否则为false
    private boolean phoneInvalid;
    /**
     * Same role as phoneInvalid, for the code field.
     */
    private boolean codeInvalid;

    //倒计时秒数
    private int countdownSeconds = 60 * 3;
    /**
     * Created in initCountdown and set to null in onDestroy; countdownSeconds starts at 180 and is
     * reset to 180 when a countdown ends.
     */
    private Handler countdownHandler;
    private TextView agreementText;
    /**
     * Parent container used both to hide the soft keyboard and as the root for setUpUI.
     */
    private LinearLayout rootLayout;

    /**
     * 判断电话号码输入状态改变
     *
     * @param invalid      errorText的状态 (true输入错误,false输入正确)
     * @param lastValue    改变之前输入的字符串
     * @param currentValue 改变输入的字符串
     * @return
     */
    private boolean isInputChanged(boolean invalid, String lastValue, String currentValue) {
        // Returns false only when the field is flagged invalid and its text still equals the value
        // captured at the last validation, so a stale error stays visible. Example: phoneInvalid
        // true, phoneNumber "123", field "123" gives false; field "1234" gives true and the error
        // is cleared. A null captured value always gives true.
        return !invalid || lastValue == null || !lastValue.equals(currentValue);
    }

    /**
     * Must run after areaChoice is set in onCreate, because the length filter and the tip text
     * both depend on it.
     */
    private void findViews() {
        rootLayout = (LinearLayout) findViewById(R.id.parent_container);
        setUpUI(rootLayout);
        areaFlagView = (TextView) findViewById(R.id.iv_login_coutry);
        areaNameText = (TextView) findViewById(R.id.tv_login_country);
        countryRadioGroup = (RadioGroup) findViewById(R.id.group_of_radio);
        phoneContainer = (RelativeLayout) findViewById(R.id.container_signup_input_01);
        phoneInput = (ClearEditText) findViewById(R.id.et_signup_input_01);
        // The caps match validatePhone: 10 digits for area 1, 8 for areas 2 and 3, 11 for areas 4
        // and 5. For area 5 validation also accepts 10, so the cap is only the upper bound. Other
        // values leave the field without a filter.
        switch (areaChoice) {
            case 1:
                phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                break;
            case 2:
                phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                break;
            case 3:
                phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                break;
            case 4:
                phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                break;  
            case 5:
                phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                break;
            default:
                break;
        }
        phoneErrorText = (TextView) findViewById(R.id.tv_signup_erro_01);
        codeContainer = (RelativeLayout) findViewById(R.id.container_signup_input_02);
        codeInput = (ClearEditText) findViewById(R.id.et_signup_input_02);
        resendButton = (TextView) findViewById(R.id.tv_signup_get_code);
        codeErrorText = (TextView) findViewById(R.id.tv_signup_erro_02);
        expandCheckBox = (CheckBox) findViewById(R.id.cb_show_more);
        tipText = (TextView) findViewById(R.id.tv_user_msg);
        // Generated before the tip string because the tip embeds it, and the no-SMS click reuses
        // the same value.
        defaultCode = VerifyCodeGenerator.generateVerifyCode();
        String smsTip = "";
        // Builds HTML that shows the code and a destination number in bold colour; for an area
        // outside 1 to 5 the string stays empty and the tip view shows nothing.
        if (areaChoice == 1) {
            smsTip = "如若等待時間過長，您也可以編輯簡訊：<font color=\"#FEB600\"><b>"
                    + defaultCode
                    + "</b></font><br>發送至：<font color=\"#FEB600\"><b>"
                    + "XXXXXXXXXX"
                    + "</b></font><br>發送簡訊後點擊下方按鈕驗證";
        } else if (areaChoice == 2) {
            smsTip = "如若等待時間過長，您也可以編輯簡訊：<font color=\"#FEB600\"><b>"
                    + defaultCode
                    + "</b></font><br>發送至：<font color=\"#FEB600\"><b>"
                    + "852-55550000"
                    + "</b></font><br>發送簡訊後點擊下方按鈕驗證";
        } else if (areaChoice == 3) {
            smsTip = "如若等待時間過長，您也可以編輯簡訊：<font color=\"#FEB600\"><b>"
                    + defaultCode
                    + "</b></font><br>發送至：<font color=\"#FEB600\"><b>"
                    + "852-55550000"
                    + "</b></font><br>發送簡訊後點擊下方按鈕驗證";
        } else if (areaChoice == 4) {
            smsTip = "如若等待時間過長，您也可以編輯簡訊：<font color=\"#FEB600\"><b>"
                    + defaultCode
                    + "</b></font><br>發送至：<font color=\"#FEB600\"><b>"
                    + "XXXXXXXXXXX"
                    + "</b></font><br>發送簡訊後點擊下方按鈕驗證";
        } else if (areaChoice == 5) {
            smsTip = "如若等待時間過長，您也可以編輯簡訊：<font color=\"#FEB600\"><b>"
                    + defaultCode
                    + "</b></font><br>發送至：<font color=\"#FEB600\"><b>"
                    + "XXXXXXXXXXX"
                    + "</b></font><br>發送簡訊後點擊下方按鈕驗證";
        }
        // Html.fromHtml is what turns the font, b and br tags into styled text.
        tipText.setText(Html.fromHtml(smsTip));
        expandLayout = (LinearLayout) findViewById(R.id.ll_show_more);
        noSmsButton = (TextView) findViewById(R.id.tv_user_no_sms);
        sendButton = (Button) findViewById(R.id.bt_signup_next);
        agreementText = (TextView) findViewById(R.id.tv_various_19);
        String str25 = getResources().getString(R.string.str_25);
        SpannableString spannableString = new SpannableString(str25);
        // Clickable span placed over the agreement part of the str_25 text.
        AgreementSpan clickSpan = new AgreementSpan(this, 2);
        //span从第9个字符作用到结尾
        spannableString.setSpan(clickSpan, 9, str25.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(spannableString);
        // Without LinkMovementMethod the span would not receive taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // Fully transparent highlight, so tapping the span shows no coloured background.
        agreementText.setHighlightColor(0x00000000);

        // Runs last because it writes to the flag, name and radio group views looked up above.
        applyAreaSettings();
    }

    /**
     * Called after findViews, since every listener here is attached to a view found there.
     */
    private void bindListeners() {
        // Clearing focus first means no focus listener is attached while a field already holds
        // focus.
        phoneInput.clearFocus();
        codeInput.clearFocus();
        noSmsButton.setOnClickListener(this);

        resendButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Only isNewNumberType changes here; onCreate sets the default to true before this
        // listener exists.
        countryRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_new_number:
                        isNewNumberType = true;
                        break;
                    case R.id.rb_old_number:
                        isNewNumberType = false;
                        break;
                    default:
                        break;
                }
            }
        });

        // Shows or hides the extra no-SMS section that holds the tip text and the no-SMS button.
        expandCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (expandCheckBox.isChecked()) {
                    expandLayout.setVisibility(View.VISIBLE);
                } else {
                    expandLayout.setVisibility(View.GONE);
                }
            }
        });

        // The keyboard action runs the same submit as the next button with msgtype "1", but
        // without the fast-click guard. It also accepts an action id equal to the field's resource
        // id, IME_NULL (Enter), Next or Done. Returning true consumes the action.
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == R.id.et_signup_input_02
                        || actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        submitRegistration("1");
                    }
                    return true;
                }
                return false;
            }
        });


        // On focus gain the error is hidden unless the field is still invalid and unchanged. On
        // focus loss the text is stored and validated; failures show themselves through
        // showPhoneError, so only success is handled here.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    //获得焦点时
                    //判断电话号码填写状态
                    if (isInputChanged(phoneInvalid, phoneNumber, phoneInput.getText().toString())) {
                        phoneErrorText.setVisibility(View.GONE);
                        phoneContainer.setBackgroundResource(R.drawable.shape_nor_input_bg);
                    }
                } else {
                    //失去焦点时
                    //验证电话号码
                    phoneNumber = phoneInput.getText().toString();
                    // On success the error text and colour are reset to the generic message, so
                    // the next time it is shown it starts from a known state.
                    if (validatePhone(phoneNumber, false)) {
                        phoneInvalid = false;
                        phoneErrorText.setVisibility(View.GONE);
                        phoneErrorText.setText(getResources().getString(R.string.invalid_input_global));
                        phoneErrorText.setTextColor(ContextCompat.getColor(RegisterActivity1.this, R.color.error_txcode));
                        phoneContainer.setBackgroundResource(R.drawable.shape_submit_input_bg);
                    }
                }
                // Passes the event on to the field's own onFocusChange as well.
                phoneInput.onFocusChange(view, hasFocus);
            }

        });

        // Unlike the phone field, gaining focus shows a hint message in the normal colour instead
        // of hiding the error line. Losing focus stores the untrimmed text and validates it.
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (isInputChanged(codeInvalid, verifyCode, codeInput.getText().toString())) {
                        codeErrorText.setText("請輸入手機簡訊中的驗證碼");
                        codeErrorText.setTextColor(ContextCompat.getColor(RegisterActivity1.this, R.color.error_txcode));
                        codeErrorText.setVisibility(View.VISIBLE);
                        codeContainer.setBackgroundResource(R.drawable.shape_nor_input_bg);
                    }
                } else {
                    verifyCode = codeInput.getText().toString();
                    //验证验证码
                    if (validateCode(verifyCode, false)) {
                        codeInvalid = false;
                        codeErrorText.setVisibility(View.GONE);
                        codeContainer.setBackgroundResource(R.drawable.shape_submit_input_bg);
                    }
                }
                codeInput.onFocusChange(view, hasFocus);
            }

        });

    }

    /**
     * Clearing focus first fires the blur listeners, which validate and store the fields. The
     * trimmed values read next then overwrite them. The reply comes back in onVerifyResult.
     */
    private void submitRegistration(String msgtype) {
        phoneInput.clearFocus();
        codeInput.clearFocus();
        AppUtils.hideSoftInputForView(this, rootLayout);
        //获取电话号码和验证码
        phoneNumber = phoneInput.getText().toString().trim();
        verifyCode = codeInput.getText().toString().trim();
        // Short-circuit order: if the phone fails, the code is not validated and its error display
        // is not updated. The network check runs last, so no request is made without a connection.
        if (validatePhone(phoneNumber, false)
                && validateCode(verifyCode, false)
                && checkNetworkAvailable()) {
            presenter.checkRegCode(msgtype,
                    countryCode,
                    phoneNumber,
                    verifyCode);
        }
    }

    /**
     * isTaiwanArea is reset on every call, and only area 1 sets it to true and shows the radio
     * group. Other values leave the flag and area text untouched.
     */
    private void applyAreaSettings() {
        isTaiwanArea = false;
        switch (areaChoice) {
            case 1:
                //台灣
                isTaiwanArea = true;
                countryRadioGroup.setVisibility(View.VISIBLE);
                areaFlagView.setBackgroundResource(R.drawable.flag_taiwan);
                areaNameText.setText("註冊地區：台灣地區+886");
                break;
            case 2:
                //香港
                countryRadioGroup.setVisibility(View.GONE);
                areaFlagView.setBackgroundResource(R.drawable.flag_hongkong);
                areaNameText.setText("註冊地區：香港地區+852");
                break;
            case 3:
                //澳門
                countryRadioGroup.setVisibility(View.GONE);
                areaFlagView.setBackgroundResource(R.drawable.flag_macau);
                areaNameText.setText("註冊地區：澳門地區+853");
                break;
            case 4:
                //中国
                countryRadioGroup.setVisibility(View.GONE);
                areaFlagView.setBackgroundResource(R.drawable.flag_china);
                areaNameText.setText("註冊地區：大陸地區+86");
                break;
            case 5:
                //马来西亚
                countryRadioGroup.setVisibility(View.GONE);
                areaFlagView.setBackgroundResource(R.drawable.flag_malaysia);
                areaNameText.setText("註冊地區：馬來西亞地區+60");
                break;
            default:
                break;
        }
    }

    /**
     * Message 0 is one tick. While seconds remain, the tick shows "(n)", decrements, disables
     * resend and posts the next tick after 1000 ms. Starting from 180, ticks show 180 down to 1,
     * and the next tick at 0 restores the button, about three minutes later. onSendCodeResult
     * starts the chain.
     */
    private void initCountdown() {
        countdownHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 0:
                        if (countdownSeconds > 0) {
                            resendButton.setText("重新發送"
                                    + "("
                                    + countdownSeconds
                                    + ")");

                            resendButton.setBackgroundResource(R.drawable.shape_register_over_time);
                            countdownSeconds--;
                            resendButton.setEnabled(false);

                            // Reposting itself is what keeps the countdown going; without it the
                            // label would freeze after one second.
                            countdownHandler.sendEmptyMessageDelayed(0, 1000);
                        } else {
                            // Resets to 180 so the next successful send starts a full countdown.
                            countdownSeconds = 60 * 3;
                            resendButton.setText(getString(R.string.str_46));
                            resendButton.setBackgroundResource(R.drawable.shape_blue_bt_2);
                            resendButton.setEnabled(true);

                            // Drops any tick still queued so the chain ends here.
                            countdownHandler.removeMessages(0);
                        }
                        break;
                }
            }
        };
    }

    /**
     * 验证验证码
     *
     * @param code
     * @param isRegCodeRequest
     * @return
     */
    private boolean validateCode(String code, boolean isRegCodeRequest) {
        // A null or empty code fails, and so does one shorter than 4 characters. Any other value
        // passes with no check of content: "123" fails, "12ab" passes. Both outcomes update
        // codeInvalid, which the focus listener reads.
        if (code == null || "".equals(code)) {
            codeInvalid = true;
            codeErrorText.setText("驗證碼輸入錯誤，請查看簡訊再次輸入");
            codeErrorText.setTextColor(ContextCompat.getColor(RegisterActivity1.this, R.color.error_txcodeer));
            codeErrorText.setVisibility(View.VISIBLE);
            codeContainer.setBackgroundResource(R.drawable.shape_input_boder_error);
            return false;
        }
        if (code != null && code.length() < 4) {
            codeInvalid = true;
            codeErrorText.setText("驗證碼輸入錯誤，請查看簡訊再次輸入");
            codeErrorText.setTextColor(ContextCompat.getColor(RegisterActivity1.this, R.color.error_txcodeer));
            codeErrorText.setVisibility(View.VISIBLE);
            codeContainer.setBackgroundResource(R.drawable.shape_input_boder_error);
            return false;
        }
        // Only the flag is cleared here; hiding the error line is left to the caller.
        codeInvalid = false;
        return true;
    }

    /**
     * 验证手机号码
     *
     * @param phone
     * @param isRegCodeRequest
     * @return
     */
    private boolean validatePhone(String phone, boolean isRegCodeRequest) {
        // An empty value fails first. Then each area has a length rule: exactly 10 for area 1,
        // plus RegexValidator.isMobileNumber; exactly 8 for areas 2 and 3; exactly 11 for area 4;
        // 10 or 11 for area 5. Example: area 2 with "1234567" fails, "12345678" passes. Any other
        // area accepts any non-empty value. Every failure goes through showPhoneError.
        if (phone == null || "".equals(phone)) {
            showPhoneError();
            return false;
        }
        if (areaChoice == 1) {
            if (phone.length() != 10) {
                showPhoneError();
                return false;
            }
            if (RegexValidator.isMobileNumber(phone)) {
                phoneInvalid = false;
                return true;
            } else {
                showPhoneError();
                return false;
            }
        } else if (areaChoice == 2) {
            if (phone.length() != 8) {
                showPhoneError();
                return false;
            }
        } else if (areaChoice == 3) {
            if (phone.length() != 8) {
                showPhoneError();
                return false;
            }
        } else if (areaChoice == 4) {
            if (phone.length() != 11) {
                showPhoneError();
                return false;
            }
        } else if (areaChoice == 5) {
            // Area 5 returns straight away on success instead of falling through to the shared
            // tail.
            if (phone.length() < 10 || phone.length() > 11) {
                showPhoneError();
                return false;
            }else{
                return true;
            }
        }
        // Areas 2 to 4, and any unmatched area, reach here once their length check passes.
        phoneInvalid = false;
        return true;
    }

    /**
     * Shared failure display; setting phoneInvalid here is what lets isInputChanged keep the error
     * visible on refocus.
     */
    private void showPhoneError() {
        phoneInvalid = true;
        phoneErrorText.setText(getResources().getString(R.string.invalid_input_global));
        phoneErrorText.setTextColor(ContextCompat.getColor(RegisterActivity1.this, R.color.error_txcodeer));
        phoneErrorText.setVisibility(View.VISIBLE);
        phoneContainer.setBackgroundResource(R.drawable.shape_input_boder_error);
    }

    /**
     * Callback for presenter.checkRegCode; a null model is ignored. On a successful response the
     * data is parsed as JSON with a boolean "status" and a string "info". On a JSONException, such
     * as a missing key or text that is not JSON, only an analytics event is sent and nothing is
     * shown.
     */
    @Override
    public void onVerifyResult(RegisterModel2 registerModel2) {
        if (registerModel2 == null) {
            return;
        }
        if (registerModel2.isSuccess()) {
            try {
                JSONObject json = new JSONObject(registerModel2.getData());
                boolean isValidCode = json.getBoolean("status");
                if (isValidCode) {
                    // msgtype "2" (the no-SMS path) reports through a dialog, and the user moves
                    // on from its button. msgtype "1" goes straight to the next step.
                    if ("2".equals(registerModel2.getMsgtype())) {
                        showVerifyResultDialog(true, registerModel2.getMsgtype());
                        sendEvent("sign up phone verification", "confirm succeed button", "");
                    } else {
                        openNextStep(registerModel2.getMsgtype());
                    }
                } else {
                    if ("2".equals(registerModel2.getMsgtype())) {
                        // The event label joins the error code and the info text with an
                        // underscore.
                        sendEvent("sign up phone verification", "confirm fail button", getErrCode(json) + "_" + json.getString("info"));
                        showVerifyResultDialog(false, registerModel2.getMsgtype());
                    } else {
                        showTimedDialog(json.getString("info"), 3000, true);
                    }

                }
            } catch (JSONException e) {
                sendEvent("sign up phone verification", "confirm fail button", "json解析异常");
                e.printStackTrace();
            }
        } else {
            sendEvent("sign up phone verification", "confirm fail button", "json解析异常");
            // When the request itself fails, the raw data string is shown as the message.
            showTimedDialog(registerModel2.getData(), 3000, false);
        }
    }

    /**
     * Does nothing without a network. For area 1 the radio choice decides between
     * RegisterActivity3 (new number) and RegisterActivity4 (old number); every other area goes to
     * RegisterActivity3. This activity is not finished, so Back returns to it.
     */
    private void openNextStep(String msgtype) {
        if (checkNetworkAvailable()) {
            Intent intent = null;
            if (isTaiwanArea) {
                //判断是否是步骤3还是步骤4
                if (isNewNumberType) {
                    intent = new Intent(RegisterActivity1.this, RegisterActivity3.class);
                } else {
                    intent = new Intent(RegisterActivity1.this, RegisterActivity4.class);
                }
            } else {
                //直接跳到步骤三
                intent = new Intent(RegisterActivity1.this, RegisterActivity3.class);
            }
            // These extra keys must match the ones the next activities read; the phone and code
            // are whatever the fields last held.
            intent.putExtra("KEY_AREA_CHOOSE", areaChoice);
            intent.putExtra("KEY_countrycode_REGISTER", countryCode);
            intent.putExtra("KEY_msgtype_REGISTER", msgtype);
            intent.putExtra("KEY_mobile_REGISTER", phoneNumber);
            intent.putExtra("KEY_code_REGISTER", verifyCode);
            startActivity(intent);
        }
    }


    /**
     * Callback for presenter.requestRegCode. When status is true the countdown starts. When it is
     * false, and only while a network is available, the error code decides the outcome. One code
     * opens RegisterActivity2 with the raw response, another marks the code field as wrong, and
     * any other just shows the info text.
     */
    @Override
    public void onSendCodeResult(RegisterModel1 registerModel1) {
        if (registerModel1 == null) {
            return;
        }
        if (registerModel1.isSuccess()) {
            JSONObject json = null;
            try {
                json = new JSONObject(registerModel1.getData());
                boolean valid = json.getBoolean("status");
                if (valid) {
                    // The countdown starts here rather than on click, so a failed request leaves
                    // the resend button enabled.
                    countdownHandler.sendEmptyMessage(0);
                    showTimedDialog(json.getString("info"), 1000, true);
                } else {
                    if (checkNetworkAvailable()) {
                        sendEvent("sign up phone verification", "not get code", "");
                        if (getErrCode(json) == -210200303) {
                            // The response string is passed on unparsed under
                            // "KEY_fail_REGISTER_str".
                            Intent intent = new Intent(RegisterActivity1.this, RegisterActivity2.class);
                            intent.putExtra("KEY_fail_REGISTER_str", registerModel1.getData());
                            startActivity(intent);
                        } else if (getErrCode(json) == -210202205) {
                            // Sets the same error state that validateCode sets for a short code,
                            // so the focus listener treats the field as invalid.
                            codeInvalid = true;
                            codeErrorText.setText("驗證碼輸入錯誤，請查看簡訊再次輸入");
                            codeErrorText.setTextColor(ContextCompat.getColor(RegisterActivity1.this, R.color.error_txcodeer));
                            codeErrorText.setVisibility(View.VISIBLE);
                            codeContainer.setBackgroundResource(R.drawable.shape_input_boder_error);
                            showTimedDialog(json.getString("info"), 3000, false);
                        } else {
                            showTimedDialog(json.getString("info"), 3000, false);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showTimedDialog(registerModel1.getData(), 3000, false);
        }
    }


    /**
     * 验证结果对话框
     *
     * @param vertifyResult 验证结果
     */
    protected void showVerifyResultDialog(boolean vertifyResult, final String msgType) {
        // Showing a dialog on a finishing activity fails, so this returns early.
        if (isFinishing()) { //Activity销毁时，弹出对话框报错
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        //获取自定义布局的视图
        final View selectPhotoView = inflater.inflate(R.layout.select_popup, null, false);
        Dialog dialog = null;
        //设置dialog无标题
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //设置布局
        dialog.setContentView(selectPhotoView);
        // Touching outside does not close the dialog; it closes only through its two buttons.
        dialog.setCanceledOnTouchOutside(false);
        //显示
        dialog.show();
        //设置dialog宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // The dialog takes seven eighths of the screen width: 1080 px gives 1080 - 135 = 945 px.
        p.width = screenWidth - screenWidth / 8;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.CENTER;
        // The size and gravity are applied after show(), once the dialog window exists.
        dialog.getWindow().setAttributes(p);

        //获取自定义布局文件中的控件
        ImageView creditImage = (ImageView) selectPhotoView.findViewById(R.id.image);
        TextView creditText = (TextView) selectPhotoView.findViewById(R.id.tv_recharge_credit);

        // This button only dismisses. The sign-in button below also moves on when verification
        // succeeded, so on failure both buttons just close the dialog.
        LinearLayout cancelButton = (LinearLayout) selectPhotoView.findViewById(R.id.ll_iknow);

        if (vertifyResult) {
            creditImage.setImageResource(R.drawable.img_mobile_ok);
            creditText.setText("驗證成功");
        } else {
            creditImage.setImageResource(R.drawable.img_mobile_error);
            creditText.setText("驗證失敗，請重新驗證");
        }

        Button signInButton = (Button) selectPhotoView.findViewById(R.id.btn_sign_in);
        // Captured copy so the click listeners can reach the dialog.
        final Dialog finalDialog = dialog;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (finalDialog != null && !isFinishing()) {
                    finalDialog.dismiss();
                }
            }
        });
        //验证成功时进入下一步
        signInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // vertifyResult is captured by this listener, so it must not be reassigned
                // anywhere in the method.
                if (vertifyResult) {
                    openNextStep(msgType);
                }
                if (finalDialog != null && !isFinishing()) {
                    finalDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onApiResult(String message, int code, Object tag) {
    }

    @Override
    public void onRegisterResult(RegisterResultModel model) {
    }

    /**
     * Every case first asks AppUtils.isFastClick and returns on true, so rapid repeated taps are
     * dropped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_signup_next:
                if (AppUtils.isFastClick()) {
                    return;
                }
                sendEvent("sign up phone verification", "send SMS confirm button", "");
                submitRegistration("1");
                break;

            case R.id.tv_user_no_sms:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // The no-SMS path clears both flags and submits defaultCode instead of the typed
                // code, so only the phone is validated before checkRegCode runs with msgtype "2".
                phoneInvalid = false;
                codeInvalid = false;
                // Stored in verifyCode so openNextStep forwards defaultCode after the success
                // dialog.
                verifyCode = defaultCode;
                phoneNumber = phoneInput.getText().toString().trim();
                if (validatePhone(phoneNumber, false)
                        && checkNetworkAvailable()) {
                    sendEvent("sign up phone verification", "no SMS received button", "");
                    presenter.checkRegCode("2",
                            countryCode,
                            phoneNumber,
                            verifyCode);
                }
                break;

            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();//返回
                break;

            case R.id.tv_signup_get_code:
                //核实后再取得验证码
                if (AppUtils.isFastClick()) {
                    return;
                }
                sendEvent("sign up phone verification", "get code", "");
                // This path does not trim, so surrounding spaces count toward the length checked
                // by validatePhone.
                phoneNumber = phoneInput.getText().toString();
                if (validatePhone(phoneNumber, false)) {
                    if (checkNetworkAvailable()) {
                        presenter.requestRegCode(countryCode, phoneNumber);
                    }
                } else {
                    // Applies the same error state that showPhoneError has already set during the
                    // failed validation.
                    phoneInvalid = true;
                    phoneErrorText.setVisibility(View.VISIBLE);
                    phoneErrorText.setText(getResources().getString(R.string.invalid_input_global));
                    phoneErrorText.setTextColor(ContextCompat.getColor(RegisterActivity1.this, R.color.error_txcodeer));
                    phoneContainer.setBackgroundResource(R.drawable.shape_input_boder_error);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The order matters. redirectToSplash may end setup early. areaChoice and countryCode must be
     * set before findViews reads them. The presenter must exist before any listener can fire.
     * The countdown handler is only used from later callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns true, no layout, presenter or listeners are set up at all.
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.activity_signup1, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.str_47));
        showNoticeImage(R.drawable.icon_mobile);

        noticeFrame.setOnClickListener(this);
        // 0 when the extra is absent, which matches none of the area cases below.
        areaChoice = getIntent().getIntExtra("KEY_AREA_CHOOSE", 0);
        areaHiddenLayout = (LinearLayout) findViewById(R.id.ll_login_country);
        // Each known area hides the area row and sets its calling code. The default leaves the row
        // visible and countryCode null.
        switch (areaChoice) {
            case 1:
                //台灣
                countryCode = "886";
                areaHiddenLayout.setVisibility(View.GONE);
                break;
            case 2:
                //香港
                areaHiddenLayout.setVisibility(View.GONE);
                countryCode = "852";
                break;
            case 3:
                //澳门
                areaHiddenLayout.setVisibility(View.GONE);
                countryCode = "853";
                break;
            case 4:
                //中国
                areaHiddenLayout.setVisibility(View.GONE);
                countryCode = "86";
                break;
            case 5:
                //马来西亚
                areaHiddenLayout.setVisibility(View.GONE);
                countryCode = "60";
                break;
            default:
                break;
        }

        // The presenter receives this activity twice and reports back through the RegisterView
        // callbacks above.
        presenter = new RegisterPresenter(this, this);
        //默认新号码
        isNewNumberType = true;
        // Views are built before bindListeners attaches anything to them.
        findViews();
        bindListeners();
        // 初始化倒计时handler
        initCountdown();
    }

    @Override
    public void onDestroy() {
        // Pending ticks are removed so no queued message updates the resend button after the
        // activity is destroyed.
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
        // Sends the screen-view event each time the screen returns to the foreground, not only on
        // first creation.
        sendScreenView("sign up phone verification", "", "");
    }


    /**
     * 設置軟鍵盤自動隱藏
     *
     * @param view
     * @return void
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setUpUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Any touch on a non-text view hides the keyboard and clears focus from both fields,
            // which fires their blur validation. Returning false lets the touch reach the view's
            // normal handling, so buttons still work.
            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(RegisterActivity1.this, rootLayout);
                    phoneInput.clearFocus();
                    codeInput.clearFocus();
                    return false;
                }

            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Walks the whole tree under the given view, so every descendant gets the listener.
            // setUpUI runs before phoneInput is assigned, but the listener only reads the fields
            // at touch time.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setUpUI(innerView);
            }
        }
    }

}
