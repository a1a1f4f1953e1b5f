/*
 * Runs the final sign-up step for an account tied to a Facebook identity. It collects a name, an
 * ID number, a password and a password confirmation, then sends them with the values passed in
 * from the previous screen (area, country code, message type, mobile, code, Facebook open id and
 * token). Each field is checked when it loses focus and again on submit, and the result is shown
 * in the field's warning text and background. Server replies arrive through the
 * FacebookRegisterView callbacks and go to handleRegisterReply, which may store a token and then
 * opens FacebookBindingActivity6. The error flags and the snapshot strings are shared between
 * register, the verify methods and onFocusChange, so that a red error stays visible when a field
 * regains focus with the same text.
 */
package com.i7391.i7391App.activity.register;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.i7391.i7391App.callback.FacebookRegisterView;
import com.i7391.i7391App.model.facebook.FacebookRegisteHKMOModel;
import com.i7391.i7391App.model.facebook.FacebookRegisteMainlandModel;
import com.i7391.i7391App.model.facebook.FacebookRegisteTWModel;
import com.i7391.i7391App.model.facebook.FacebookRegisterCodeSMSCheckModel;
import com.i7391.i7391App.model.facebook.FacebookRegisterCodeSMSModel;
import com.i7391.i7391App.presenter.FacebookRegisterApi;
import com.i7391.i7391App.uilibrary.ClearEditText;
import com.i7391.i7391App.uilibrary.util.KeyboardListener;
import com.i7391.i7391App.util.AgreementSpan;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.IdCardValidator;
import com.i7391.i7391App.util.InputFilterHelper;
import com.i7391.i7391App.util.PrefsHelper;
import com.i7391.i7391App.util.RegexValidator;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookBindingActivity5 extends BaseActivity implements FacebookRegisterView, View.OnClickListener, View.OnFocusChangeListener {
    private LinearLayout ll_content;
    private LinearLayout ll_base;
    private RelativeLayout ll_password_length;
    private ClearEditText et_password;
    private CheckBox cb_password;
    private TextView tv_password_warning;
    private RelativeLayout ll_password_confirm_length;
    private ClearEditText et_password_confirm;
    private CheckBox cb_password_confirm;
    private TextView tv_password_confirm_warning;
    private RelativeLayout ll_user_length;
    private ClearEditText et_user;
    private TextView tv_user_warning;
    private ClearEditText et_id_card;
    private Button comBtn;
    private TextView tv_id_card;
    private RelativeLayout ll_id_card;
    private TextView tv_agreement;
    /**
     * Set to true by verifyPassword when it fails; only the focus-loss branch of onFocusChange
     * sets it back to false, and needsRevalidation reads it.
     */
    private boolean isPasswordWrong; //密码输入框 错误状态
    private boolean isPasswordConfirmWrong;//确认密码输入框 错误状态
    /**
     * The four temp strings are filled only in register(). Until the first submit they are null,
     * so needsRevalidation always lets the focus hint replace an error.
     */
    private String tempPasswordConfirmStr;
    private String tempPasswordStr;
    private boolean nameError;
    private String tempNameStr;
    private boolean idCardError;
    private String tempIdCardStr;
    /**
     * Read from the KEY_AREA_CHOOSE extra. It picks both the ID rule in verifyId and the API call
     * in register(); 0 closes the screen in onCreate.
     */
    private int currentArea;
    private String countrycode;
    private String msgtype;
    private String mobile;
    private String code;
    private String open_id;
    private String access_token;
    private FacebookRegisterApi registerApi;
    private InputFilterHelper inputFilterHelper;

    /**
     * setUpUI is attached right after ll_content is bound. Its touch listener uses the edit fields
     * bound further down only when a touch happens, so they are set by then.
     */
    private void findView() {
        ll_content = findViewById(R.id.ll_content);
        ll_base = findViewById(R.id.ll_base);
        setUpUI(ll_content);
        ll_password_length = findViewById(R.id.ll_password_length);
        et_password = findViewById(R.id.et_password);
        cb_password = findViewById(R.id.cb_password);
        tv_password_warning = findViewById(R.id.tv_password_warning);
        ll_password_confirm_length = findViewById(R.id.ll_password_confirm_length);
        et_password_confirm = findViewById(R.id.et_password_confirm);
        cb_password_confirm = findViewById(R.id.cb_password_confirm);
        tv_password_confirm_warning = findViewById(R.id.tv_password_confirm_warning);
        ll_user_length = findViewById(R.id.ll_user_length);
        et_user = findViewById(R.id.et_user);
        tv_user_warning = findViewById(R.id.tv_user_warning);
        et_id_card = findViewById(R.id.et_id_card);
        comBtn = findViewById(R.id.btn_com);
        tv_id_card = findViewById(R.id.tv_id_card);
        ll_id_card = findViewById(R.id.ll_id_card);
        tv_agreement = findViewById(R.id.tv_agreement);
    }

    /**
     * Must run after findView, because every statement here uses views that findView binds.
     */
    private void init() {
        if (inputFilterHelper==null){
            inputFilterHelper=InputFilterHelper.getInstance();
        }
        // A limit of 16 matches the upper bound that verifyPassword and verifyPasswordConfirm
        // enforce, so typing can never exceed the allowed length.
        inputFilterHelper.limitInput(et_password,16);
        inputFilterHelper.limitInput(et_password_confirm,16);
        comBtn.setOnClickListener(this);

        et_password.setOnFocusChangeListener(this);
        et_password_confirm.setOnFocusChangeListener(this);
        et_user.setOnFocusChangeListener(this);
        et_id_card.setOnFocusChangeListener(this);
        // When checked, HideReturnsTransformationMethod shows the password as plain text. When
        // unchecked, PasswordTransformationMethod masks it again.
        cb_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (cb_password.isChecked()) {
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        cb_password_confirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (cb_password_confirm.isChecked()) {
                    et_password_confirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_password_confirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        // Runs on every layout pass. While the confirm field has focus and the keyboard covers
        // part of the window, the content is moved up by a tenth of the covered height. For
        // example, a decor height of 2000 with a visible bottom of 1200 gives a difference of 800
        // and a top padding of -80.
        et_password_confirm.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            //获取当前界面可视部分
            final Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            //获取窗口根视图的高度
            final int screenHeight = getWindow().getDecorView().getHeight();
            //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0
            final int heightDifference = screenHeight - r.bottom;
            if (heightDifference != 0 && et_password_confirm.isFocused()) {
                int height = heightDifference/10;
                ll_content.setPadding(0,-height,0,0);
            }

        }
        );
        // The layout listener above never restores the padding, so this callback resets it to 0
        // when the keyboard hides. Otherwise the content would stay shifted up.
        KeyboardListener.setListener(this, new KeyboardListener.KeyboardCallback() {
            @Override
            public void onKeyboardHidden(int height) {//隐藏键盘后，恢复布局位置
                ll_content.setPadding(0, 0, 0, 0);
            }

            @Override
            public void onKeyboardShown(int height) {//显示键盘后，记录键盘高度
                AppLog.logError("键盘显示 高度" + height);
            }
        });

    }

    /**
     * Returns true when the ID fits the rule for currentArea and then clears idCardError. On any
     * failure it sets idCardError and shows the red error text and background. It does not hide an
     * earlier warning on success; onFocusChange does that.
     */
    private boolean verifyId(String id, boolean userClick) {
        if (id == null || "".equals(id)) {
            idCardError = true;
            tv_id_card.setText("格式錯誤，請重填寫身份證號");
            tv_id_card.setTextColor(ContextCompat.getColor(this, R.color.color_ff5050));
            tv_id_card.setVisibility(View.VISIBLE);
            ll_id_card.setBackgroundResource(R.drawable.bg_et_layout_error);
            return false;
        }
        //按所选地区验证身份证号
        switch (currentArea){
            // Any exception thrown by IdCardValidator is caught below and treated as an invalid
            // ID, so it never leaves this method.
            case 4:
                try {
                    if (IdCardValidator.isValidIdCard(id)) {
                        idCardError = false;//身份证数字格式正确，-------正确状态
                        return true;
                    } else {
                        //身份证数字格式错误，——————错误状态
                        idCardError = true;
                        tv_id_card.setText("格式錯誤，請重填寫身份證號");
                        tv_id_card.setTextColor(ContextCompat.getColor(this, R.color.color_ff5050));
                        tv_id_card.setVisibility(View.VISIBLE);
                        ll_id_card.setBackgroundResource(R.drawable.bg_et_layout_error);
                        return false;
                    }
                }catch (Exception e){
                    //捕获异常，执行的错误状态
                    idCardError = true;
                    tv_id_card.setText("格式錯誤，請重填寫身份證號");
                    tv_id_card.setTextColor(ContextCompat.getColor(this, R.color.color_ff5050));
                    tv_id_card.setVisibility(View.VISIBLE);
                    ll_id_card.setBackgroundResource(R.drawable.bg_et_layout_error);
                    return false;
                }
            // Areas 1, 2 and 3 use regex checks, with 2 and 3 sharing the same rule.
            case 1:
                if (RegexValidator.isTaiwanIdCard(id)) {
                    idCardError = false;//身份证数字格式正确，-------正确状态
                    return true;
                } else {
                    //身份证数字格式错误，——————错误状态
                    idCardError = true;
                    tv_id_card.setText("格式錯誤，請重填寫身份證號");
                    tv_id_card.setTextColor(ContextCompat.getColor(this, R.color.color_ff5050));
                    tv_id_card.setVisibility(View.VISIBLE);
                    ll_id_card.setBackgroundResource(R.drawable.bg_et_layout_error);
                    return false;
                }
            case 2:
            case 3:
                if (RegexValidator.isHkIdCard(id)){
                    idCardError = false;//身份证数字格式正确，-------正确状态
                    return true;
                }else {
                    //身份证数字格式错误，——————错误状态
                    idCardError = true;
                    tv_id_card.setText("格式錯誤，請重填寫身份證號");
                    tv_id_card.setTextColor(ContextCompat.getColor(this, R.color.color_ff5050));
                    tv_id_card.setVisibility(View.VISIBLE);
                    ll_id_card.setBackgroundResource(R.drawable.bg_et_layout_error);
                    return false;
                }
            // The empty check at the top has already returned for null or "", so this case always
            // returns true.
            case 5:
                //此地区只要求非空
                if (id != null && !"".equals(id)) {
                    idCardError = false;
                    return true;
                } else {
                    idCardError = true;
                    tv_id_card.setText("格式錯誤，請重填寫身份證號");
                    tv_id_card.setTextColor(ContextCompat.getColor(this, R.color.color_ff5050));
                    tv_id_card.setVisibility(View.VISIBLE);
                    ll_id_card.setBackgroundResource(R.drawable.bg_et_layout_error);
                    return false;
                }
            // This branch covers area 0 and any other unlisted value.
            default:
                //未知地区，显示错误状态
                idCardError = true;
                tv_id_card.setText("格式錯誤，請重填寫身份證號");
                tv_id_card.setTextColor(ContextCompat.getColor(this, R.color.color_ff5050));
                tv_id_card.setVisibility(View.VISIBLE);
                ll_id_card.setBackgroundResource(R.drawable.bg_et_layout_error);
                return false;
        }

    }

    /**
     * 验证 用户
     */
    private boolean verifyUserName(String userName, boolean userClick){
        // The length is counted in Java chars. For example, a three-character name passes this
        // check and then faces the pattern check below. The "" test is also covered by length() <
        // 2.
        if (userName == null || "".equals(userName) || userName.length()<2 || userName.length()>4){
            nameError = true;
            tv_user_warning.setText("格式錯誤，長度為2-4個中文字元");
            tv_user_warning.setTextColor(ContextCompat.getColor(this, R.color.color_ff5050));
            tv_user_warning.setVisibility(View.VISIBLE);
            ll_user_length.setBackgroundResource(R.drawable.bg_et_layout_error);
            return false;
        }
        // On success nameError is left unchanged here; the focus-loss branch in onFocusChange
        // clears it.
        if(RegexValidator.isChineseName(userName)){
            //验证通过，名字为中文字符，正确状态
            return true;
        }else {
            //验证不通过，名字中存在非中文的字符，错误状态
            nameError = true;
            tv_user_warning.setText("格式錯誤，長度為2-4個中文字元");
            tv_user_warning.setTextColor(ContextCompat.getColor(this, R.color.color_ff5050));
            tv_user_warning.setVisibility(View.VISIBLE);
            ll_user_length.setBackgroundResource(R.drawable.bg_et_layout_error);
            return false;
        }
    }

    private boolean verifyPasswordConfirm(String password,boolean userClick){

        // The length rule comes first, so a 3-character confirmation gets the length message
        // rather than the composition message.
        if (password ==null || "".equals(password)|| password.length()<6||password.length()>16){
            isPasswordConfirmWrong = true;
            tv_password_confirm_warning.setText("密碼在6-16字元內，請重新填寫");
            tv_password_confirm_warning.setTextColor(ContextCompat.getColor(this, R.color.color_ff5050));
            tv_password_confirm_warning.setVisibility(View.VISIBLE);
            ll_password_confirm_length.setBackgroundResource(R.drawable.bg_et_layout_error);
            return false;
        }
        if (RegexValidator.isValidPassword(password)){
            //密码组成符合规则，正确状态
            return true;
        }else{
            //密码组成不符合规则，错误状态
            isPasswordConfirmWrong = true;
            tv_password_confirm_warning.setText("密碼由字母、數字、符號（除空格）至少兩種以上組成");
            tv_password_confirm_warning.setTextColor(ContextCompat.getColor(this, R.color.color_ff5050));
            tv_password_confirm_warning.setVisibility(View.VISIBLE);
            ll_password_confirm_length.setBackgroundResource(R.drawable.bg_et_layout_error);
            return false;
        }
    }
    private boolean verifyPassword(String password, boolean userClick){
        // Same two-stage check as verifyPasswordConfirm, but it writes to the password field's
        // warning and flag.
        if (password == null || "".equals(password) || password.length()<6||password.length()>16){
            isPasswordWrong = true;
            tv_password_warning.setText("密碼在6-16字元內，請重新填寫");
            tv_password_warning.setTextColor(ContextCompat.getColor(this, R.color.color_ff5050));
            tv_password_warning.setVisibility(View.VISIBLE);
            ll_password_length.setBackgroundResource(R.drawable.bg_et_layout_error);
            return false;
        }
        if (RegexValidator.isValidPassword(password)){
            //密码组成符合规则，正确状态
            return true;
        }else{
            //密码组成不符合规则，错误状态
            isPasswordWrong = true;
            tv_password_warning.setText("密碼由字母、數字、符號（除空格）至少兩種以上組成");
            tv_password_warning.setTextColor(ContextCompat.getColor(this, R.color.color_ff5050));
            tv_password_warning.setVisibility(View.VISIBLE);
            ll_password_length.setBackgroundResource(R.drawable.bg_et_layout_error);
            return false;
        }
    }

    /**
     * Decides whether focusing a field may replace its display with the neutral hint. For example,
     * if a submit left tempPasswordStr as "abc" with isPasswordWrong true, refocusing with "abc"
     * returns false and the red error stays, while "abcd" returns true.
     */
    private boolean needsRevalidation(boolean invalid,String oldStr,String newStr){
        if (!invalid){ //false ，表示当前无错误状态显示，直接显示提示
            return  true;
        }
        if (oldStr==null) return true;//之前保存的值为null时，直接显示提示
        //当前值与出错时的值相同，保留错误状态显示
        return !oldStr.equals(newStr);
    }

    /**
     * 进行注册操作
     */
    private void register() {
        // Focus is dropped from every field before the values are read, which ends any editing in
        // progress and sends a focus-loss event to the field that had focus.
        et_password.clearFocus();
        et_password_confirm.clearFocus();
        et_user.clearFocus();
        et_id_card.clearFocus();
        // The ID is upper-cased the same way as in the focus-loss path, so both paths check the
        // same text.
        tempIdCardStr = et_id_card.getText().toString().toUpperCase();
        tempNameStr = et_user.getText().toString();
        tempPasswordStr = et_password.getText().toString();
        tempPasswordConfirmStr = et_password_confirm.getText().toString();

        //先验证用户名字规则
        if (!verifyUserName(tempNameStr,false)) return;
        //验证身份证号规则
        if (!verifyId(tempIdCardStr,false)) return;
        //验证 密码规则
        if (!verifyPassword(tempPasswordStr,false)) return;
        if (!verifyPasswordConfirm(tempPasswordConfirmStr,false)) return;
        // Reached only when both passwords meet the format rules. For example, "abc123" against
        // "abc124" passes both format checks and then stops here with the mismatch message.
        if (!tempPasswordStr.equals(tempPasswordConfirmStr)){
            isPasswordConfirmWrong = true;
            tv_password_confirm_warning.setText("設定密碼與確認密碼不一致，請重新填寫");
            tv_password_confirm_warning.setTextColor(ContextCompat.getColor(this, R.color.color_ff5050));
            tv_password_confirm_warning.setVisibility(View.VISIBLE);
            ll_password_confirm_length.setBackgroundResource(R.drawable.bg_et_layout_error);
            return;
        }
        // Nothing is sent when checkNetworkAvailable returns false.
        if (!checkNetworkAvailable()) return;

        // Area 4 uses the mainland call and 1 the Taiwan call with an extra "" argument. Areas 2
        // and 3 make the same Hong Kong/Macau call with msgtype and "0". Any other area sends
        // nothing.
        switch (currentArea){
            case 4:
                registerApi.registerMainlandFacebookUser(open_id,access_token,tempPasswordStr,tempNameStr,countrycode,mobile,tempIdCardStr,code);
                break;
            case 1:
                registerApi.registerTaiwanFacebookUser(open_id,access_token,tempPasswordStr,"",tempNameStr,countrycode,mobile,tempIdCardStr,code);
                break;
            case 2:
                registerApi.registerHongKongMacauFacebookUser(msgtype,open_id,access_token,tempPasswordStr,"0",tempNameStr,mobile,countrycode,tempIdCardStr,code);
                break;
            case 3:
                registerApi.registerHongKongMacauFacebookUser(msgtype,open_id,access_token,tempPasswordStr,"0",tempNameStr,mobile,countrycode,tempIdCardStr,code);
                break;
            default:
                break;

        }
    }

    /**
     * The callbacks left empty here are part of FacebookRegisterView but do nothing on this
     * screen.
     */
    @Override
    public void onApiResult(String message, int code, Object tag) {

    }

    @Override
    public void showRegisterSms(FacebookRegisterCodeSMSModel registerCodeSMSModel) {

    }

    @Override
    public void showRegisterSmsCheck(FacebookRegisterCodeSMSCheckModel registerCodeSMSCheckModel) {

    }

    /**
     * On success the model's data string is parsed as JSON by handleRegisterReply. Otherwise that
     * same string is shown as the dialog message for 3000 ms.
     */
    @Override
    public void showRegisterMainland(FacebookRegisteMainlandModel registerMainland) {
        if (registerMainland.isSuccess()) {
            handleRegisterReply(registerMainland.getData());
        }
        else showTimedDialog(registerMainland.getData(), 3000, true);
    }

    @Override
    public void showRegisterHKMO(FacebookRegisteHKMOModel registerHKMO) {
        if (registerHKMO.isSuccess()){
            handleRegisterReply(registerHKMO.getData());
        }else{
            showTimedDialog(registerHKMO.getData(), 3000, true);
        }
    }

    @Override
    public void showRegisterTW(FacebookRegisteTWModel registerTW) {
        if (registerTW.isSuccess()){
            handleRegisterReply(registerTW.getData());
        }else{
            showTimedDialog(registerTW.getData(), 3000, true);
        }
    }

    /**
     * Expects JSON with a boolean "status", a "data" field holding a JSON object encoded as a
     * string, and "info" on failure. A true status with no network does nothing. Malformed JSON
     * sends an event with code "-1" and shows a parse-error dialog.
     */
    private void handleRegisterReply(String data){
        try {
            JSONObject jsonObject = new JSONObject(data);
            if(jsonObject.getBoolean("status")){
                if (checkNetworkAvailable()) {
                    // "data" is read as a string and parsed a second time because the nested
                    // object arrives encoded as text.
                    JSONObject dataJson = new JSONObject(jsonObject.getString("data"));
                    if (!dataJson.has("access_token")) {
                        showTimedDialog("註冊成功", 1000, true);
                        // The 1100 ms delay is longer than the 1000 ms dialog, so the success
                        // message has finished before the next screen opens. KEY_is_bind false
                        // tells FacebookBindingActivity6 that this is a new sign-up.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Intent intent = new Intent(FacebookBindingActivity5.this, FacebookBindingActivity6.class);
                                intent.putExtra("KEY_is_bind", false);
                                startActivity(intent);
                                finish();
                                AppLog.logError("資料符合要求，Facebook快色註冊完成");
                            }
                        }, 1100L);
                    } else {
                        // When the reply includes a token, it is stored in ShopApplication before
                        // navigating. FacebookBindingActivity6 checks that token to choose between
                        // the main screen and login.
                        String access_token = dataJson.getString("access_token");
                        // optInt gives 0 when "uid" or "usertype" is missing, and that 0 is what
                        // gets stored in the prefs.
                        int uid = dataJson.optInt("uid");
                        int usertype = dataJson.optInt("usertype");
                        ShopApplication.setAccessToken(access_token);
                        PrefsHelper.put(this, "ACCESS_UID", uid);
                        PrefsHelper.put(this, "CURRENCY_TYPE", usertype);

                            showTimedDialog("註冊成功", 1000, true);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(FacebookBindingActivity5.this, FacebookBindingActivity6.class);
                                    intent.putExtra("KEY_is_bind", false);
                                    startActivity(intent);
                                    finish();
                                    AppLog.logError("資料符合要求，Facebook快色註冊完成");
                                }
                            }, 1100L);
                    }
                }
            }else{
                // A false status sends a failure event with the code from getErrCode, then shows
                // the server's "info" text.
                sendEvent("fb sign up new","fail",
                        "" + getErrCode(jsonObject));
                showTimedDialog(jsonObject.getString("info"), 3000, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sendEvent("fb sign up new","fail",
                    "-1");
            showTimedDialog("數據解析錯誤，請聯繫客服", 3000, true);
        }
    }
    /**
     * Each case first calls AppUtils.isFastClick and returns if it reports a fast click, so a
     * quick double tap does not register twice. notice_frame is the header view given this
     * listener in onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                finish();
                break;
            case R.id.btn_com:
                if (AppUtils.isFastClick()) return;
                register();
                break;
            case R.id.ll_password:
                if (AppUtils.isFastClick()) return;
                //展开密码输入区；再次点击且密码为空时收起
                if (ll_password_length.getVisibility() == View.GONE){
                    ll_password_length.setVisibility(View.VISIBLE);
                }else{
                    String str = et_password.getText().toString();
                    if (str==null || "".equals(str)){
                        ll_password_length.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * For each field, gaining focus shows a black hint on the focus background unless
     * needsRevalidation keeps a current error. Losing focus validates the text and, on success,
     * clears the flag, restores the default background and hides the warning. Every case then
     * passes the event on to the field's own onFocusChange.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.et_password:
                //密码 输入框
                if (hasFocus){
                    if (needsRevalidation(isPasswordWrong,tempPasswordStr,et_password.getText().toString())) {
                        ll_password_length.setBackgroundResource(R.drawable.bg_et_layout_hasfocus);
                        tv_password_warning.setText("密碼由字母、數字、符號（除空格）至少兩種以上組成，長度為6-16位");
                        tv_password_warning.setTextColor(ContextCompat.getColor(this, R.color.color_black));
                        tv_password_warning.setVisibility(View.VISIBLE);
                    }
                }else{
                    //false 失去焦点时，验证操作
                    String str = et_password.getText().toString();
                    if (verifyPassword(str,false)){
                        //密码格式正确，并失去焦点
                        isPasswordWrong = false;
                        ll_password_length.setBackgroundResource(R.drawable.bg_et_layout_default);
                        tv_password_warning.setVisibility(View.GONE);

                        //——————————————————根据判断确认密码是否存在分为两种执行方式——————————————
                        //判断确认密码输入框中，是否为空，为空，不执行确认密码验证流程
                        String etStr = et_password_confirm.getText().toString();
                        if (etStr != null && !"".equals(etStr)){
                            if (verifyPasswordConfirm(etStr,false)){
                                //确认密码格式正确，并失去焦点
                                if (str.equals(etStr)){
                                    //输入密码与确认密码相同，清除确认密码的错误状态
                                    isPasswordConfirmWrong = false;
                                    ll_password_confirm_length.setBackgroundResource(R.drawable.bg_edittext_normal);
                                    tv_password_confirm_warning.setVisibility(View.GONE);
                                }else {
                                    //输入密码与确认密码不同，显示确认密码的错误状态
                                    isPasswordConfirmWrong = true;
                                    tv_password_confirm_warning.setText("設定密碼與確認密碼不一致，請重新填寫");
                                    tv_password_confirm_warning.setTextColor(ContextCompat.getColor(this, R.color.color_ff5050));
                                    tv_password_confirm_warning.setVisibility(View.VISIBLE);
                                    ll_password_confirm_length.setBackgroundResource(R.drawable.bg_et_layout_error);
                                }
                            }
                        }
                        //———————————————————————————————————————————————————————————————————————
                    }
                }
                et_password.onFocusChange(v, hasFocus);
                break;
            case R.id.et_password_confirm:
                //确认密码
                if (hasFocus){
                    if (needsRevalidation(isPasswordConfirmWrong,tempPasswordConfirmStr,et_password_confirm.getText().toString())) {
                        ll_password_confirm_length.setBackgroundResource(R.drawable.bg_et_layout_hasfocus);
                        tv_password_confirm_warning.setText("密碼由字母、數字、符號（除空格）至少兩種以上組成，長度為6-16位");
                        tv_password_confirm_warning.setTextColor(ContextCompat.getColor(this, R.color.color_black));
                        tv_password_confirm_warning.setVisibility(View.VISIBLE);
                    }

                }else{
                    //false 失去焦点时，验证操作
                    String pass = et_password.getText().toString();
                    String str = et_password_confirm.getText().toString();
                    // The && short-circuits. If the password itself is invalid, its error is drawn
                    // on the password field and the confirmation is not checked.
                    if (verifyPassword(pass,false) && verifyPasswordConfirm(str,false)){
                            if (pass.equals(str)){
                                isPasswordConfirmWrong = false;
                                ll_password_confirm_length.setBackgroundResource(R.drawable.bg_et_layout_default);
                                tv_password_confirm_warning.setVisibility(View.GONE);
                            }else {
                                isPasswordConfirmWrong = true;
                                tv_password_confirm_warning.setText("設定密碼與確認密碼不一致，請重新填寫");
                                tv_password_confirm_warning.setTextColor(ContextCompat.getColor(this, R.color.color_ff5050));
                                tv_password_confirm_warning.setVisibility(View.VISIBLE);
                                ll_password_confirm_length.setBackgroundResource(R.drawable.bg_et_layout_error);
                            }

                      }
                }
                et_password_confirm.onFocusChange(v, hasFocus);
                break;
            case R.id.et_user:
                //用户名
                if (hasFocus){
                    // The name hint is shown unless a name error is still current for unchanged
                    // text.
                    if (needsRevalidation(nameError, tempNameStr, et_user.getText().toString())) {
                        ll_user_length.setBackgroundResource(R.drawable.bg_et_layout_hasfocus);
                        tv_user_warning.setText("不實姓名無法交易取款，長度為2-4個字元");
                        tv_user_warning.setTextColor(ContextCompat.getColor(this, R.color.color_black));
                        tv_user_warning.setVisibility(View.VISIBLE);
                    }
                }else {
                    String str = et_user.getText().toString();
                    if (verifyUserName(str,false)){
                        nameError = false;
                        ll_user_length.setBackgroundResource(R.drawable.bg_et_layout_default);
                        tv_user_warning.setVisibility(View.GONE);
                    }
                }
                et_user.onFocusChange(v, hasFocus);
                break;
            case R.id.et_id_card:
                //身份证号码
                if (hasFocus){
                    if (needsRevalidation(idCardError,tempIdCardStr,et_id_card.getText().toString())) {
                      ll_id_card.setBackgroundResource(R.drawable.bg_et_layout_hasfocus);
                      tv_id_card.setText("作為驗證依據，請填寫真實資料");
                      tv_id_card.setTextColor(ContextCompat.getColor(this, R.color.color_black));
                      tv_id_card.setVisibility(View.VISIBLE);
                    }
                }else{
                    // Upper-cased before checking, matching the value register() stores in
                    // tempIdCardStr.
                    String str = et_id_card.getText().toString().toUpperCase();
                    if (verifyId(str,false)){
                        idCardError = false;
                        ll_id_card.setBackgroundResource(R.drawable.bg_et_layout_default);
                        tv_id_card.setVisibility(View.GONE);
                    }
                }
                et_id_card.onFocusChange(v, hasFocus);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen-view event is sent on every resume, not only on first creation.
        sendScreenView("fb login new account","","");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash returns true, setup stops before any layout is inflated.
        if (redirectToSplash(savedInstanceState)) return;
        LayoutInflater.from(this).inflate(R.layout.layout_common_content, rootView);
        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.register_account));
        showNoticeImage(R.drawable.ic_facebook_black);
        noticeFrame.setOnClickListener(this);

        // An absent area extra gives 0, which matches no case in verifyId or register, so the
        // screen is closed.
        currentArea = getIntent().getIntExtra("KEY_AREA_CHOOSE",0);
        countrycode = getIntent().getStringExtra("KEY_countrycode_REGISTER");
        msgtype = getIntent().getStringExtra("KEY_msgtype_REGISTER");
        mobile = getIntent().getStringExtra("KEY_mobile_REGISTER");
        code = getIntent().getStringExtra("KEY_code_REGISTER");
        open_id = getIntent().getStringExtra("KEY_FACEBOOK_OPEN_ID");
        access_token = getIntent().getStringExtra("KEY_FACEBOOK_TOKEN");

        if (currentArea == 0) finish();

        // The activity is both the context and the FacebookRegisterView that receives results.
        registerApi = new FacebookRegisterApi(this,this);
        findView();
        String str = getResources().getString(R.string.register_terms);
        SpannableString spannableString = new SpannableString(str);
        AgreementSpan agreementSpan = new AgreementSpan(this,1);
        // Only the text from index 10 to the end of register_terms becomes the clickable
        // AgreementSpan; LinkMovementMethod below is what makes the span respond to taps.
        spannableString.setSpan(agreementSpan, 10, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_agreement.setText(spannableString);
        //利用超级链接地址跳转
        tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        //将超链接的背景颜色设置为透明色
        tv_agreement.setHighlightColor(0);

        init();
    }

    /**
     * Walks the view tree. Every view that is not an EditText gets a touch listener that hides the
     * keyboard and clears focus from all four fields, which sends their focus-loss events.
     * Returning false lets the touch still reach the view's own handling, so buttons keep working.
     */
    public  void setUpUI(View view) {
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(FacebookBindingActivity5.this,ll_content);
                    et_password.clearFocus();
                    et_password_confirm.clearFocus();
                    et_user.clearFocus();
                    et_id_card.clearFocus();
                    return false;
                    }});
            }
        // ViewGroups are both given the listener above and descended into, so every nested child
        // is covered.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                View innerView = ((ViewGroup)view).getChildAt(i);//对子View重复上述操作
                setUpUI(innerView);
            }
        }
    }

}
