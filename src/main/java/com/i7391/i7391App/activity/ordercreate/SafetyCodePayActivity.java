/*
 * Runs the SMS-code step of a balance payment for one order: the user asks for a code, types it
 * with their trade password, and the order is paid. requestSmsCode works out the area code and
 * asks SafetyCodePresenter to send a code. The reply reaches showSafetyCodePay, which starts the
 * countdown handler; the handler keeps the send link disabled until the countdown ends.
 * confirmSmsCode checks the inputs and calls PaymentApi.pay in "mobile" mode, and
 * showSafetyPayDefault opens PayResultActivity on success. The order id and receiveMobileType
 * come from the launching intent, and onCreate must bind every view before initCountdownHandler
 * and initListeners run.
 */
package com.i7391.i7391App.activity.ordercreate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.reset.RetrievePaymentPasswordActivity1;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.SafetyCodePayView;
import com.i7391.i7391App.callback.SafetyPayDefaultView;
import com.i7391.i7391App.model.SafetyCodePayModel;
import com.i7391.i7391App.model.SafetyCodePayOutTimeModel;
import com.i7391.i7391App.model.SafetyPayDefaultModel;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.presenter.PaymentApi;
import com.i7391.i7391App.presenter.SafetyCodePresenter;
import com.i7391.i7391App.util.AppLog;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.InputFilterHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信获取验证码
 */
public class SafetyCodePayActivity extends BaseActivity implements SafetyCodePayView, SafetyPayDefaultView, View.OnClickListener {

  private EditText passwordEdit; //密码输入框
  private TextView sendCodeText; //点击发送验证码
  private Button confirmButton; //确定按钮
  private TextView notGetCodeText; //没有接收短信验证码
  private TextView retrievePasswordText; //找回密码按钮


  private SafetyCodePresenter smsRequest; //短信验证码
  private PaymentApi payRequest;         //余额支付
  private String nationCode;             //手机区号
  private UserInfor userInfo;            //用户信息保存
  private int receiveMobileType;
  private InputFilterHelper inputLimiter;//输入长度限制器
  String orderId; //订单号
  private Handler countdownHandler; //倒计时Hander
  private LinearLayout rootLayout; //获取layout
  private LinearLayout areaCodeLayout; // 区号布局容器
  private RadioButton hkRadio; // 中国香港
  private RadioButton macauRadio; // 中国澳门
  private EditText codeEdit; // 短信验证码输入框
  /**
   * Shared by all countdown ticks. Each tick lowers it by one, and it is reset to 180 at zero so
   * the next successful send starts a full countdown.
   */
  private int countdownSeconds=180;//倒计时秒数



  // 发送短信验证码
  private void requestSmsCode() {
    // Only a type-2 user with an empty stored area code picks one on screen. Every other user
    // sends whatever getVcNationcode holds. The same condition decides, in onCreate, whether the
    // radio layout is shown, so the two checks must stay in step.
    if (userInfo.getTiUserType() == 2 && "".equals(userInfo.getVcNationcode())) {
      if (macauRadio.isChecked()) {
        nationCode = "853";
      } else {
        if (hkRadio.isChecked()) {
          nationCode = "852";
        } else {
          // Neither radio is checked, so nothing is sent and the send link stays enabled.
          showTimedDialog("請選擇國際區碼",  2000, false);
          return;
        }
      }
    } else {
      nationCode = userInfo.getVcNationcode();
    }
    sendEvent("balance payment", "SMS get code", "");
    if (checkNetworkAvailable()) {
      // Disabled before the request so a second tap cannot send twice. It is enabled again by
      // showSafetyCodePay when the server answers with status false, by onApiResult when the
      // request fails, or by the countdown when it reaches zero. If the network check fails, the
      // link is never disabled.
      sendCodeText.setEnabled(false);
      smsRequest.sendCode(nationCode);
    }
  }

