/*
 * Runs the account-setup step of a company registration flow. It reads the area, identity, mobile
 * and SMS code passed in the Intent by earlier steps, collects an account, a password with its
 * confirmation and an optional second password pair, and sends them all to RegisterPresenter.
 * Focus changes run the check* methods one field at a time and paint each box and hint yellow
 * (guide) or red (error), while onSubmit runs the same checks in a fixed order and stops at the
 * first failure. The *Invalid flags and the strings saved at submit are shared by onSubmit and
 * onFocusChange. onRegisterResult parses the server reply, stores login data when present, and
 * opens RegisterActivity6 after a short dialog.
 */
package com.i7391.i7391App.activity.register;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.presenter.RegisterPresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.RegexValidator;
import com.i7391.i7391App.util.AgreementSpan;
import com.i7391.i7391App.util.InputFilterHelper;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.util.DeviceInfo;
import com.i7391.i7391App.callback.RegisterView;
import com.i7391.i7391App.model.register.RegisterModel1;
import com.i7391.i7391App.model.register.RegisterModel2;
import com.i7391.i7391App.model.register.RegisterResultModel;
import com.i7391.i7391App.service.OpenUDID_manager;
import com.i7391.i7391App.uilibrary.ClearEditText;
import com.i7391.i7391App.uilibrary.util.KeyboardListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企業註冊帳號設定頁
 */
public class RegisterActivity5 extends BaseActivity implements RegisterView ,View.OnClickListener,View.OnFocusChangeListener {

    /**
     * Its top padding goes negative while a second-password field has the keyboard and returns to
     * zero when the keyboard hides; setUpUI also walks this tree to attach the keyboard-closing
     * touch listeners.
     */
    private LinearLayout scrollLayout;//為了整個都能收縮鍵盤，所以必須要有一個能長高的layout包覆一下
    private LinearLayout contentLayout;
    private RelativeLayout accountBox;//帳號外框
    private ClearEditText accountEdit;//帳號edit
    private TextView accountHint;//提示
    private RelativeLayout passwordBox;//密碼外框
    private ClearEditText passwordInput;//密碼edit
    private CheckBox passwordToggle;//密碼顯示開關
    private TextView passwordHint;//提示
    private RelativeLayout confirmBox;//確認密碼外框
    private ClearEditText confirmInput;//確認密碼edit
    private CheckBox confirmToggle;//確認密碼顯示開關
    private TextView confirmHint;//提示
    private CheckBox agreeCheck;
    /**
     * Visible only while agreeCheck is checked; unchecking it hides the layout and also clears the
     * second password pair and its error state.
     */
    private LinearLayout extraLayout;//密碼輸入的LAYOUT
    private RelativeLayout newPasswordBox;//密碼外框2
    private View newPasswordHintView;//密碼提示2
    private ClearEditText newPasswordInput;
    private CheckBox newPasswordToggle;//密碼顯示開關
    private RelativeLayout newConfirmBox;//確認密碼外框2
    private View newConfirmHintView;//確認密碼提示2
    private ClearEditText newConfirmInput;
    private CheckBox newConfirmToggle;//密碼顯示開關
    /**
     * Shared by both second-password fields, so whichever check or focus handler runs last decides
     * the text and colour it shows.
     */
    private TextView newConfirmMessage;//提示，紅色
    private Button submitButton;//提交按鈕
    private TextView agreementText;//條款文字

    /**
     * Fetched lazily in setupListeners; every edit is capped at 16 characters, which matches the
     * upper bound used by the check methods.
     */
    private InputFilterHelper inputLimiter;//限制輸入字數

    //人工檢核狀態bool，連動focuslistener
    private boolean accountInvalid;
    private boolean passwordInvalid;
    private boolean confirmInvalid;
    private boolean newPasswordInvalid;
    private boolean newConfirmInvalid;

    //原始輸入內容，作為用戶連續focus但沒有編輯的緩衝
    //用戶每次編輯帳號密碼，就拿新的內容與原始資料比對，相同表示沒編輯，就不會連續檢核
    private String account;
    /**
     * These fields are assigned only in onSubmit, so before the first submit they are null and
     * shouldValidate always lets the yellow guide show on focus.
     */
    private String password;
    private String confirmPassword;
    private String newPassword;
    private String newConfirmPassword;

    private RegisterPresenter presenter;
    /**
     * Set in onResume; it stays unset if OpenUDID_manager is not yet initialized then, and becomes
     * an empty string if reading it throws.
     */
    private String openUdid;//OPEN UDID
    private String deviceInfo;//設備資訊
    private String channel;//目前APP版本號碼
    /**
     * Sent to the presenter unchanged on every submit; nothing on this page changes it.
     */
    private String accountType = "2";//帳號類型
    private int areaCode;//區域選擇
    private String realName;//姓名
    private String mobile;//手機號碼
    private String idCode;//身分證號碼
    private String checkCode;//簡訊認證碼
    private String cropName;
    private String cropNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When redirectToSplash reports true, onCreate returns before any layout is inflated, so
        // none of the view fields below are assigned.
        if (redirectToSplash(savedInstanceState)) return;

