/*
 * Handles a balance payment when the SMS code never arrives: the user texts a code that the app
 * generated. showTipText makes a random code once, keeps it in tipContent, and shows it with a
 * target number chosen by user type. The resend button sends that code with the area code through
 * SafetyCodePresenter.checkCode, and showSafetyCodeTimeout shows the result. The confirm button
 * pays through PaymentApi.pay in "receivemobile" mode with the password and the same tipContent,
 * and showSafetyPayDefault opens PayResultActivity on success. Both requests depend on tipContent
 * staying unchanged after onCreate.
 */
package com.i7391.i7391App.activity.ordercreate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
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
import com.i7391.i7391App.util.VerifyCodeGenerator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未收到短信验证码
 */
public class SafetyCodePayOutTimeActivity extends BaseActivity implements SafetyCodePayView, SafetyPayDefaultView, View.OnClickListener {

  private LinearLayout rootLayout;
  private TextView tipText; // 提示信息
  private TextView resultText; // 结果信息显示
  private TextView resendButton; // 再次发送按钮
  private EditText passwordEdit; // 交易密码输入框
  private Button confirmButton; // 确定

  /**
   * Set once by showTipText. Both checkCode and pay send this value, so it must match the text the
   * user sent.
   */
  private String tipContent;// 随机验证码
  private SafetyCodePresenter smsRequest;
  private PaymentApi payRequest;// 余额支付
  private InputFilterHelper inputLimiter;
  private String orderId; // 订单号
  private UserInfor userInfo;
  private String nationCode; // 区号
  private RadioButton hkRadio; // 香港
  private RadioButton macauRadio;// 澳门
  private LinearLayout areaCodeLayout;
  private View areaCodeHint;

  /**
   * 随机生成的Code验证
   */
  private void showTipText() {
    // Generated fresh for each activity instance; every later request uses this value.
    tipContent = VerifyCodeGenerator.generateVerifyCode();
    String tipOverText = "";
    // User types 1, 2 and 3 each build the same message with their own target number. Any other
    // type leaves tipOverText empty, so the tip shows nothing.
    if (userInfo.getTiUserType() == 1) {
      String userPhoneNo = "XXXXXXXXXX";
      tipOverText = "如若等待時間過長，您可以透過已驗證的行動電話號碼編輯簡訊：" + "<font color=\"#FEB600\"><b>" + tipContent + "</b></font>" + "<br>發送至：" + "<font color=\"#FEB600\"><b>" + userPhoneNo + "</b></font>" + "<br>發送簡訊後點擊下方按鈕驗證";
    } else if (userInfo.getTiUserType() == 2) {
      String userPhoneNo = "852-55501234";
      tipOverText = "如若等待時間過長，您可以透過已驗證的行動電話號碼編輯簡訊：" + "<font color=\"#FEB600\"><b>" + tipContent + "</b></font>" + "<br>發送至：" + "<font color=\"#FEB600\"><b>" + userPhoneNo + "</b></font>" + "<br>發送簡訊後點擊下方按鈕驗證";
    } else if (userInfo.getTiUserType() == 3) {
      String userPhoneNo = "XXXXXXXXXXX";
      tipOverText = "如若等待時間過長，您可以透過已驗證的行動電話號碼編輯簡訊：" + "<font color=\"#FEB600\"><b>" + tipContent + "</b></font>" + "<br>發送至：" + "<font color=\"#FEB600\"><b>" + userPhoneNo + "</b></font>" + "<br>發送簡訊後點擊下方按鈕驗證";
    }
    // Html.fromHtml renders the font colour, bold and <br> tags into styled text.
    tipText.setText(Html.fromHtml(tipOverText));// html文字格式化
  }

  /**
   * 输入交易密码，提交
   */
  private void submitReceiveMobile() {
    // Type-2 users with no stored area code must pick one, as in the resend branch of onClick; the
    // result is kept in nationCode.
    if (userInfo.getTiUserType() == 2 && "".equals(userInfo.getVcNationcode())) {
      if (macauRadio.isChecked()) {
        nationCode = "853";
      } else {
        if (hkRadio.isChecked()) {
          nationCode = "852";
        } else {
          showTimedDialog("請選擇國際區碼",  2000, false);
          return;
        }
      }
    } else {
      nationCode = userInfo.getVcNationcode();
    }
    String password = passwordEdit.getText().toString();
    // This field takes the trade password, so it uses the password messages and the same 1–16
    // bound as the 16-character input cap.
    if (password == null || "".equals(password)) {
      showTimedDialog(getResources().getString(R.string.password_not_empty),  2000, false);
      return;
    } else {
      if (password.length() < 1 || password.length() > 16) {
        showTimedDialog(getResources().getString(R.string.password_length_error),  2000, false);
        return;
      }
    }
    sendEvent("balance payment", "SMS not get code and send SMS complete", "");
    //余额支付
    if (checkNetworkAvailable()) {
      // In "receivemobile" mode the password goes in the usual slot, and tipContent takes the slot
      // used for the SMS code on the SMS screen.
      payRequest.pay(0, "receivemobile", password, orderId, "", "", tipContent, "");
    }
  }