  /**
   * 初始化倒计时Handler
   */
  private void initCountdownHandler() {
    // Created in onCreate on the main thread, so with no Looper argument it posts to the main
    // looper and its ticks may touch views directly.
    countdownHandler = new Handler() {
      public void handleMessage(Message msg) {
        // Only message 0 is used. A tick shows the seconds left, lowers the count, and posts
        // itself again one second later. Starting from 180, the label reads 180, 179, … 1. The
        // next message, about 180 seconds after the first, finds 0 and restores the link.
        if (msg.what == 0) {
          if (countdownSeconds > 0) {
            sendCodeText.setText("重新發送(" + countdownSeconds + ")");
            sendCodeText.setBackgroundResource(R.drawable.send_code_text_bg_countdown);
            countdownSeconds--;
            sendCodeText.setEnabled(false);
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
          } else {
            // Reset here, not at send time, so a send always begins counting from 180.
            countdownSeconds=180;
            sendCodeText.setText(getString(R.string.send_code_text));
            sendCodeText.setBackgroundResource(R.drawable.send_code_text_bg);
            sendCodeText.setEnabled(true);
            // Clears any tick still queued, so the chain ends here.
            countdownHandler.removeMessages(0);
          }
        }
      }
    };
  }

  /**
   * 校验验证码与交易密码并支付
   */
  private void confirmSmsCode() {
    // Only checks that a radio is selected. The pay call below takes no area code.
    if (userInfo.getTiUserType() == 2 && "".equals(userInfo.getVcNationcode())) {
      if (!(macauRadio.isChecked()) && !(hkRadio.isChecked())) {
        showTimedDialog("請選擇國際區碼", 2000, false);
        return;
      }
    }
    String codeStr = codeEdit.getText().toString();
    String passwordStr = passwordEdit.getText().toString();
    if (codeStr == null || "".equals(codeStr)) {
      showTimedDialog("請輸入驗證碼", 2000, false);
      return;
    } else {
      // The code must be exactly four characters; for example "123" and "12345" are both rejected
      // before any request is made.
      if (codeStr.length() != 4) {
        showTimedDialog("驗證碼錯誤，請查看簡訊再次輸入", 2000, false);
        return;
      }
    }
    if (passwordStr == null || "".equals(passwordStr)) {
      showTimedDialog(getResources().getString(R.string.password_not_empty), 2000, false);
      return;
    } else {
      // The upper limit of 16 matches the input cap set on passwordEdit in initListeners.
      if (passwordStr.length() < 1 || passwordStr.length() > 16) {
        showTimedDialog(getResources().getString(R.string.password_length_error), 2000, false);
        return;
      }
    }
    sendEvent("balance payment", "SMS confirm", "");
    if (checkNetworkAvailable()) {
      // Pays in "mobile" mode with the password and the SMS code; the other arguments are a fixed
      // 0 or empty strings. The answer comes back through showSafetyPayDefault or onApiResult.
      payRequest.pay(0, "mobile", passwordStr, orderId, "", "", codeStr, "");
    }
  }

  /**
   *初始化侦听器
   */
  private void initListeners() {
    inputLimiter = InputFilterHelper.getInstance();
    retrievePasswordText.setOnClickListener(this);

    // When a radio becomes checked, it unchecks the other, so at most one area code is selected.
    // Unchecking fires the other listener with isChecked false, and that listener then does
    // nothing, so the two listeners never loop.
    hkRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          sendEvent("balance payment", "SMS international area code", "");
          macauRadio.setChecked(false);
        }
      }
    });

    macauRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          sendEvent("balance payment", "SMS international area code", "");
          hkRadio.setChecked(false);
        }
      }
    });

    // Tests isFocused rather than hasFocus, so the event is logged only when the field gains
    // focus.
    passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (passwordEdit.isFocused()) {
          sendEvent("balance payment", "SMS password", "");
        }
      }
    });

    codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (codeEdit.isFocused()) {
          sendEvent("balance payment", "SMS code", "");//点击输入验证码
        }
      }
    });

    // Caps the password at 16 characters, the same bound confirmSmsCode enforces.
    inputLimiter.limitInput(passwordEdit, 16);
    noticeFrame.setOnClickListener(this);
    sendCodeText.setOnClickListener(this);
    confirmButton.setOnClickListener(this);
    notGetCodeText.setOnClickListener(this);
  }