        // The page layout is added under rootView, which BaseActivity provides, so the base header
        // and notice frame stay around it.
        LayoutInflater.from(this).inflate(R.layout.activity_company_register5, rootView);
        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.company_register3_title));
        showNoticeImage(R.drawable.notice);

        // Starting the sync here gives it time to finish before onResume reads the id through
        // isInitialized and getOpenUDID.
        OpenUDID_manager.sync(this);
        deviceInfo = DeviceInfo.getInfo();//設備資訊
        channel = AppUtils.getAppVersionName(this);//目前APP版本號碼

        //實體
        presenter = new RegisterPresenter(this, this);

        //綁定按鈕click
        noticeFrame.setOnClickListener(this);

        // The default 0 marks a missing extra, and the check below relies on that value.
        areaCode = getIntent().getIntExtra("KEY_AREA_CHOOSE", 0);//取得地區資料
        realName = getIntent().getStringExtra("KEY_realname_REGISTER");//取得個人姓名
        idCode = getIntent().getStringExtra("KEY_idcard_REGISTER");//取得個人身分證號碼
        cropName = getIntent().getStringExtra("KEY_cropname_REGISTER");
        cropNo = getIntent().getStringExtra("KEY_cropno_REGISTER");
        mobile = getIntent().getStringExtra("KEY_mobile_REGISTER");//手機號碼
        checkCode = getIntent().getStringExtra("KEY_code_REGISTER");//簡訊認證碼

        // finish() does not leave onCreate, so the view binding and listener setup below still run
        // for this instance before it closes; setTwoColorHint then skips its work because
        // isFinishing is true.
        if(areaCode == 0){//沒有傳遞到這裡面，表示有問題
            finish();
        }

        // Must run before the agreement span and setupListeners, because both use the view fields
        // that bindViews assigns.
        bindViews();//画面元件绑定

        //條款連結文字
        String saText = getResources().getString(R.string.register_005);
        SpannableString saSpan = new SpannableString(saText);
        // The clickable AgreementSpan covers index 10 to the end of the resource text, so the
        // string needs at least 10 characters or setSpan throws.
        saSpan.setSpan(new AgreementSpan(this, 1), 10, saText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(saSpan);
        // LinkMovementMethod is what routes taps to the span; the transparent highlight removes
        // the tint shown while the link is pressed.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(Color.TRANSPARENT);

        setupListeners();
    }

    /**
     * Looks up every view in the inflated layout and sets the initial two-part label on
     * agreeCheck.
     */
    private void bindViews() {//绑定
        scrollLayout = findViewById(R.id.scroll_layout);
        contentLayout = findViewById(R.id.new_regis5_content_layout);

        // The touch listeners set up here refer to the edit fields assigned below; that is fine
        // because they run only on a touch, after bindViews has finished.
        setUpUI(scrollLayout);//為了能收鍵盤，所以要將最外層的layout傳入遞迴塞值，所有非輸入框的View都要設定OnTouchListener，才能收鍵盤

        accountBox = findViewById(R.id.new_regis5_account_box);
        accountEdit = findViewById(R.id.new_regis5_account_edit);
        accountHint = findViewById(R.id.new_regis5_account_hint);
        passwordBox = findViewById(R.id.new_regis5_password_box);
        passwordInput = findViewById(R.id.new_regis5_password_input);
        passwordToggle = findViewById(R.id.new_regis5_password_toggle);
        passwordHint = findViewById(R.id.new_regis5_password_hint);
        confirmBox = findViewById(R.id.new_regis5_confirm_box);
        confirmInput = findViewById(R.id.new_regis5_confirm_input);
        confirmToggle = findViewById(R.id.new_regis5_confirm_toggle);
        confirmHint = findViewById(R.id.new_regis5_confirm_hint);
        agreeCheck = findViewById(R.id.new_regis5_add_password_check);
        // The collapsed state uses register_003 as the smaller second part; checking the box swaps
        // it to register_004 and unchecking swaps it back.
        setTwoColorHint(agreeCheck, getResources().getString(R.string.register_002), getResources().getString(R.string.register_003));
        extraLayout = findViewById(R.id.new_regis5_input_box);
        newPasswordBox = findViewById(R.id.new_regis5_new_password_box);
        newPasswordHintView = findViewById(R.id.view_new_regis5_new_password_hint);
        newPasswordInput = findViewById(R.id.new_regis5_new_password_input);
        newPasswordToggle = findViewById(R.id.new_regis5_new_password_toggle);

        newConfirmBox = findViewById(R.id.new_regis5_new_confirm_box);
        newConfirmHintView = findViewById(R.id.view_new_regis5_new_confirm_hint);
        newConfirmInput = findViewById(R.id.new_regis5_new_confirm_input);
        newConfirmToggle = findViewById(R.id.new_regis5_new_confirm_toggle);

        newConfirmMessage = findViewById(R.id.new_regis5_new_confirm_text);
        submitButton = findViewById(R.id.new_regis5_submit_buttonview);
        agreementText = findViewById(R.id.new_regis5_agreement_agreement);

    }

    /**
     * Wires input limits, focus and click handling, the show/hide toggles, the optional password
     * section and the keyboard padding; onCreate calls it once, after bindViews.
     */
    private void setupListeners() {

        if (inputLimiter == null) {
            inputLimiter = InputFilterHelper.getInstance();
        }

        // All five inputs share the same 16-character cap.
        inputLimiter.limitInput(accountEdit, 16);
        inputLimiter.limitInput(passwordInput, 16);
        inputLimiter.limitInput(confirmInput, 16);
        inputLimiter.limitInput(newPasswordInput, 16);
        inputLimiter.limitInput(newConfirmInput, 16);

        submitButton.setOnClickListener(this);//送出資料按鈕
        // One listener serves all five edits, and onFocusChange tells them apart by view id.
        accountEdit.setOnFocusChangeListener(this);//帳號文字框監聽
        passwordInput.setOnFocusChangeListener(this);//密碼文字框監聽
        confirmInput.setOnFocusChangeListener(this);//確認密碼文字框監聽
        newPasswordInput.setOnFocusChangeListener(this);//密碼文字框監聽
        newConfirmInput.setOnFocusChangeListener(this);//密碼文字框監聽

        // Each toggle reads isChecked, which equals the b argument.
        // HideReturnsTransformationMethod shows the text as plain characters and
        // PasswordTransformationMethod masks it.
        passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//密碼框從顯示轉眼睛
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (passwordToggle.isChecked()) {//輸入時選中，顯示密碼
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//選中顯示,沒選: 隱藏
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());//選中顯示,沒選: 隱藏
                }
            }
        });
        confirmToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//確認密碼框從顯示轉眼睛
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (confirmToggle.isChecked()) {//輸入時選中，顯示密碼
                    confirmInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//選中顯示,沒選: 隱藏
                } else {
                    confirmInput.setTransformationMethod(PasswordTransformationMethod.getInstance());//選中顯示,沒選: 隱藏
                }
            }
        });

        newPasswordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (newPasswordToggle.isChecked()) {
                    newPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示
                } else {
                    newPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏
                }
            }
        });

        newConfirmToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (newConfirmToggle.isChecked()) {
                    newConfirmInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示
                } else {
                    newConfirmInput.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏
                }
            }
        });

        // Checking the box opens the second password section. Unchecking it hides the section and
        // resets its state so that a later submit ignores it.
        agreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (agreeCheck.isChecked()) {//展开
                    extraLayout.setVisibility(View.VISIBLE);
                    setTwoColorHint(agreeCheck, getResources().getString(R.string.register_002), getResources().getString(R.string.register_004));
                } else {
                    extraLayout.setVisibility(View.GONE);
                    // Clearing both flags means the next focus on these fields shows the yellow
                    // guide instead of keeping an old red message.
                    newPasswordInvalid = false;
                    newConfirmInvalid = false;
                    newPasswordHintView.setVisibility(View.VISIBLE);
                    newPasswordBox.setBackgroundResource(R.drawable.edit_input_box);
                    newConfirmHintView.setVisibility(View.VISIBLE);//密码2提示
                    newConfirmBox.setBackgroundResource(R.drawable.edit_input_box);//密码2外框
                    newConfirmMessage.setVisibility(View.GONE);//密码2红字提示
                    // Emptying both inputs makes onSubmit see an empty newPassword, so it sends
                    // the main password in its place.
                    newPasswordInput.setText("");//密码2输入内容
                    newConfirmInput.setText("");//密码2输入内容
                    setTwoColorHint(agreeCheck, getResources().getString(R.string.register_002), getResources().getString(R.string.register_003));
                }
            }
        });

        // Computes the keyboard height on every global layout pass as the decor view height minus
        // the visible display frame. For example, with a 1920 px decor and a visible frame from 0
        // to 1100, keyboardHeight is 820 and the top padding becomes -(820*3/10) = -246 px, using
        // integer division.
        newPasswordInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //计算出可见屏幕的高度
                int displayHeight = r.bottom;
                //获得屏幕整体的高度
                int hight = getWindow().getDecorView().getHeight();
                //获得键盘高度
                int keyboardHeight = hight - displayHeight;
                // Returns only when the visible frame reaches the decor's bottom, which means
                // no keyboard.
                if (keyboardHeight == 0) {
                    return;
                }
                // Only the two second-password fields push the content up; other fields leave the
                // padding as it is. KeyboardListener below is what resets it to zero.
                if (newPasswordInput.isFocused() || newConfirmInput.isFocused()) {//新密碼輸入時鍵盤彈出，把內容往上推
                    scrollLayout.setPadding(0, -(keyboardHeight * 3 / 10), 0, 0);

                }
            }
        });

        // The hide callback undoes the negative padding set by the layout listener above; the show
        // callback only logs the height.
        KeyboardListener.setListener(this, new KeyboardListener.KeyboardCallback() {
            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                scrollLayout.setPadding(0, 0, 0, 0);
            }

            @Override
            public void onKeyboardShown(int keyboardHeight) {
                AppLog.logError("键盘显示 高度" + keyboardHeight);

            }
        });

    }

    //檢核帳號
    private boolean checkAccount(String str, boolean alert) {
        // Rejects null, empty, or a length outside 6 to 16 with a red hint and warning box. For
        // example, "abc12" (5 characters) fails here. On success it changes no view, so callers
        // restore the normal look themselves.
        if (str == null || "".equals(str) || str.length() < 6 || str.length() > 16) {
            accountInvalid = true;
            accountHint.setText("帳號長度在6-16字元內，請重新填寫");
            accountHint.setTextColor(ContextCompat.getColor(this, R.color.red));
            accountHint.setVisibility(View.VISIBLE);
            accountBox.setBackgroundResource(R.drawable.new_register5_input_box_warning);
            return false;
        }
        // Only the first character is tested, passed to isLetters as a one-character string.
        // "1abcdef" fails here, while "a12345" passes and leaves accountInvalid false.
        if (RegexValidator.isLetters(String.valueOf(str.charAt(0)))) {
            accountInvalid = false;
            return true;
        } else {
            accountInvalid = true;
            accountHint.setText("帳號由英文字母開頭，字母、數字組成");
            accountHint.setTextColor(ContextCompat.getColor(this, R.color.red));
            accountHint.setVisibility(View.VISIBLE);
            accountBox.setBackgroundResource(R.drawable.new_register5_input_box_warning);
            return false;
        }
    }

    //檢核密碼
    private boolean checkPassword(String str, boolean alert) {
        // Uses the same 6 to 16 length rule as the account, then applies
        // RegexValidator.isValidPassword. Each failure sets passwordInvalid and shows a red hint;
        // success only clears the flag.
        if (str == null || "".equals(str) || str.length() < 6 || str.length() > 16) {
            passwordInvalid = true;
            passwordHint.setText("密碼在6-16字元內，請重新填寫");
            passwordHint.setTextColor(ContextCompat.getColor(this, R.color.red));
            passwordHint.setVisibility(View.VISIBLE);
            passwordBox.setBackgroundResource(R.drawable.new_register5_input_box_warning);
            return false;
        }

        if (RegexValidator.isValidPassword(str)) {
            passwordInvalid = false;
            return true;
        } else {
            passwordInvalid = true;
            passwordHint.setText("密碼由字母、數字、符號（除空格）至少兩種以上組成");
            passwordHint.setTextColor(ContextCompat.getColor(this, R.color.red));
            passwordHint.setVisibility(View.VISIBLE);
            passwordBox.setBackgroundResource(R.drawable.new_register5_input_box_warning);
            return false;
        }
    }

    //檢核確認密碼
    private boolean checkPasswordConfirm(String str, boolean alert) {
        // Applies the password rules to the confirmation text alone; it does not compare it with
        // the password, which onSubmit and the blur handlers do afterwards.
        if (str == null || "".equals(str) || str.length() < 6 || str.length() > 16) {
            confirmInvalid = true;
            confirmHint.setText("密碼在6-16字元內，請重新填寫");
            confirmHint.setTextColor(ContextCompat.getColor(this, R.color.red));
            confirmHint.setVisibility(View.VISIBLE);
            confirmBox.setBackgroundResource(R.drawable.new_register5_input_box_warning);
            return false;
        }

        if (RegexValidator.isValidPassword(str)) {
            confirmInvalid = false;
            return true;
        } else {
            confirmInvalid = true;
            confirmHint.setText("密碼由字母、數字、符號（除空格）至少兩種以上組成");
            confirmHint.setTextColor(ContextCompat.getColor(this, R.color.red));
            confirmHint.setVisibility(View.VISIBLE);
            confirmBox.setBackgroundResource(R.drawable.new_register5_input_box_warning);
            return false;
        }
    }

    //檢核新密碼
    private boolean checkNewPassword(String str, boolean alert) {
        // Errors go to the shared newConfirmMessage. newPasswordHintView is set to INVISIBLE
        // rather than GONE, so the message appears without the layout moving.
        if (str == null || "".equals(str) || str.length() < 6 || str.length() > 16) {
            newPasswordInvalid = true;
            newConfirmMessage.setText("密碼在6-16字元內，請重新填寫");
            newConfirmMessage.setTextColor(ContextCompat.getColor(this, R.color.red));
            newConfirmMessage.setVisibility(View.VISIBLE);
            newPasswordHintView.setVisibility(View.INVISIBLE);
            newPasswordBox.setBackgroundResource(R.drawable.new_register5_input_box_warning);
            return false;
        }

        if (RegexValidator.isValidPassword(str)) {
            newPasswordInvalid = false;
            return true;
        } else {
            newPasswordInvalid = true;
            newConfirmMessage.setText("密碼由字母、數字、符號（除空格）至少兩種以上組成");
            newConfirmMessage.setTextColor(ContextCompat.getColor(this, R.color.red));
            newConfirmMessage.setVisibility(View.VISIBLE);
            newPasswordHintView.setVisibility(View.INVISIBLE);
            newPasswordBox.setBackgroundResource(R.drawable.new_register5_input_box_warning);
            return false;
        }
    }

    //檢核確認新密碼，未輸入時視為通過
    private boolean checkNewPasswordConfirm(String str, boolean alert) {
        // An empty confirmation passes without touching newConfirmInvalid. For example,
        // newPassword "abc123" with an empty confirmation passes this check, but onSubmit then
        // shows a mismatch because "abc123" differs from "".
        if (str == null || "".equals(str)) {
            return true;
        }

        if (str.length() < 6 || str.length() > 16) {
            newConfirmInvalid = true;
            newConfirmMessage.setText("密碼在6-16字元內，請重新填寫");
            newConfirmMessage.setTextColor(ContextCompat.getColor(this, R.color.red));
            newConfirmMessage.setVisibility(View.VISIBLE);
            newConfirmHintView.setVisibility(View.INVISIBLE);
            newConfirmBox.setBackgroundResource(R.drawable.new_register5_input_box_warning);
            return false;
        }

        if (RegexValidator.isValidPassword(str)) {
            newConfirmInvalid = false;
            return true;
        } else {
            newConfirmInvalid = true;
            newConfirmMessage.setText("密碼由字母、數字、符號（除空格）至少兩種以上組成");
            newConfirmMessage.setTextColor(ContextCompat.getColor(this, R.color.red));
            newConfirmMessage.setVisibility(View.VISIBLE);
            newConfirmHintView.setVisibility(View.INVISIBLE);
            newConfirmBox.setBackgroundResource(R.drawable.new_register5_input_box_warning);
            return false;
        }

    }

    /**
     * 設定兩種顏色的提示文字，第二段為較小的提示色文字
     */
    private void setTwoColorHint(TextView textView, String input, String second) {
        // Returns without setting text once the activity is finishing, for example after onCreate
        // has called finish() for a missing area.
        if (isFinishing()) {
            return;
        }
        // The second part runs from the end of the first part to the end of the total. With "ab"
        // and "cde", both spans cover indexes 2 to 5, giving the hint colour and a size of 10 dp,
        // because the true flag means density-independent units.
        String total = input + second;
        int start = input.length();
        int end = total.length();
        SpannableStringBuilder format = new SpannableStringBuilder(total);
        format.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorTextHint)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(10, true);
        format.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(format);
    }

    //執行提交
    private void onSubmit() {
        // Clearing focus fires onFocusChange for the field that had it, so its blur check repaints
        // that box before the submit checks run.
        accountEdit.clearFocus();
        passwordInput.clearFocus();
        confirmInput.clearFocus();
        newPasswordInput.clearFocus();
        newConfirmInput.clearFocus();
        // Storing the values here also sets the baseline that shouldValidate later compares
        // against.
        account = accountEdit.getText().toString();
        password = passwordInput.getText().toString();
        confirmPassword = confirmInput.getText().toString();
        newPassword = newPasswordInput.getText().toString();
        newConfirmPassword = newConfirmInput.getText().toString();

        // Checks run in order: account, password, confirmation, the equality of the two, then the
        // optional second pair. Only the first failing field shows its error, because each failure
        // returns at once.
        if (!checkAccount(account, false)) {
            return;
        }
        if (!checkPassword(password, false)) {
            return;
        }
        if (!checkPasswordConfirm(confirmPassword, false)) {
            return;
        }
        if (!password.equals(confirmPassword)) {
            confirmInvalid = true;
            confirmHint.setText("設定密碼與確認密碼不一致，請重新填寫");
            confirmHint.setTextColor(ContextCompat.getColor(this, R.color.red));
            confirmHint.setVisibility(View.VISIBLE);
            confirmBox.setBackgroundResource(R.drawable.new_register5_input_box_warning);
            return;
        }

        // An empty second password is replaced by the main password, so the presenter gets the
        // same value twice, and the second confirmation is then not checked at all.
        if(newPassword == null || "".equals(newPassword)){
            newPassword = password;
        }else {
            if (!checkNewPassword(newPassword, false)) {//新密碼
                return;
            }
            if (!checkNewPasswordConfirm(newConfirmPassword, false)) {//確認新密碼
                return;
            }

            if (!newPassword.equals(newConfirmPassword)) {
                newConfirmInvalid = true;
                newConfirmMessage.setText("設定密碼與確認密碼不一致，請重新填寫");
                newConfirmMessage.setTextColor(ContextCompat.getColor(this, R.color.red));
                newConfirmMessage.setVisibility(View.VISIBLE);
                newConfirmHintView.setVisibility(View.INVISIBLE);
                newConfirmBox.setBackgroundResource(R.drawable.new_register5_input_box_warning);
                return;
            }
        }

        // When isNetworkAvailable is false, nothing is sent and the page keeps its current state.
        if(!checkNetworkAvailable()) return;

        //開始呼叫註冊的api
        presenter.appRegTwCrop(areaCode, account, password, newPassword, realName, mobile, idCode, checkCode, cropName, cropNo, openUdid, accountType, deviceInfo, channel);
    }

    /**
     * 註冊結束返回的API
     */
    @Override
    public void onRegisterResult(RegisterResultModel data) {
        // A result whose area differs from the one this page was opened with is ignored.
        if(data.getArea() != areaCode){//不是當前地域的結果，不處理
            return;
        }
        try {
            // getData is JSON text. A missing "status" key throws JSONException, which ends in the
            // catch block below.
            JSONObject jsonObj = new JSONObject(data.getData());
            if (jsonObj.getBoolean("status")) {
                sendEvent("sign up company", "success", "");
                // If the network is gone at this point, no dialog or navigation happens and the
                // user stays on this page, even though a success event was already sent.
                if(!checkNetworkAvailable()) return;

                // The "data" value is itself a JSON string and is parsed a second time here.
                JSONObject dataObj = new JSONObject(jsonObj.getString("data"));
                // Without an access_token the server only confirms the registration, so the page
                // moves on without storing any login data.
                if(!dataObj.has("access_token")) {//沒有回傳access_token，僅回傳註冊是否成功

                    showTimedDialog("註冊成功", 1000, true);

                    // The 1100 ms delay is longer than the 1000 ms dialog, so the dialog has
                    // closed before RegisterActivity6 starts. The Handler posts to the looper of
                    // the thread that delivered this result.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent intent = new Intent(RegisterActivity5.this, RegisterActivity6.class);
                            intent.putExtra("KEY_is_bind", false);
                            intent.putExtra("KEY_is_company_register", true);
                            startActivity(intent);
                            finish();
                        }
                    }, 1100);

                    return;
                }

                String access_token = dataObj.getString("access_token");
                // optInt gives 0 when uid or usertype is missing, and that 0 is stored as it is.
                int uid = dataObj.optInt("uid");
                int usertype = dataObj.optInt("usertype");
                ShopApplication.setAccessToken(access_token);
                PrefsHelper.put(this, "ACCESS_UID", uid);
                // usertype is stored under the currency key, so the account type also serves as
                // the currency code.
                PrefsHelper.put(this, "CURRENCY_TYPE", usertype);//货币码=帐号类型
                // account holds the value onSubmit read, which is the one that was sent to the
                // server.
                PrefsHelper.put(this, "LAST_LOGIN_USER_ACCOUNT", account);

                showTimedDialog("註冊成功", 1000, true);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(RegisterActivity5.this, RegisterActivity6.class);
                        intent.putExtra("KEY_is_bind", false);
                        intent.putExtra("KEY_is_company_register", true);
                        startActivity(intent);
                        finish();
                    }
                }, 1100);

            } else {
                // The failure label joins the error code from getErrorCode and the server's info
                // text with "_". A missing "info" key throws and lands in the catch block.
                sendEvent("sign up company", "fail", getErrCode(jsonObj) + "_" + jsonObj.getString("info"));
                showTimedDialog(jsonObj.getString("info"), 3000, true);
            }

        } catch (JSONException err) {
            // Parse errors from either the success path or the failure path end here, with a 3000
            // ms dialog.
            sendEvent("sign up company", "fail", "json解析异常");
            showTimedDialog("數據解析錯誤，請聯繫客服", 3000, true);
            err.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // isFastClick drops repeated taps, so a quick double tap cannot submit twice.
        switch (v.getId()) {
            case R.id.new_regis5_submit_buttonview://註冊下一步按鈕
                if (AppUtils.isFastClick()) return;
                onSubmit();//執行提交資料
                break;
            // The notice frame closes the page without saving anything.
            case R.id.notice_frame://關閉頁面
                if (AppUtils.isFastClick()) return;
                finish();
        }
    }

    /**
     * This step only uses onRegisterResult; the verify and send-code callbacks of RegisterView do
     * nothing here.
     */
    @Override
    public void onVerifyResult(RegisterModel2 data) {

    }

    @Override
    public void onSendCodeResult(RegisterModel1 data) {

    }

    /**
     * Presenter errors produce no message on this page.
     */
    @Override
    public void onApiResult(String message, int code, Object tag) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {//接收所有有focus變化的view
        // Every case follows one pattern. On gaining focus it shows the yellow guide unless
        // shouldValidate says an unchanged rejected value should keep its red message. On losing
        // focus it runs the field's check and restores the normal look on success. Finally it
        // forwards the event to the edit's own onFocusChange.
        switch (v.getId()) {
            case R.id.new_regis5_account_edit:
                if (hasFocus) {
                    // For example, if the last submit stored "abc" and failed, refocusing while
                    // the text is still "abc" keeps the red hint; typing "abcdefg" first makes
                    // shouldValidate true and shows the yellow guide.
                    if (shouldValidate(accountInvalid, account, accountEdit.getText().toString())) {
                        accountBox.setBackgroundResource(R.drawable.new_register5_input_box_focused);
                        accountHint.setText("帳號由英文字母開頭，字母或數字組成，長度為6-16個字元");
                        accountHint.setTextColor(ContextCompat.getColor(this, R.color.yellow));
                        accountHint.setVisibility(View.VISIBLE);
                    }
                } else {
                    String str = accountEdit.getText().toString();
                    boolean result = checkAccount(str, false);
                    if (result) {
                        accountInvalid = false;
                        accountBox.setBackgroundResource(R.drawable.new_register5_input_box);
                        accountHint.setVisibility(View.GONE);
                    }
                }
                accountEdit.onFocusChange(v, hasFocus);
                break;
            case R.id.new_regis5_password_input:
                if (hasFocus) {
                    if (shouldValidate(passwordInvalid, password, passwordInput.getText().toString())) {
                        passwordBox.setBackgroundResource(R.drawable.new_register5_input_box_focused);
                        passwordHint.setText("密碼由字母、數字、符號（除空格）至少兩種以上組成，長度為6-16位");
                        passwordHint.setTextColor(ContextCompat.getColor(this, R.color.yellow));
                        passwordHint.setVisibility(View.VISIBLE);
                    }
                } else {
                    String str = passwordInput.getText().toString();
                    boolean result = checkPassword(str, false);
                    if (result) {
                        passwordInvalid = false;
                        passwordBox.setBackgroundResource(R.drawable.new_register5_input_box);
                        passwordHint.setVisibility(View.GONE);//設定密碼有資料，提示清除
                        // After a valid password loses focus, the confirmation is checked again so
                        // that a mismatch shows at once. An empty confirmation fails
                        // checkPasswordConfirm and turns red at this point, even if the user has
                        // not reached that field yet.
                        String strConfirm = confirmInput.getText().toString();
                        boolean resultConfirm = checkPasswordConfirm(strConfirm, false);
                        if (resultConfirm && str != null && !"".equals(str)) {
                            //檢核密碼成功，繼續驗證確認密碼
                            if (str.equals(strConfirm)) {
                                //密碼和確認密碼相同
                                confirmInvalid = false;
                                confirmBox.setBackgroundResource(R.drawable.new_register5_input_box);
                                confirmHint.setVisibility(View.GONE);
                            } else {
                                confirmInvalid = true;
                                confirmHint.setText("設定密碼與確認密碼不一致，請重新填寫");
                                confirmHint.setTextColor(ContextCompat.getColor(this, R.color.red));
                                confirmHint.setVisibility(View.VISIBLE);
                                confirmBox.setBackgroundResource(R.drawable.new_register5_input_box_warning);
                            }
                        }
                    }
                }
                passwordInput.onFocusChange(v, hasFocus);
                break;
            case R.id.new_regis5_confirm_input:
                if (hasFocus) {
                    if (shouldValidate(confirmInvalid, confirmPassword, confirmInput.getText().toString())) {
                        confirmBox.setBackgroundResource(R.drawable.new_register5_input_box_focused);
                        confirmHint.setText("密碼由字母、數字、符號（除空格）至少兩種以上組成，長度為6-16位");
                        confirmHint.setTextColor(ContextCompat.getColor(this, R.color.yellow));
                        confirmHint.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The confirmation is compared with the live password text, not with the saved
                    // field, and an empty password is reported as a mismatch.
                    String strOri = passwordInput.getText().toString();
                    String str = confirmInput.getText().toString();
                    boolean result = checkPasswordConfirm(str, false);
                    if (result) {
                        //檢核密碼成功，繼續驗證
                        if (strOri == null || "".equals(strOri)) {//確認密碼前面要提示未輸入密碼
                            confirmInvalid = true;
                            confirmHint.setText("設定密碼與確認密碼不一致，請重新填寫");
                            confirmHint.setTextColor(ContextCompat.getColor(this, R.color.red));
                            confirmHint.setVisibility(View.VISIBLE);
                            confirmBox.setBackgroundResource(R.drawable.new_register5_input_box_warning);
                        } else if (strOri.equals(str)) {
                            //密碼和確認密碼相同
                            confirmInvalid = false;
                            confirmBox.setBackgroundResource(R.drawable.new_register5_input_box);
                            confirmHint.setVisibility(View.GONE);
                        } else {
                            confirmInvalid = true;
                            confirmHint.setText("設定密碼與確認密碼不一致，請重新填寫");
                            confirmHint.setTextColor(ContextCompat.getColor(this, R.color.red));
                            confirmHint.setVisibility(View.VISIBLE);
                            confirmBox.setBackgroundResource(R.drawable.new_register5_input_box_warning);
                        }
                    }
                }
                confirmInput.onFocusChange(v, hasFocus);
                break;
            case R.id.new_regis5_new_password_input:
                if (hasFocus) {
                    if (shouldValidate(newPasswordInvalid, newPassword, newPasswordInput.getText().toString())) {
                        newPasswordHintView.setVisibility(View.INVISIBLE);
                        newPasswordBox.setBackgroundResource(R.drawable.new_register5_input_box_focused);
                        newConfirmMessage.setText("密碼由字母、數字、符號（除空格）至少兩種以上組成，長度為6-16位");
                        newConfirmMessage.setTextColor(ContextCompat.getColor(this, R.color.yellow));
                        newConfirmMessage.setVisibility(View.VISIBLE);
                    }
                } else {
                    String str = newPasswordInput.getText().toString();
                    boolean result = checkNewPassword(str, false);
                    if (result) {
                        newPasswordInvalid = false;
                        newPasswordHintView.setVisibility(View.VISIBLE);
                        newPasswordBox.setBackgroundResource(R.drawable.edit_input_box);
                        newConfirmMessage.setVisibility(View.GONE);//設定密碼有資料，提示清除

                        // An empty second confirmation is skipped here, although
                        // checkNewPasswordConfirm has already returned true for it without any
                        // change to the views.
                        String strConfirm = newConfirmInput.getText().toString();
                        boolean resultConfirm = checkNewPasswordConfirm(strConfirm, false);
                        if (strConfirm == null || "".equals(strConfirm)) {
                            //確認密碼未輸入，不檢核
                        } else if (resultConfirm) {
                            //檢核密碼成功，繼續驗證確認密碼
                            if (str.equals(strConfirm)) {
                                //密碼和確認密碼相同
                                newConfirmInvalid = false;
                                newConfirmHintView.setVisibility(View.VISIBLE);
                                newConfirmBox.setBackgroundResource(R.drawable.edit_input_box);
                                newConfirmMessage.setVisibility(View.GONE);
                            } else {
                                newConfirmInvalid = true;
                                newConfirmMessage.setText("設定密碼與確認密碼不一致，請重新填寫");
                                newConfirmMessage.setTextColor(ContextCompat.getColor(this, R.color.red));
                                newConfirmMessage.setVisibility(View.VISIBLE);
                                newConfirmHintView.setVisibility(View.INVISIBLE);
                                newConfirmBox.setBackgroundResource(R.drawable.new_register5_input_box_warning);
                            }
                        }
                    }
                }
                newPasswordInput.onFocusChange(v, hasFocus);
                break;
            case R.id.new_regis5_new_confirm_input:
                if (hasFocus) {
                    if (shouldValidate(newConfirmInvalid, newConfirmPassword, newConfirmInput.getText().toString())) {
                        newConfirmHintView.setVisibility(View.INVISIBLE);
                        newConfirmBox.setBackgroundResource(R.drawable.new_register5_input_box_focused);
                        newConfirmMessage.setText("密碼由字母、數字、符號（除空格）至少兩種以上組成，長度為6-16位");
                        newConfirmMessage.setTextColor(ContextCompat.getColor(this, R.color.yellow));
                        newConfirmMessage.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Blurring the second confirmation first checks the second password again, and
                    // the && stops the confirmation check when that fails. The shared message then
                    // shows the password error instead of a confirmation error.
                    String str = newPasswordInput.getText().toString();
                    String strConfirm = newConfirmInput.getText().toString();
                    boolean result = checkNewPassword(str, false);
                    boolean resultConfirm = result && checkNewPasswordConfirm(strConfirm, false);
                    if (result && resultConfirm) {
                        //檢核密碼成功，繼續驗證確認密碼
                        if (str.equals(strConfirm)) {
                            //密碼和確認密碼相同
                            newConfirmInvalid = false;
                            newConfirmHintView.setVisibility(View.VISIBLE);
                            newConfirmBox.setBackgroundResource(R.drawable.edit_input_box);
                            newConfirmMessage.setVisibility(View.GONE);
                        } else {
                            newConfirmInvalid = true;
                            newConfirmMessage.setText("設定密碼與確認密碼不一致，請重新填寫");
                            newConfirmMessage.setTextColor(ContextCompat.getColor(this, R.color.red));
                            newConfirmMessage.setVisibility(View.VISIBLE);
                            newConfirmHintView.setVisibility(View.INVISIBLE);
                            newConfirmBox.setBackgroundResource(R.drawable.new_register5_input_box_warning);
                        }
                    }
                }
                newConfirmInput.onFocusChange(v, hasFocus);
                break;

        }
    }

    /**
     * 是否要顯示輸入提示：上次檢核未失敗，或內容已被編輯過
     * @param invalid 上次檢核是否失敗
     * @param editBefore 上次提交時的內容
     * @param editAfter 目前的內容
     */
    private boolean shouldValidate(boolean invalid, String editBefore, String editAfter) {
        // True when the last check passed, when nothing has been submitted yet (null), or when the
        // text changed since the submit. For example, invalid with "abc" saved and "abc" current
        // gives false; "abcd" current gives true.
        return !invalid || editBefore == null || !editBefore.equals(editAfter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try{
            // Read only after the manager reports it is initialized; otherwise openUdid keeps
            // whatever value it had before.
            if(OpenUDID_manager.isInitialized()) {
                openUdid = OpenUDID_manager.getOpenUDID();
                AppLog.logError("OpenUDID = " + openUdid);
            }
        }catch (Exception wtf){
            openUdid = "";
            AppLog.logError("OpenUDID = 出異常爲獲取到");
        }

        // A screen view is sent every time the page resumes, including after returning from
        // another screen.
        sendScreenView("sign up company account setting", "", "");

    }

    /**
     * Walks the view tree recursively and gives every non-EditText view a touch listener that
     * hides the keyboard and clears focus from all five inputs. Returning false lets the touch
     * continue, so buttons and checkboxes still get their clicks. Clearing focus also runs the
     * blur checks in onFocusChange.
     */
    public void setUpUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(RegisterActivity5.this, scrollLayout);
                    accountEdit.clearFocus();
                    passwordInput.clearFocus();
                    confirmInput.clearFocus();
                    newPasswordInput.clearFocus();
                    newConfirmInput.clearFocus();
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