  /**
   * 初始化监听器
   */
  private void initListeners() {
    inputLimiter = InputFilterHelper.getInstance();

    // Checking one radio unchecks the other, so at most one is selected. The unchecked side's
    // listener sees false and does nothing.
    hkRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          sendEvent("balance payment", "SMS not get code and send SMS international area code", "");
          macauRadio.setChecked(false);
        }
      }
    });

    macauRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          sendEvent("balance payment", "SMS not get code and send SMS international area code", "");
          hkRadio.setChecked(false);
        }
      }
    });

    // Logs only when the field gains focus, because it tests isFocused.
    passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (passwordEdit.isFocused()) {
          sendEvent("balance payment", "SMS not get code and send SMS password", "");
        }
      }
    });

    // Caps input at 16 characters, the upper bound submitReceiveMobile checks.
    inputLimiter.limitInput(passwordEdit, 16);
    noticeFrame.setOnClickListener(this);
    confirmButton.setOnClickListener(this);
    resendButton.setOnClickListener(this);
  }

  /**
   * Left empty; this screen sends only checkCode, whose reply comes to showSafetyCodeTimeout.
   */
  @Override
  public void showSafetyCodePay(SafetyCodePayModel model) {
  }

  @Override
  public void showSafetyCodeTimeout(SafetyCodePayOutTimeModel model) {
    // The result line is made visible for both outcomes before the branch is chosen.
    resultText.setVisibility(View.VISIBLE);
    if (model.isSuccess()) {
      // 解析json
      JSONObject jsonObject = null;
      try {
        jsonObject = new JSONObject(model.getData());
        // Success returns early, so the failure text at the end is not applied.
        if (jsonObject.getBoolean("status")) {
          sendEvent("balance payment", "SMS not get code and send SMS success", "");// 验证成功
          resultText.setText("簡訊驗證成功！");
          resultText.setTextColor(ContextCompat.getColor(SafetyCodePayOutTimeActivity.this,R.color.verifyok_color));
          return;
        } else {
          //验证转账失败
          sendEvent("balance payment", "SMS not get code and send SMS fail", getErrCode(jsonObject)+"_"+jsonObject.getString("info"));
        }
      } catch (JSONException e) {
        sendEvent("balance payment", "SMS not get code and send SMS fail", "json解析异常");// 验证失败
        e.printStackTrace();
      }
    }
    // Reached when the model is not successful, when status is false, or when parsing fails; all
    // three show the same failure text.
    resultText.setText("簡訊驗證失敗！");
    resultText.setTextColor(ContextCompat.getColor(SafetyCodePayOutTimeActivity.this,R.color.verifyerror_color));
  }

  @Override
  public void onApiResult(String result, int code, Object extra) {
    // Shows the message from the presenter callback as a dialog.
    showTimedDialog(result, 3000, false);
  }

  // 短信验证转账
  @Override
  public void showSafetyPayDefault(SafetyPayDefaultModel safetyPayDefaultModel) {
    // The raw payload is logged before the success check, so failed replies are logged as well.
    AppLog.logError(safetyPayDefaultModel.getData());
    if (safetyPayDefaultModel.isSuccess()) {
      JSONObject jsonObject = null;
      try {
        jsonObject = new JSONObject(safetyPayDefaultModel.getData());
        // Opens the result screen with the title and order id; no success-type extra is added
        // here.
        if (jsonObject.getBoolean("status")) {// 验证成功
            Intent intent = new Intent(SafetyCodePayOutTimeActivity.this, PayResultActivity.class);
            intent.putExtra("KEY_ORDER_PAY_TYPE_NAME", getResources().getString(R.string.balance_payment));
            intent.putExtra("KEY_ORDER_ID", orderId);
            startActivity(intent);
          } else {
            //验证转账失败
            if (handleSessionMessage(jsonObject.getString("info")) ) {
              showLoginExpiredDialog(false);
            } else {
              showTimedDialog(jsonObject.getString("info"), 3000, false);
            }
        }
      } catch (JSONException e) {
        showTimedDialog("數據解析錯誤，請聯繫客服",3000, true);//json解析错误
        e.printStackTrace();
      }
    } else {
      // An unsuccessful model's data is shown as-is in the dialog.
      showTimedDialog(safetyPayDefaultModel.getData(), 3000, true);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.notice_frame:
        if (AppUtils.isFastClick()) return;
        finish();
        break;
      case R.id.confirm_button:// 提交支付
        if (AppUtils.isFastClick()) return;
        submitReceiveMobile();
        break;
      case R.id.resend_button: // 发送
        if (AppUtils.isFastClick()) return;
        // Same area-code rule as submitReceiveMobile: without a radio choice, nothing is sent.
        if (userInfo.getTiUserType() == 2 && "".equals(userInfo.getVcNationcode())) {
          if (macauRadio.isChecked()) {
            nationCode = "853";
          } else {
            if (hkRadio.isChecked()) {
              nationCode = "852";
            } else {
              showTimedDialog("請選擇國際區碼",2000, false);
              return;
            }
          }
        } else {
          nationCode = userInfo.getVcNationcode();
        }
        if (checkNetworkAvailable()) {
          sendEvent("balance payment", "SMS not get code and send SMS confirm button", "");
          // Asks the server to confirm that tipContent was received from the user's number for
          // this area code; the answer goes to showSafetyCodeTimeout.
          smsRequest.checkCode(nationCode, tipContent);
        }
        break;
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When redirectToSplash returns true, setup stops before the layout is inflated and the views
    // are bound.
    if (redirectToSplash(savedInstanceState)) return;
    LayoutInflater.from(this).inflate(R.layout.activity_safety_code_pay_uot_time, rootView);
    applyDefaultStatusBarColor();
    showSubtitle(getResources().getString(R.string.balance_payment_title));
    showNoticeImage(R.drawable.ic_close);
    noticeFrame.setOnClickListener(this);
    Intent intent = getIntent();
    orderId = intent.getStringExtra("KEY_ORDER_ID"); // 订单id
    intent.getIntExtra("KEY_ORDER_PAY_TYPE_SHOW_ReceiveMobile", 1);
    smsRequest = new SafetyCodePresenter(SafetyCodePayOutTimeActivity.this, this);
    payRequest = new PaymentApi(SafetyCodePayOutTimeActivity.this, this);
    userInfo = ShopApplication.loadUserInfor(); //用户信息保存
    hkRadio = (RadioButton) findViewById(R.id.select_area_hk);
    macauRadio = (RadioButton) findViewById(R.id.select_area_macau);

    areaCodeLayout = (LinearLayout) findViewById(R.id.area_code_layout);
    areaCodeHint = findViewById(R.id.area_view);
    tipText = (TextView) findViewById(R.id.payOutTime_tip_text);// 随机生成的验证码
    resultText = (TextView) findViewById(R.id.payOutTime_result_text);
    resendButton = (TextView) findViewById(R.id.resend_button); // 发送
    passwordEdit = (EditText) findViewById(R.id.edit_password);
    confirmButton = (Button) findViewById(R.id.confirm_button);

    rootLayout = (LinearLayout) findViewById(R.id.root_layout);

    // Must run after userInfo is loaded and tipText is bound, since it reads both.
    showTipText();
    // Shows the area-code choice when it is needed and the hint view otherwise; only one of the
    // two is visible.
    if (userInfo.getTiUserType() == 2 && "".equals(userInfo.getVcNationcode())) {
      areaCodeLayout.setVisibility(View.VISIBLE);
      areaCodeHint.setVisibility(View.GONE);
    } else {
      areaCodeHint.setVisibility(View.VISIBLE);
      areaCodeLayout.setVisibility(View.GONE);
    }
    passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId,
                                    KeyEvent event) {
        // The field's own id, a hardware enter or the GO action hides the keyboard and consumes
        // the event.
        if (actionId == R.id.edit_password || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_GO) {
          AppUtils.hideSoftInputForView(SafetyCodePayOutTimeActivity.this,rootLayout);
          return true;
        } else {
          return false;
        }
      }
    });
    // setUpUI needs rootLayout, and initListeners needs every view bound above.
    setUpUI(rootLayout);
    initListeners();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A screen view is reported on every resume.
    sendScreenView("balance payment SMS not get code and send SMS", "", "");
  }

  /**
   * Set up some initView to hide keyboard
   * @param view
   */
  public void setUpUI(View view)
  {
    // Set up touch listener for non-text box views to hide keyboard.
    if(!(view instanceof EditText))
    {
      // Touches on views other than an EditText hide the keyboard. Returning false lets the touch
      // still reach click handling.
      view.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event)
        {
          AppUtils.hideSoftInputForView(SafetyCodePayOutTimeActivity.this,rootLayout);
          return false;
        }
      });
    }
    //If a layout container, iterate over children and seed recursion.
    if (view instanceof ViewGroup)
    {
      // Recurses into each container's children, so the whole tree under rootLayout gets the
      // listener.
      for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
      {
        View innerView = ((ViewGroup)view).getChildAt(i);
        setUpUI(innerView);
      }
    }
  }
}
