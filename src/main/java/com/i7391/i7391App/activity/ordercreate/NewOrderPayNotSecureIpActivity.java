/*
 * Shows the balance-payment verification options for an order. onCreate reads the order id, a JSON
 * payload of allowed methods and the SMS receive type from the intent, then turns the payload's
 * flags into the visibility of four option buttons. Phone verification is hidden for user types 2
 * and 3. Tapping an option opens the matching verification screen with the order id, or shows an
 * error dialog for the IP option or when no secure card is validated.
 */
package com.i7391.i7391App.activity.ordercreate;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.model.UserInfor;

import org.json.JSONException;
import org.json.JSONObject;

public class NewOrderPayNotSecureIpActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These flags are static and are cleared on each visit, so an absent or failed payload
     * shows no options.
     */
    private static boolean checkIpEnabled = false;
    private static boolean secureCardEnabled = false;
    private static boolean mobileVerifyEnabled = false;
    private static boolean phoneVerifyEnabled = false;

    private TextView ipBoundText;
    private TextView secureCardText;
    private TextView smsText;
    private TextView phoneVerifyText;

    /**
     * Static, so it holds the payload from the most recent visit; it is overwritten from the
     * intent each time.
     */
    private static String payTypeJson = "";
    private String orderId;
    private UserInfor userInfor;
    /**
     * Defaults to 1 when the extra is absent and is forwarded unchanged to the SMS screen.
     */
    private int receiveMobileType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(redirectToSplash(savedInstanceState))return;

        LayoutInflater.from(this).inflate(R.layout.activity_new_order_pay_type_display, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.create_order_pay_type_show_cp));
        showNoticeImage(R.drawable.ic_shopping_cart_white);

        orderId = getIntent().getStringExtra("KEY_ORDER_ID");
        payTypeJson = getIntent().getStringExtra("KEY_ORDER_PAY_TYPE");
        receiveMobileType = getIntent().getIntExtra("KEY_ORDER_PAY_TYPE_SHOW_ReceiveMobile", 1);

        // Skips the failure label and empty input so the visibility flags stay cleared.
        checkIpEnabled = false;
        secureCardEnabled = false;
        mobileVerifyEnabled = false;
        phoneVerifyEnabled = false;
        if (payTypeJson != null && !"".equals(payTypeJson) && !"檢查IP是否綁定失敗".equals(payTypeJson)) {
            try {
                JSONObject payTypeObjNew = new JSONObject(payTypeJson);
                checkIpEnabled = payTypeObjNew.getBoolean("isCheckIP");
                secureCardEnabled = payTypeObjNew.getBoolean("SecureCard");
                phoneVerifyEnabled = payTypeObjNew.getBoolean("Phone");
                // getBoolean throws on the first missing key, which leaves the remaining flags
                // false.
                mobileVerifyEnabled = payTypeObjNew.getBoolean("Mobile");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ipBoundText = (TextView) findViewById(R.id.ip_bound_button);
        // Each button is shown only when its flag is true and removed from layout otherwise.
        ipBoundText.setVisibility(checkIpEnabled ? View.VISIBLE : View.GONE);
        secureCardText = (TextView) findViewById(R.id.safety_card_pay_button);
        secureCardText.setVisibility(secureCardEnabled ? View.VISIBLE : View.GONE);
        smsText = (TextView) findViewById(R.id.cellphone_msg_button);
        smsText.setVisibility(mobileVerifyEnabled ? View.VISIBLE : View.GONE);
        phoneVerifyText = (TextView) findViewById(R.id.phone_verify_button);
        phoneVerifyText.setVisibility(phoneVerifyEnabled ? View.VISIBLE : View.GONE);
        // Without cached user info the login-expired dialog appears and onCreate returns before
        // any click listener is bound, so no option responds.
        userInfor = ShopApplication.loadUserInfor();
        if(userInfor == null || "".equals(userInfor)){
            showLoginExpiredDialog(false);
            return;
        }else{
            int type = userInfor.getTiUserType();
            // User types 2 and 3 never see phone verification, even when the payload enables it.
            if(type == 2 || type == 3){
                phoneVerifyText.setVisibility(View.GONE);
            }
        }
        bindClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("balance payment option", "", "");
    }

    private void bindClickListeners() {
        noticeFrame.setOnClickListener(this);
        ipBoundText.setOnClickListener(this);
        secureCardText.setOnClickListener(this);
        smsText.setOnClickListener(this);
        phoneVerifyText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ip_bound_button:
                if(AppUtils.isFastClick()){
                    return;
                }
                sendEvent("balance payment", "ip bound button", "");
                // The IP option only explains the failure in a dialog and does not open another
                // screen.
                showErrorDialog(getResources().getString(R.string.create_order_remit_cover_error_ip_fail));
                break;
            case R.id.safety_card_pay_button:
                if(AppUtils.isFastClick()){
                    return;
                }
                sendEvent("balance payment", "cipher card button", "");
                if(checkNetworkAvailable()){
                    // The secure card screen opens only when the stored user info shows a
                    // validated card; otherwise an error dialog explains that none is set.
                    if(userInfor.isbIsValidateSecretCard()){
                        Intent intent = new Intent(this, SafetyCardPayActivity.class);
                        intent.putExtra("KEY_ORDER_ID", orderId);
                        startActivity(intent);
                    }else{
                        showErrorDialog(getResources().getString(R.string.create_order_remit_not_set_safety_card_cp));
                    }
                }
                break;
            case R.id.cellphone_msg_button:
                if(AppUtils.isFastClick()){
                    return;
                }
                sendEvent("balance payment", "SMS button", "");
                if(checkNetworkAvailable()){
                    Intent intent = new Intent(this, SafetyCodePayActivity.class);
                    // The SMS screen receives both the receive type from the intent and the order
                    // id.
                    intent.putExtra("KEY_ORDER_PAY_TYPE_SHOW_ReceiveMobile", receiveMobileType);
                    intent.putExtra("KEY_ORDER_ID", orderId);
                    startActivity(intent);
                }
                break;

            case R.id.phone_verify_button:
                if(AppUtils.isFastClick()){
                    return;
                }
                sendEvent("balance payment", "phone verification button", "");
                if(checkNetworkAvailable()){
                    Intent intent = new Intent(this, SafetyPhonePayActivity.class);
                    intent.putExtra("KEY_ORDER_ID", orderId);
                    startActivity(intent);
                }
                break;
            case R.id.notice_frame:
                if(AppUtils.isFastClick()){
                    return;
                }
                finish();
                break;
            default:
                break;
        }
    }
}
