/*
 * Pays for an order from the balance using a security card. The screen shows a card image and two
 * number labels fetched by SafetyCardPresenter, and the user types two card codes and a cipher
 * password. onCreate loads the card when online, and tapping the image loads it again. Confirm
 * validates the three trimmed fields and calls PaymentApi.pay with "card". The result comes
 * through showSafetyPayDefault, which opens PayResultActivity with type 2 when "status" is true;
 * failures come through onApiResult or the two card error callbacks. Touching outside the text
 * fields clears their focus and hides the keyboard.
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
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.SafetyCardView;
import com.i7391.i7391App.callback.SafetyPayDefaultView;
import com.i7391.i7391App.model.SafetyCardModel;
import com.i7391.i7391App.model.SafetyPayDefaultModel;
import com.i7391.i7391App.presenter.PaymentApi;
import com.i7391.i7391App.presenter.SafetyCardPresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.InputFilterHelper;
import com.i7391.i7391App.uilibrary.views.IMBaseImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class SafetyCardPayActivity extends BaseActivity implements
        SafetyCardView, SafetyPayDefaultView {

    /**
     * Loads the card image and numbers; results arrive in showSafetyCard or in one of the two card
     * error callbacks.
     */
    private SafetyCardPresenter safetyCardPresenter;
    /**
     * Sends the payment; its results arrive in showSafetyPayDefault and onApiResult on this
     * activity.
     */
    private PaymentApi payPresenter;

    private EditText cipherPasswordInput;
    private EditText cardCode1Input;
    private EditText cardCode2Input;

    private IMBaseImageView cardImageView;
    private TextView cardNumber1View;
    private TextView cardNumber2View;
    private Button confirmButton;
    private LinearLayout rootLayout;
    private String orderId; // 订单id号
    private InputFilterHelper inputFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // On a redirect onCreate stops here, leaving both presenters and all views null.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(
            R.layout.activity_safetycard_payforgood_scrd, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(
            R.string.buy_safetycard_pwdinputdefault));
        showNoticeImage(R.drawable.selector_image_back_green);
        // 从上一个页面取订单id号
        Intent intent = getIntent();
        orderId = intent.getStringExtra("KEY_ORDER_ID");
        safetyCardPresenter = new SafetyCardPresenter(this, this);
        payPresenter = new PaymentApi(this, this);
        // 当前页面监听器
        rootLayout = (LinearLayout) findViewById(R.id.safety_cardnumber_layout);
        // Runs before the three inputs are found, which works because the touch listeners read
        // those fields only when a touch happens.
        setUpUI(rootLayout);

        cardImageView = (IMBaseImageView) findViewById(R.id.safety_card_img);
        cardNumber1View = (TextView) findViewById(R.id.tv_safety_number1);
        cardNumber2View = (TextView) findViewById(R.id.tv_safety_number2);

        cardCode1Input = (EditText) findViewById(R.id.ll_scardcode_1_edt);
        cardCode2Input = (EditText) findViewById(R.id.ll_scardcode_2_edt);
        cipherPasswordInput = (EditText) findViewById(R.id.ll_ciphervalue_edt);

        confirmButton = (Button) findViewById(R.id.bt_comfirm);

        // Without network no card is fetched here; tapping the card image is the only later way to
        // load it.
        if (checkNetworkAvailable()) 
        {
            safetyCardPresenter.loadSafetyCard();
        }
        setupListeners();
    }

    private void setupListeners() {

        inputFilter = InputFilterHelper.getInstance();

        // noticeIcon comes from BaseActivity; the keyboard is hidden for that icon before the
        // screen finishes.
        noticeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 防止重复点击
                if (AppUtils.isFastClick()) {
                    return;
                }
                AppUtils.hideSoftInputForView(SafetyCardPayActivity.this,
                        noticeIcon);
                finish();

            }
        });

        // Each of the three focus listeners tests its own field's isFocused, so an event fires
        // when focus arrives, not when it leaves.
        cardCode1Input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (cardCode1Input.isFocused()) {
                    sendEvent("balance payment", "cipher card code1", "");
                }
            }
        });

        cardCode2Input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (cardCode2Input.isFocused()) {
                    sendEvent("balance payment", "cipher card code2", "");
                }
            }
        });
        cipherPasswordInput
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (cipherPasswordInput.isFocused()) {
                            sendEvent("balance payment", "cipher card password", "");
                        }
                    }
                });

        // Only the password gets a cap; 16 matches the bound in validateInputs, and the two code
        // fields are not limited here.
        inputFilter.limitInput(cipherPasswordInput, 16);

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 防止重复点击
                if (AppUtils.isFastClick()) {
                    return;
                }
                sendEvent("balance payment", "cipher card confirm", "");
                // The && short-circuits, so with no network validateInputs is skipped and no
                // empty-field dialog appears.
                if (checkNetworkAvailable() && validateInputs()) 
                {
                    // The fields are read again and trimmed exactly as validateInputs did, so the
                    // values sent are the ones that passed.
                    payPresenter.pay(0, "card", cipherPasswordInput.getText().toString().trim(), orderId, cardCode1Input.getText().toString().trim(), cardCode2Input.getText().toString().trim(), "", "");
                }

            }
        });

        cardImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 防止重复点击
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (checkNetworkAvailable()) {
                    // Refetches the card, which also covers the case where onCreate skipped the
                    // first load while offline.
                    safetyCardPresenter.loadSafetyCard();
                }
            }
        });

    }

    // 安全卡支付检测
    private boolean validateInputs() 
    {
        // Checks run in a fixed order and stop at the first failure, so one dialog at most
        // appears: code 1 empty, code 2 empty, password empty, then password length outside 1 to
        // 16. Example: with both codes blank only the code 1 message shows.
        String input_pwd = cipherPasswordInput.getText().toString().trim();
        String code_1 = cardCode1Input.getText().toString().trim();
        String code_2 = cardCode2Input.getText().toString().trim();

        // 安全卡编码数据为空检测 
        if (code_1 == null || "".equals(code_1)) 
        {
            showTimedDialog(getResources().getString(R.string.buy_sctax_code1), 2000, false);
            return false;
        }

        // 安全卡编码数据为空检测
        if (code_2 == null || "".equals(code_2)) 
        {
            showTimedDialog(getResources().getString(R.string.buy_sctax_code2), 2000, false);
            return false;
        }

        // 支付密码为空检测
        if (input_pwd == null || "".equals(input_pwd)) 
        {
            showTimedDialog(getResources().getString(R.string.buy_safetycard_pwdempty), 2000, false);
            return false;
        }

        if (input_pwd.length() < 1 || input_pwd.length() > 16) 
        {
            showTimedDialog(getResources().getString(R.string.buy_pwd_limit), 2000, false);
            return false;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        sendScreenView("balance payment cipher card", "", "");
    }

    @Override
    public void showSafetyCard(SafetyCardModel safetyCardModel) 
    {

        // A null model leaves the image and numbers unchanged.
        if (safetyCardModel != null) 
        {

            String url = safetyCardModel.getSafetyCard().getImgUrl();
            // Looks the view up again if the field is null when the card result arrives.
            if (cardImageView == null) 
            {
                cardImageView = (IMBaseImageView) findViewById(R.id.safety_card_img);
            }
            cardImageView.setCorner(0);
            cardImageView.setDefaultImageRes(R.drawable.hxb_loading_green);
            cardImageView.setImageUrl(url);

            cardNumber1View.setText(safetyCardModel.getSafetyCard().getNum1());
            cardNumber2View.setText(safetyCardModel.getSafetyCard().getNum2());
        }

    }

    @Override
    public void showSafetyCardServerError(String info, int code) {

        // Logs code and info joined by an underscore, then sends a session or login failure to the
        // login-expired dialog and shows any other info as text.
        sendEvent("balance payment", "cipher card fail", code + "_" + info);
        if (handleSessionMessage(info) || handleLoginCode(code)) {
            showLoginExpiredDialog(false);
        } else {
            showTimedDialog(info, 3000, false);
        }
    }

    @Override
    public void showSafetyCardRequestFailed(String info, int code) {

        // Unlike showSafetyCardServerError, this path sends no analytics event and does not check for an
        // expired session.
        showTimedDialog(info, 3000, false);
    }

    @Override
    public void onApiResult(String resultMessage, int errorCode, Object object) {

        // Uses the same underscore label, e.g. 401 with "denied" gives "401_denied", but makes no
        // session check on this path.
        sendEvent("balance payment", "cipher card fail", errorCode + "_" + resultMessage);
        showTimedDialog(resultMessage, 3000, false);
    }

    @Override
    public void showSafetyPayDefault(SafetyPayDefaultModel safetyPayDefaultModel) 
    {
        // When isSuccess() is false, the method returns without logging or showing anything.
        if (safetyPayDefaultModel.isSuccess()) 
        {
            JSONObject obj_data;
            try {
                // Example: {"status":true} opens the result screen with type 2;
                // {"status":false,"info":"x"} shows "x" unless it is a session or login case; a
                // missing "status", or a missing "info" on failure, throws into the catch block.
                obj_data = new JSONObject(safetyPayDefaultModel.getData());
                boolean status = obj_data.getBoolean("status");
                if (status) 
                {
                    sendEvent("balance payment", "cipher card success", "");
                    // 支付成功，跳转到支付结果页
                    Intent intent = new Intent(this, PayResultActivity.class);
                    intent.putExtra("KEY_ORDER_PAY_TYPE_NAME",
                            getResources().getString(R.string.pay_type_balance));
                    intent.putExtra("KEY_ORDER_ID", orderId);
                    intent.putExtra("KEY_ORDER_PAY_SUCCESS_TYPE",
                            2);
                    // This screen is not finished, so it stays beneath the result screen on the
                    // back stack.
                    startActivity(intent);
                } else 
                {
                    // 支付失败，显示错误信息
                    sendEvent("balance payment", "cipher card fail", getErrCode(obj_data) + "_" + obj_data.getString("info"));
                    if (handleSessionMessage(obj_data.getString("info"))
                            || handleLoginCode(getErrCode(obj_data))) {
                        showLoginExpiredDialog(false);
                    } else {
                        showTimedDialog(obj_data.getString("info"), 3000,
                                false);
                    }
                }

            } catch (JSONException e) {
                sendEvent("balance payment", "cipher card fail", "json解析异常");
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, true);
                e.printStackTrace();
            }

        }

    }

    // 点击任意非输入框区域隐藏键盘
    public void setUpUI(View view) {
        // Every non-EditText view in the tree gets a listener that clears focus from all three
        // fields, whichever one held it.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    cipherPasswordInput.clearFocus();
                    cardCode1Input.clearFocus();
                    cardCode2Input.clearFocus();
                    AppUtils.hideSoftInputForView(SafetyCardPayActivity.this,
                            view);
                    // Returning false leaves the touch unconsumed, so clicks such as the card
                    // image refresh still go through.
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);

                // Only children present at this call are visited; views added to the layout later
                // get no listener.
                setUpUI(innerView);
            }
        }
    }
}
