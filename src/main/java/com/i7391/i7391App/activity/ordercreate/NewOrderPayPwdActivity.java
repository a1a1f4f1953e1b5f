/*
 * Collects the account payment password for one order and submits it as a balance payment.
 * onCreate reads the order id from the launching intent, inflates the layout into the base
 * activity's root view and wires the listeners. A confirm tap checks the trimmed password and
 * calls PaymentApi.pay. The result comes back through showSafetyPayDefault, which opens
 * PayResultActivity with pay-result type 1 when "status" is true, or through onApiResult, which
 * shows the message. Touching anywhere outside the text field clears its focus and hides the
 * keyboard.
 */
package com.i7391.i7391App.activity.ordercreate;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.reset.RetrievePaymentPasswordActivity1;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.SafetyPayDefaultView;
import com.i7391.i7391App.model.SafetyPayDefaultModel;
import com.i7391.i7391App.presenter.PaymentApi;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.InputFilterHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NewOrderPayPwdActivity extends BaseActivity implements SafetyPayDefaultView, View.OnClickListener {

    /**
     * Built in onCreate with this activity as both context and SafetyPayDefaultView, so pay
     * results arrive in showSafetyPayDefault or onApiResult.
     */
    private PaymentApi payPresenter;

    private EditText passwordInput;
    private TextView forgotPasswordView;
    private Button confirmButton;
    private String orderId; // 订单ID
    private LinearLayout rootLayout;
    private InputFilterHelper inputFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // When the base class redirects, onCreate stops before any view or presenter is created,
        // so every field below stays null.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(
            R.layout.activity_safetycard_payforgood_ip, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(
            R.string.buy_safetycard_pwdinputwithdraw));
        showNoticeImage(R.drawable.selector_image_back_green);

        payPresenter = new PaymentApi(this, this);
        Intent intent = getIntent();
        // Null if the caller set no extra; it is passed unchanged to pay and to PayResultActivity.
        orderId = intent.getStringExtra("KEY_ORDER_ID");
        rootLayout = (LinearLayout) findViewById(R.id.rl_content_h_layout);
        // Runs before passwordInput is assigned, which works because each touch listener reads the
        // field when a touch happens, not when it is attached.
        setUpUI(rootLayout);
        passwordInput = (EditText) findViewById(R.id.ll_pwd_edt);

        confirmButton = (Button) findViewById(R.id.bt_call_comfirm);

        forgotPasswordView = (TextView) findViewById(R.id.tv_forgot_pwd);
        forgotPasswordView.setVisibility(View.VISIBLE);

        setupListeners();
    }

    private void setupListeners() 
    {
        inputFilter = InputFilterHelper.getInstance();

        // noticeFrame comes from BaseActivity; its clicks reach onClick and are matched there by
        // R.id.notice_frame.
        noticeFrame.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Tests the field's own focus state, so the event is sent each time the field
                // gains focus and not when it loses it.
                if (passwordInput.isFocused()) 
                {  
                    sendEvent("balance payment", "ip password", "");
                }
            }
        });

        // The 16 matches the upper bound that onClick checks on the trimmed password.
        inputFilter.limitInput(passwordInput, 16);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        sendScreenView("balance payment ip", "", "");
    }

    @Override
    public void onApiResult(String resultMessage, int errorCode, Object object) {

        // Joins code and message with an underscore for the event label, e.g. code 500 with "busy"
        // gives "500_busy", then shows only the message.
        sendEvent("balance payment", "ip password fail", errorCode + "_" + resultMessage);
        showTimedDialog(resultMessage, 3000, false);
    }

    @Override
    public void showSafetyPayDefault(SafetyPayDefaultModel safetyPayDefaultModel) {

        // When isSuccess() is false, nothing is logged or shown here.
        if (safetyPayDefaultModel.isSuccess()) 
        {
            JSONObject obj_data;
            try 
            {
                // Example: data {"status":true} opens the result screen;
                // {"status":false,"info":"x"} logs and shows "x"; data lacking "status", or
                // lacking "info" on the failure path, throws JSONException into the catch block.
                obj_data = new JSONObject(safetyPayDefaultModel.getData());
                boolean status = obj_data.getBoolean("status");
                if (status) 
                {
                    sendEvent("balance payment", "ip password success", "");
                    // 支付成功，跳转到支付结果页
                    Intent intent = new Intent(this, PayResultActivity.class);
                    intent.putExtra("KEY_ORDER_ID", orderId);
                    // PayResultActivity reads this type in onResume; the security card screen
                    // sends 2 instead.
                    intent.putExtra("KEY_ORDER_PAY_SUCCESS_TYPE",
                            1);
                    intent.putExtra("KEY_ORDER_PAY_TYPE_NAME",
                            getResources().getString(R.string.pay_type_balance));
                    // This activity is not finished, so it stays beneath the result screen on the
                    // back stack.
                    startActivity(intent);

                } else 
                {
                    // Logs the failure first; a session or login failure, recognised from either
                    // the info text or the error code, then gets the login-expired dialog instead
                    // of the raw message.
                    sendEvent("balance payment", "ip password fail", getErrCode(obj_data) + "_" + obj_data.getString("info"));
                    // 支付失败，显示错误信息
                    if (handleSessionMessage(obj_data.getString("info")) || handleLoginCode(getErrCode(obj_data))) 
                    {
                        showLoginExpiredDialog(false);
                    } else 
                    {
                        showTimedDialog(obj_data.getString("info"), 3000,
                                false);
                    }
                }

            } catch (JSONException e) 
            {
                sendEvent("balance payment", "ip password fail", "json解析异常");
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, true);
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onClick(View v) 
    {

        // Each of the three branches returns early on a rapid repeat tap, before logging or
        // acting.
        switch (v.getId()) 
        {
            case R.id.bt_call_comfirm:
                // 防止重复点击
                if (AppUtils.isFastClick())
                {
                    return;
                }
                sendEvent("balance payment", "ip password confirm", "");
                // With no network the tap only logs the confirm event; this method itself shows
                // nothing.
                if (checkNetworkAvailable()) 
                {
                    String input_pwd = passwordInput.getText().toString().trim();
                    // 支付密码为空检测
                    if (input_pwd == null || "".equals(input_pwd))
                    {
                        showTimedDialog(getResources().getString(R.string.buy_safetycard_pwdempty), 2000, false);
                        return;
                    }

                    // Because of the trim, a password made only of spaces counts as empty and is
                    // caught by the check above.
                    if (input_pwd.length() < 1 || input_pwd.length() > 16) 
                    {
                        showTimedDialog(getResources().getString(R.string.buy_pwd_limit), 2000, false);
                        return;
                    }
                                        
                    if (checkNetworkAvailable())
                    {
                        // The text is read again and trimmed the same way, so the value sent is
                        // the one just checked.
                        payPresenter.pay(1, "", passwordInput.getText().toString().trim(), orderId, "", "", "", "");
                    }
                }

                break;

            case R.id.tv_forgot_pwd:
                // 防止重复点击
                if (AppUtils.isFastClick()) 
                {
                    return;
                }

                // No order id is passed, and this screen is finished, so leaving password
                // retrieval does not return here.
                Intent intent = new Intent(this, RetrievePaymentPasswordActivity1.class);
                startActivity(intent);
                finish();
                break;
                
            case R.id.notice_frame:
                // 防止重复点击
                if (AppUtils.isFastClick()) 
                {
                    return;
                }
                finish();
                break;

            default:
                break;
        }
    }

    // 点击任意非输入框区域隐藏键盘
    public void setUpUI(View view) 
    {
        // Walks the view tree depth-first, giving a touch listener to every view that is not an
        // EditText, ViewGroups included; the password field gets none, so touching it still brings
        // up the keyboard.
        if (!(view instanceof EditText)) 
        {
            view.setOnTouchListener(new View.OnTouchListener() 
            {
                public boolean onTouch(View v, MotionEvent event) 
                {
                    passwordInput.clearFocus();
                    AppUtils.hideSoftInputForView(
                            NewOrderPayPwdActivity.this, view);
                    // Returning false leaves the touch unconsumed, so the view's normal click and
                    // scroll handling still runs.
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) 
        {
            // Only children present at this call are visited; views added to the layout later get
            // no listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
            {
                View innerView = ((ViewGroup) view).getChildAt(i);

                setUpUI(innerView);
            }
        }
    }
}
