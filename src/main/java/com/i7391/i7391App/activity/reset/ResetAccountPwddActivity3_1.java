/*
 * Collects a phone number plus either an identity number or a member account to start recovering a
 * login, and checks each input against rules picked by the region number passed in as
 * KEY_AREA_CHOOSE. onCreate maps that region to an area type and a dialling code, then binds
 * views, builds the resend countdown handler and wires the listeners, in that order because the
 * listeners use the bound views. submit and the resend button send requests through
 * PasswordResetApi, and the RetrieveAccountSecretView callbacks parse the JSON replies, then
 * either show the server's info text or open the next screen. retrieveType, account, phoneNumber
 * and verifyCode are shared between submit, onClick and those callbacks, so each callback forwards
 * whatever the last submission stored.
 */
package com.i7391.i7391App.activity.reset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.RetrieveAccountSecretView;
import com.i7391.i7391App.presenter.PasswordResetApi;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.IdCardValidator;
import com.i7391.i7391App.util.InputFilterHelper;
import com.i7391.i7391App.util.RegexValidator;
import com.i7391.i7391App.model.RetrieveAccountSecretModel;
import com.i7391.i7391App.uilibrary.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetAccountPwddActivity3_1 extends BaseActivity implements View.OnClickListener, RetrieveAccountSecretView {


    private ClearEditText phoneInput;
    private RadioGroup retrieveTypeGroup;
    private 	ClearEditText idNumberInput;
    private LinearLayout idNumberLayout;
    private LinearLayout rootLayout;
    private ClearEditText accountInput;
    private LinearLayout accountLayout;
    private LinearLayout codeLayout;
    private ClearEditText codeInput;
    private TextView resendCodeText;
    private TextView hintText;
    private Button nextButton;
    private TextView agreementText;


    private PasswordResetApi accountRequest;
    /**
     * Region number read from the intent; values 1 to 5 are handled, and it selects the phone
     * length, the identity check and the dialling code.
     */
    private int areaChoose;
    private String nationCode;
    /**
     * Area type sent with findPassword, "1" to "4"; regions 2 and 3 both map to "2".
     */
    private String areaType;
    /**
     * "1" means retrieval by identity number and "2" means the account and password path; it
     * starts as "1", which matches codeLayout being hidden in bindViews.
     */
    private String retrieveType = "1";
    private String phoneNumber;
    /**
     * Holds the identity number when retrieveType is "1" and the member account when it is "2";
     * both request kinds send it in the same argument position.
     */
    private String account;
    private String verifyCode;
    /**
     * Seconds shown on the resend text while it is locked; the handler sets it back to 180 once
     * the count reaches zero.
     */
    private int countdownSeconds = 180;
    private Handler countdownHandler ;
    private InputFilterHelper inputLimiter;
    private void initListeners(){
    	inputLimiter = InputFilterHelper.getInstance();
    	nextButton.setOnClickListener(this);
    	resendCodeText.setOnClickListener(this);
        // Each field reacts to its own view id as action id, or to unspecified, next and go
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the action, so the keyboard closes and focus clears
                // instead of moving to another field.
                if ((actionId == R.id.resetaccount_phone_input) || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
                        || (actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_GO)) {
                    AppUtils.hideSoftInputForView(ResetAccountPwddActivity3_1.this, phoneInput);
                    phoneInput.clearFocus();
                    return true;
                }
                return false;
            }
        });

        accountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == R.id.resetaccount_account_input) || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
                        || (actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_GO)) {
                    AppUtils.hideSoftInputForView(ResetAccountPwddActivity3_1.this, phoneInput);
                    accountInput.clearFocus();
                    return true;
                }
                return false;
            }
        });
        // Caps typing at 16 characters, the same upper bound that checkAccount enforces.
        inputLimiter.limitInput(accountInput,16);
        

		idNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == R.id.resetaccount_idname_input) || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
                        || (actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_GO)) {
                    AppUtils.hideSoftInputForView(ResetAccountPwddActivity3_1.this, phoneInput);
                    idNumberInput.clearFocus();
                    return true;
                }
                return false;
            }
        });

        // Switching type swaps which input row is visible and sets retrieveType, which decides the
        // branch submit takes. The verification-code row and the "send code" button label appear
        // only on the password path, and only when ShopApplication.isAdsEnabled() is true.
        retrieveTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.retrieveByIdentityRadio:
                        sendEvent("retrieve by phone", "account", "");
                        retrieveType = "1";
                        idNumberLayout.setVisibility(View.VISIBLE);
                        accountLayout.setVisibility(View.GONE);
                        hintText.setText(getResources().getString(R.string.text_resetpwd_06));
                        if (ShopApplication.isAdsEnabled()) {
                            codeLayout.setVisibility(View.GONE);
                            nextButton.setText(getResources().getString(R.string.text_bt_next));
                        }
                        break;
                    case R.id.retrieveByPasswordRadio:
                        sendEvent("retrieve by phone", "password", "");
                        retrieveType = "2";
                        accountLayout.setVisibility(View.VISIBLE);
                        idNumberLayout.setVisibility(View.GONE);
                        hintText.setText(getResources().getString(R.string.text_resetpwd_09));
                        if (ShopApplication.isAdsEnabled()) {
                            codeLayout.setVisibility(View.VISIBLE);
                            nextButton.setText(getResources().getString(R.string.text_bt_sendcode));
                        }
                        break;
                }
            }
        });
    }

    private void initCountdownHandler() {
        // Each what==0 message shows the current count, decrements it and posts itself again after
        // 1000 ms. Starting from 180, the text runs from 180 down to 1 while disabled, and the
        // tick that finds 0 restores 180, the normal text, the normal background and the enabled
        // state.
        countdownHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what==0){
                    if (countdownSeconds>0){
                        resendCodeText.setText("重新發送(" + countdownSeconds + ")");
                        resendCodeText.setBackgroundResource(R.drawable.shape_corner_yellow_20);
                        countdownSeconds--;
                        resendCodeText.setEnabled(false);
                        countdownHandler.sendEmptyMessageDelayed(0,1000);
                    } else {
                        countdownSeconds = 180;
                        resendCodeText.setText(getString(R.string.text_text_resend_code));
                        resendCodeText.setBackgroundResource(R.drawable.shape_sendmsg_yellow);
                        resendCodeText.setEnabled(true);
                        // Drops any tick still queued so the chain ends here until the next
                        // successful request starts it again.
                        countdownHandler.removeMessages(0);
                    }
                }
            }
        };
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.resetaccount_root);
        // Runs before the other views are looked up, which is fine because the touch listeners
        // only read rootLayout when touched, and rootLayout is already set.
        setUpUI(rootLayout);
        phoneInput = findViewById(R.id.resetaccount_phone_input);
        retrieveTypeGroup = findViewById(R.id.find_password_choice_type);
        idNumberInput = findViewById(R.id.resetaccount_idname_input);
        idNumberLayout = findViewById(R.id.resetaccount_idname);
        accountInput = findViewById(R.id.resetaccount_account_input);
        accountLayout = findViewById(R.id.resetaccount_account);
        codeLayout = findViewById(R.id.resetaccount_code);
        // Hidden at start to match the initial retrieveType "1"; the radio listener shows it for
        // the password path.
        codeLayout.setVisibility(View.GONE);
        codeInput = findViewById(R.id.resetaccount_code_input);
        resendCodeText = findViewById(R.id.resetaccount_test);

        hintText = findViewById(R.id.text_hint);
        nextButton = findViewById(R.id.resetaccount_next_button);
        agreementText = findViewById(R.id.text_textext);
        // Html.fromHtml renders the font tag, so the second string appears in the given colour
        // after the plain hint.
        String modify = getResources().getString(R.string.server_hint) + "<font color=\"#FFB600\">" + getResources().getString(R.string.findPassword_04) + "</font>";
        agreementText.setText(Html.fromHtml(modify));
    }

    /**
     * Accepts 4 to 16 characters; empty and out-of-range input show the same prompt. For example
     * "abc" (3 characters) fails and "abcd" passes.
     */
    private boolean checkAccount(String account) {
        if (account == null || "".equals(account)) {
            showTimedDialog("請輸入會員帳號",2000,false);
            return false;
        } else if (account.length() < 4 || account.length() > 16) {
            showTimedDialog("請輸入會員帳號",2000,false);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The region picks the validator: 1 uses isTaiwanIdCard, 2 and 3 use isHkIdCard, 4 uses
     * IdCardValidator (where a thrown exception also counts as invalid), and 5 accepts any
     * non-empty string. Any other region always fails. Every failure shows a dialog before
     * returning false.
     */
    private boolean checkIdNumber(String id) {
        if (id == null || "".equals(id)) {
            showTimedDialog(getResources().getString(R.string.text_hint_04),2000,false);
            return false;
        } else {
            switch (areaChoose) {
                case 1:
                    if (RegexValidator.isTaiwanIdCard(id)) {
                        return true;
                    } else {
                        showTimedDialog(getResources().getString(R.string.text_hint_05),2000,false);
                        return false;
                    }
                case 2:
                case 3:
                    if (RegexValidator.isHkIdCard(id)) {
                        return true;
                    } else {
                        showTimedDialog(getResources().getString(R.string.text_hint_05),2000,false);
                        return false;
                    }
                case 4:
                    try {
                        if (IdCardValidator.isValidIdCard(id)) {
                            return true;
                        } else {
                            showTimedDialog(getResources().getString(R.string.text_hint_05),2000,false);
                            return false;
                        }
                    } catch (Exception e) {
                        showTimedDialog(getResources().getString(R.string.text_hint_05),2000,false);
                        return false;
                    }
                case 5:
                    if (id == null || "".equals(id)) {
                        showTimedDialog(getResources().getString(R.string.text_hint_05),2000,false);
                        return false;
                    } else {
                        return true;
                    }
                default:
                    showTimedDialog(getResources().getString(R.string.text_hint_05),2000,false);
                    return false;
            }
        }
    }

    /**
     * Only length is checked, against an exact value per region: 1 needs 10, 2 and 3 need 8, 4
     * needs 11, and 5 accepts 10 or 11. Other regions accept any non-empty number, so for example
     * a 9-character entry passes there but fails in region 1.
     */
    private boolean checkPhone(String phone) {
        if (phone == null || "".equals(phone)) {
            showTimedDialog(getResources().getString(R.string.text_hint_08),2000,false);
            return false;
        }
        switch (areaChoose) {
            case 1:
                if (phone.length() != 10) {
                    showTimedDialog(getResources().getString(R.string.text_hint_08),2000,false);
                    return false;
                }
                break;
            case 2:
            case 3:
                if (phone.length() != 8) {
                    showTimedDialog(getResources().getString(R.string.text_hint_08),2000,false);
                    return false;
                }
                break;
            case 4:
                if (phone.length() != 11) {
                    showTimedDialog(getResources().getString(R.string.text_hint_08),2000,false);
                    return false;
                }
                break;
            case 5:
                if (phone.length() < 10 || phone.length() > 11) {
                    showTimedDialog(getResources().getString(R.string.text_hint_08),2000,false);
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The phone is validated first, then the identity or account input for the chosen type, so the
     * user sees one error dialog at a time in field order.
     */
    private void submit() {
        phoneNumber = phoneInput.getText().toString().trim();
        if (!checkPhone(phoneNumber)) {
            return;
        }
        if ("1".equals(retrieveType)) {
            // On the identity path the identity number is kept in account, because both requests
            // take it in that slot.
            account = idNumberInput.getText().toString().trim();
            if (!checkIdNumber(account)) {
                return;
            }
        } else 
        	if ("2".equals(retrieveType)) {
            account = accountInput.getText().toString().trim();
            if (!checkAccount(account)) {
                return;
            }
            // When this flag is on, the password path needs a 4-character code and calls
            // checkResetPassword. It returns at the end of this block, so findPassword is never
            // sent for this path.
            if (ShopApplication.isAdsEnabled())
            {
                verifyCode = codeInput.getText().toString().trim();
                if (verifyCode == null || "".equals(verifyCode)) {
                    showTimedDialog("請輸入驗證碼",3000,false);
                    return;
                }
                if (verifyCode.length() != 4) {
                    showTimedDialog("請輸入正確的驗證碼",3000,false);
                    return;
                } else {
                    if (checkNetworkAvailable())
                        accountRequest.checkResetPassword(nationCode, phoneNumber, account, verifyCode);
                }
                // Logged after the network check, whether or not a request actually went out.
                sendEvent("retrieve by phone", "password next step", "");
                return;
            }
        }
        if ("1".equals(retrieveType)) {
            sendEvent("retrieve by phone", "account confirm", "");
        }
        // Reached by the identity path, and by the account path when the flag is off; only regions
        // 1 to 5 send findPassword, and any other region shows the server error dialog.
        switch (areaChoose) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                if (checkNetworkAvailable())
                    accountRequest.findPassword(nationCode, areaType, retrieveType, account, phoneNumber);
                break;
            default:
                showErrorDialog(getResources().getString(R.string.server_error));
                break;
        }
    }
    @Override
    public void showPasswordReset(boolean statusFlag, String msg) {

    }
    @Override
    public void showFindPasswordRequest(boolean statusFlag, String msg) {
        // A false statusFlag means msg is an error text to show as is; a true one means msg is
        // JSON with "status" and "info". Success starts the countdown, which keeps the resend text
        // disabled. Each failure branch re-enables it, because onClick disabled it before sending.
        if (statusFlag) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    sendEvent("retrieve by phone", "get code success", "");
                    countdownHandler.sendEmptyMessage(0);
                    showTimedDialog(jsonObject.getString("info"),1000,true);
                } else {
                    sendEvent("retrieve by phone", "get code fail", getErrCode(jsonObject) + "_" + jsonObject.getString("info"));
                    resendCodeText.setEnabled(true);
                    String hint = jsonObject.getString("info");
                    // If either the session check or the login-code check recognises the reply,
                    // the login-expired dialog is shown in place of the info text.
                    if (!handleSessionMessage(hint) && !handleLoginCode(getErrCode(jsonObject))) {
                        showTimedDialog(jsonObject.getString("info"),3000,false);
                    } else {
                        showLoginExpiredDialog(false);
                    }
                }
            } catch (JSONException e) {
                sendEvent("retrieve by phone", "get code fail", "");
                resendCodeText.setEnabled(true);
                showTimedDialog(getString(R.string.text_default_json_analysis_error),3000,false);
                e.printStackTrace();
            }
        } else {
            sendEvent("retrieve by phone", "get code fail", "");
            resendCodeText.setEnabled(true);
            showTimedDialog(msg,3000,false);
        }
    }

    @Override
    public void showAccountSecret(RetrieveAccountSecretModel rm) {
        // The reply arrives wrapped in the model. On success the current retrieveType is forwarded
        // to RetrieveAccountSecretActivity4, and this screen finishes so Back does not return to
        // it.
        if (rm.isSuccess()) {
            try {
                JSONObject jsonObject = new JSONObject(rm.getData());
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    sendEvent("retrieve by phone", "account confirm success", "");
                    Intent intent = new Intent(this, RetrieveAccountSecretActivity4.class);
                    intent.putExtra("KEY_TYPE", retrieveType);
                    startActivity(intent);
                    this.finish();
                } else {
                    sendEvent("retrieve by phone", "account confirm fail", getErrCode(jsonObject) + "_" + jsonObject.getString("info"));
                    showTimedDialog(jsonObject.getString("info"),3000,true);
                }
            } catch (JSONException e) {
                sendEvent("retrieve by phone", "account confirm fail", "");
                showTimedDialog("數據解析錯誤，請聯繫客服",3000,true);
                e.printStackTrace();
            }
        } else {
            sendEvent("retrieve by phone", "account confirm fail", "");
            showTimedDialog(rm.getData(),3000,true);
        }
    }

    @Override
    public void showResetCodeCheck(boolean statusFlag, String msg) {
        // On success the nation code, region, account, phone and checked code are passed under the
        // keys that ResetAccountPwddActivity3_2 reads; this activity stays on the back stack.
        if (statusFlag) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    sendEvent("retrieve by phone", "password next step success", "");
                    Intent intent = new Intent(this, ResetAccountPwddActivity3_2.class);
                    intent.putExtra("KEY_vcNationCode", nationCode);
                    intent.putExtra("KEY_AREA_CHOOSE", areaChoose);
                    intent.putExtra("KEY_Account", account);
                    intent.putExtra("KEY_Mobile", phoneNumber);
                    intent.putExtra("KEY_Code", verifyCode);
                    startActivity(intent);
                } else {
                    sendEvent("retrieve by phone", "password next step fail", getErrCode(jsonObject) + "_" + jsonObject.getString("info"));
                    showTimedDialog(jsonObject.getString("info"),1000,true);
                }
            } catch (JSONException e) {
                sendEvent("retrieve by phone", "password next step fail", "");
                showTimedDialog("數據解析錯誤，請聯繫客服",3000,false);
                e.printStackTrace();
            }
        } else {
            sendEvent("retrieve by phone", "password next step fail", "");
            showTimedDialog(msg,3000,false);
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch ignores clicks that AppUtils.isFastClick reports as repeats.
        switch (v.getId()) {
            case R.id.resetaccount_next_button:
                if (AppUtils.isFastClick()) {
                    return;
                }
                submit();
                break;
            case R.id.notice_frame:
                 if (AppUtils.isFastClick()) {
                 return;
                 }
                finish();
                break;
            case R.id.resetaccount_test:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // Sending a code only exists on the account path, so it validates phone and
                // account (not the identity number) before requesting one.
                if (ShopApplication.isAdsEnabled()) {
                    phoneNumber = phoneInput.getText().toString().trim();
                    if (!checkPhone(phoneNumber)) {
                        return;
                    }
                    account = accountInput.getText().toString().trim();
                    if (!checkAccount(account)) {
                        return;
                    }
                    sendEvent("retrieve by phone", "get code", "");
                    if (checkNetworkAvailable()) {
                        // Disabled until the result arrives, so no second request can be sent
                        // while one is pending; showFindPasswordRequest re-enables it on failure or
                        // starts the countdown on success.
                        resendCodeText.setEnabled(false);
                        accountRequest.requestFindPassword(nationCode, phoneNumber, account);
                    }
                } else {
                    showErrorDialog(getResources().getString(R.string.server_error));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_resetaccount_page_step3_1, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.find_password));
        showNoticeImage(R.drawable.icon_service);
        noticeFrame.setOnClickListener(this);
        // Defaults to 0 when the extra is missing, and 0 makes the activity finish.
        areaChoose = getIntent().getIntExtra("KEY_AREA_CHOOSE", 0);
        if (areaChoose == 0) {
            finish();
        }
        // Region decides the area type and the dialling code
        switch (areaChoose) {
            case 1:
                areaType = "1";
                nationCode = "886";
                break;
            case 2:
                areaType = "2";
                nationCode = "852";
                break;
            case 3:
                areaType = "2";
                nationCode = "853";
                break;
            case 4:
                areaType = "3";
                nationCode = "86";
                break;
            case 5:
                areaType = "4";
                nationCode = "60";
                break;
            default:
                break;
        }

        // The API object is created before views are bound; bindViews must run before
        // initCountdownHandler and initListeners because both use the view fields.
        accountRequest = new PasswordResetApi(this, this);
        bindViews();
        initCountdownHandler();
        initListeners();
    }

    @Override
    public void onDestroy(){
        // Removing queued ticks stops the handler from updating views after the activity is
        // destroyed.
        if(countdownHandler!=null){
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
		// Reported on every resume, not only on first display.
		sendScreenView("retrieve by phone", "", "");
    }

    @Override
    public void onApiResult(String message, int code, Object tag) {

    }


    /**
     * Walks the view tree recursively and gives every non-EditText view a touch listener that
     * hides the keyboard and clears focus. Returning false lets each touch continue to the view's
     * own handling, and skipping EditText lets a tap on a field keep the keyboard open.
     */
    public void setUpUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(ResetAccountPwddActivity3_1.this, rootLayout);
                    rootLayout.clearFocus();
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