// 获取验证码
  @Override
  public void showSafetyCodePay(SafetyCodePayModel model) {
    // The payload is a JSON string. Its boolean "status" picks the branch, and "info" holds the
    // message shown to the user.
    String response = model.getData();
    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(response);
      if (jsonObject.getBoolean("status")) { // 发送成功
        // Starts the countdown; the first tick runs at once and disables the link.
        countdownHandler.sendEmptyMessage(0);
        showTimedDialog(jsonObject.getString("info"), 1000, true);
      } else {
        sendCodeText.setEnabled(true);
        // A session or login error code replaces the server message with the login-expired dialog.
        if (handleSessionMessage(jsonObject.getString("info")) || handleLoginCode(getErrCode(jsonObject))) {
          showLoginExpiredDialog(false);
        } else {
          showTimedDialog(jsonObject.getString("info"), 3000, false);
        }
      }
    } catch (JSONException e) {
      showTimedDialog(getResources().getString(R.string.data_analysis_error_kf), 3000, false);
      e.printStackTrace();
    }
  }

  /**
   * Left empty; the self-sent SMS check and its reply belong to SafetyCodePayOutTimeActivity.
   */
  @Override
  public void showSafetyCodeTimeout(SafetyCodePayOutTimeModel model) { }

  @Override
  public void onApiResult(String response, int statusCode, Object extra) { // 验证失败
    // The analytics label joins the status code and the response with "_".
    sendEvent("balance payment", "SMS fail", statusCode + "_" + response);
    if (countdownHandler != null && !countdownHandler.hasMessages(0)) sendCodeText.setEnabled(true);
    showTimedDialog(response, 3000, false);
  }

  /**
   * 处理验证是否成功
   */
  @Override
  public void showSafetyPayDefault(SafetyPayDefaultModel safetyPayDefaultModel) {
    // Only a successful model is parsed; otherwise this callback shows nothing.
    if (safetyPayDefaultModel.isSuccess()) {
      AppLog.logError(safetyPayDefaultModel.getData());
      // 解析json
      JSONObject jsonObject = null;
      try {
        jsonObject = new JSONObject(safetyPayDefaultModel.getData());
        if (jsonObject.getBoolean("status")) {
          sendEvent("balance payment", "SMS success", "");
          // Opens the result screen with the balance-payment title, a fixed success type and the
          // order id. This activity is not finished, so it stays on the back stack.
          Intent intent = new Intent(SafetyCodePayActivity.this, PayResultActivity.class);
          intent.putExtra("KEY_ORDER_PAY_TYPE_NAME", getResources().getString(R.string.balance_payment));//页面标题
          intent.putExtra("KEY_ORDER_PAY_SUCCESS_TYPE", 3);//支付方式
          intent.putExtra("KEY_ORDER_ID", orderId);//订单ID
          startActivity(intent);
        } else {
          //验证转账失败
          sendEvent("balance payment", "SMS fail", getErrCode(jsonObject)+"_"+jsonObject.getString("info"));
          // The same session and login checks as the send-code reply, after logging the error code
          // and message.
          if (handleSessionMessage(jsonObject.getString("info")) || handleLoginCode(getErrCode(jsonObject))) {
            showLoginExpiredDialog(false);
          } else {
            showTimedDialog(jsonObject.getString("info"), 3000, false);
          }
        }
      } catch (JSONException e) {
        sendEvent("balance payment", "SMS fail", "json解析异常");
        showTimedDialog("數據解析錯誤，請聯繫客服", 3000, true);//json解析错误
        e.printStackTrace();
      }
    }
  }
  //点击监听
  @Override
  public void onClick(View view) {
    // Every case first calls AppUtils.isFastClick, so rapid repeat taps are dropped before any
    // request or navigation.
    switch (view.getId()) {
      case R.id.notice_frame:
        if (AppUtils.isFastClick()) return;
        // Hides the keyboard before closing, so it does not stay up over the previous screen.
        AppUtils.hideSoftInputForView(SafetyCodePayActivity.this, view);
        finish();
        break;
      case R.id.retrieve_password_text:
        if (AppUtils.isFastClick()) return;
        startActivity(new Intent(SafetyCodePayActivity.this, RetrievePaymentPasswordActivity1.class));//找回交易密码
        break;
      case R.id.send_code_text:
        if (AppUtils.isFastClick()) return;
        requestSmsCode();
        break;
      case R.id.confirm_button:
        if (AppUtils.isFastClick()) return;
        confirmSmsCode();
        break;
      case R.id.payOutTime_text://点击没有接收短信
        if (AppUtils.isFastClick()) return;
        sendEvent("balance payment", "SMS not get code", "");
        // receiveMobileType is forwarded under the same key this screen reads it from in onCreate.
        if (checkNetworkAvailable()) {
          Intent intentPayOutTime = new Intent(SafetyCodePayActivity.this, SafetyCodePayOutTimeActivity.class);
          intentPayOutTime.putExtra("KEY_ORDER_PAY_TYPE_SHOW_ReceiveMobile", receiveMobileType);
          intentPayOutTime.putExtra("KEY_ORDER_ID", orderId);
          startActivity(intentPayOutTime);
        }
        break;
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When redirectToSplash returns true, setup stops before the layout is inflated, so the view
    // fields stay null.
    if (redirectToSplash(savedInstanceState)) return;
    // The screen layout is inflated into the rootView supplied by BaseActivity, under its title
    // bar and close icon.
    LayoutInflater.from(this).inflate(R.layout.activity_safety_code_pay, rootView);
    applyDefaultStatusBarColor();
    showSubtitle(getResources().getString(R.string.balance_payment_title));
    showNoticeImage(R.drawable.ic_close);
    noticeFrame.setOnClickListener(this);
    //参数从上个页面传参
    Intent intent = getIntent();
    orderId = intent.getStringExtra("KEY_ORDER_ID"); // 订单ID
    // Defaults to 1 when the extra is missing, and a value of 1 hides the "code not received" link
    // below.
    receiveMobileType = intent.getIntExtra("KEY_ORDER_PAY_TYPE_SHOW_ReceiveMobile", 1);
    smsRequest = new SafetyCodePresenter(this, this); // 请求网址
    payRequest = new PaymentApi(this, this);//请求网址
    userInfo = ShopApplication.loadUserInfor();//加载用户信息保存
    //布局控制
    rootLayout = (LinearLayout) findViewById(R.id.root_layout);
    areaCodeLayout = (LinearLayout) findViewById(R.id.area_code_layout);
    if (userInfo.getTiUserType() == 2 && "".equals(userInfo.getVcNationcode())) {
      areaCodeLayout.setVisibility(View.VISIBLE);
    } else {
      areaCodeLayout.setVisibility(View.GONE);
    }
    hkRadio = (RadioButton) findViewById(R.id.select_area_hk);
    macauRadio = (RadioButton) findViewById(R.id.select_area_macau);
    codeEdit = (EditText) findViewById(R.id.edit_code);
    passwordEdit = (EditText) findViewById(R.id.edit_password);
    sendCodeText = (TextView) findViewById(R.id.send_code_text);
    confirmButton = (Button) findViewById(R.id.confirm_button);
    notGetCodeText = (TextView) findViewById(R.id.payOutTime_text);
    retrievePasswordText = (TextView) findViewById(R.id.retrieve_password_text);
    retrievePasswordText.setVisibility(View.VISIBLE);
    // The "code not received" link shows only when receiveMobileType is not 1 and the user is
    // type 2.
    if (receiveMobileType == 1) {
      notGetCodeText.setVisibility(View.GONE);
    } else {
      if (userInfo.getTiUserType() == 2) {
        notGetCodeText.setVisibility(View.VISIBLE);
      } else {
        notGetCodeText.setVisibility(View.GONE);
      }
    }
    codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {//EditText的回车键
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The field's own id, a hardware enter (IME_NULL) or the GO action just hides the keyboard
        // and consumes the event. Any other action is passed on.
        if (actionId == R.id.edit_code || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_GO) {
          AppUtils.hideSoftInputForView(SafetyCodePayActivity.this, rootLayout);
          return true;
        } else {
          return false;
        }
      }
    });

    // Order matters: setUpUI needs rootLayout, and both the handler and the listeners use views
    // bound above.
    setUpUI(rootLayout);
    initCountdownHandler();
    initListeners();
  }

  @Override
  public void onDestroy() {
    // Queued ticks are removed so the handler cannot update views after destruction. The field is
    // then nulled.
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
    // A screen view is reported on every resume, including when the user returns from screens
    // opened here.
    sendScreenView("balance payment SMS","","");
  }

  /**
   * Set up some initView to hide keyboard
   * @param view
   */
  public void setUpUI(View view) {
    // Set up touch listener for non-text box views to hide keyboard.
    if(!(view instanceof EditText)) {
      // Touching any view other than an EditText hides the keyboard. Returning false lets the
      // touch still reach click handling.
      view.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
          AppUtils.hideSoftInputForView(SafetyCodePayActivity.this, rootLayout);
          return false;
        }
      });
    }
    //If a layout container, iterate over children and seed recursion.
    if (view instanceof ViewGroup) {
      // Recurses through each container's children, so every view in the tree gets the listener.
      for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
        View innerView = ((ViewGroup)view).getChildAt(i);
        setUpUI(innerView);
      }
    }
  }
}
