/*
 * Offers a route for users whose SMS does not arrive: the app generates a code, the user texts it
 * out, and the server checks that the message arrived. The profile comes from
 * ShopApplication.loadUserInfor in onCreate, not from a server request. applyUserInfo fills in the
 * phone number, shows the tip with the generated code and works out areaCode the same way
 * FacebookBindingActivity3_1 does. The check and bind buttons both call bindPresenter with the
 * same smsContent and bindType "1", and both refuse to act while areaCode is empty. A successful
 * bind opens FacebookBindingActivity6.
 */
package com.i7391.i7391App.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.i7391.i7391App.uilibrary.util.SessionManager;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.VerifyCodeGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookBindingActivity3_2 extends BaseActivity
        implements View.OnClickListener, FacebookBindView {

    private TextView mobileText;
    private TextView tipText;
    private TextView resultText;
    private Button submitButton;
    private LinearLayout areaLayout;
    private RadioGroup areaGroup;

    private FacebookBindApi bindPresenter;
    private String facebookOpenId;
    private String facebookToken;
    /**
     * Made once in showSmsTip and sent unchanged by both the check request and the bind request.
     */
    private String smsContent;
    private String areaCode;
    private String bindType = "1";
    /**
     * The cached profile. When it is null, applyUserInfo clears the session and closes the screen.
     */
    private UserInfor userInfo;

    /**
     * Must run after findViews because it writes into mobileText and tipText.
     */
    private void applyUserInfo() {
        if (userInfo != null) {
            mobileText.setText(userInfo.getVcMobile());
            showSmsTip();
            // Uses the same mapping from user type to area code as
            // FacebookBindingActivity3_1.showResult, and keeps a non-empty nation code as it is.
            if ("".equals(userInfo.getVcNationcode())) {
                switch (userInfo.getTiUserType()) {
                    case 1:
                        areaCode = "886";
                        break;
                    case 2:
                        areaCode = "";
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
                areaCode = userInfo.getVcNationcode();
            }
        } else {
            SessionManager.clear();
            finish();
        }
    }

    private void findViews() {
        mobileText = findViewById(R.id.tv_facebook_bind_userinfo);
        areaLayout = findViewById(R.id.layout_area);
        areaGroup = findViewById(R.id.rg_area);
        tipText = findViewById(R.id.tv_facebook_bind_tip);
        resultText = findViewById(R.id.tv_facebook_bind_result);

        // This view sends the check request in onClick.
        TextView tv = findViewById(R.id.tv_check_sms);
        submitButton = findViewById(R.id.bnt_facebook_code_input);

        // Visibility is set here from the profile. For the same case, applyUserInfo also calls
        // showAreaOptions, which registers the region listener.
        if (userInfo != null && userInfo.getTiUserType() == 2 && "".equals(userInfo.getVcNationcode())) {
            areaLayout.setVisibility(View.VISIBLE);
        } else {
            areaLayout.setVisibility(View.GONE);
        }
        tv.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);
    }

    private void showSmsTip() {
        // A new code is made each time this runs. The value shown in the tip is the one later sent
        // for checking and binding.
        smsContent = VerifyCodeGenerator.generateVerifyCode();

        // Html.fromHtml shows the code and the destination number in bold coloured text.
        String smsContentMarkup = "如若等待時間過長，您可以透過已驗證的行動電話號碼編輯簡訊：<font color=\"#FEB600\"><b>" + smsContent + "</b></font><br>發送至：<font color=\"#FEB600\"><b>" + "852-55550100" + "</b></font>"
                + "<br>" + "發送簡訊後點擊下方按鈕驗證";
        tipText.setText(Html.fromHtml(smsContentMarkup));
    }

    private void showAreaOptions() {
        areaLayout.setVisibility(View.VISIBLE);
        // Picking a region sets areaCode to 852 or 853. Until then, both buttons stay blocked by
        // the empty areaCode.
        areaGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_area_hongkong:
                        areaCode = "852";
                        break;

                    case R.id.rb_area_macau:
                        areaCode = "853";
                        break;
                }
            }
        });
    }

    @Override
    public void onApiResult(String errMsg, int errCode, Object reqData) {
        if (handleSessionMessage(errMsg) || handleLoginCode(errCode)) {
            showLoginExpiredDialog(false);
        }
    }

    @Override
    public void showFacebookCodeCheck(FacebookCodeOutTimeCheckModel resultModel) {
        // The result line is shown for every reply. Only parsed JSON with status true counts as
        // success; a failed model, status false or a parse error all fall through to the failure
        // text.
        resultText.setVisibility(View.VISIBLE);

        if (resultModel.isSuccess()) {
            try {
                JSONObject resultJson = new JSONObject(resultModel.getData());

                if (resultJson.getBoolean("status")) {
                    resultText.setText("簡訊驗證成功！");
                    resultText.setTextColor(ContextCompat.getColor(this, R.color.color_brand_green_blue));
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        resultText.setText("簡訊驗證失敗！");
        resultText.setTextColor(ContextCompat.getColor(this, R.color.black));
    }

    @Override
    public void showFacebookBind(FacebookBindModel resultModel) {
        // Reads status, data and info the same way as the bind result in
        // FacebookBindingActivity3_1, and reports every outcome through sendEvent.
        if (resultModel.isSuccess()) {
            try {
                JSONObject resultJson = new JSONObject(resultModel.getData());

                if (resultJson.getBoolean("status")) {
                    if ("success".equals(resultJson.getString("data"))) {
                        sendEvent("fb login account bind2", "confirm succeed button", "");
                        showTimedDialog("綁定成功!", 1000, false);
                        // 延迟加载
                        if (checkNetworkAvailable()) {
                            // Waits 1100 ms so the 1000 ms dialog ends before
                            // FacebookBindingActivity6 opens and this screen finishes.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    // 綁定臉書成功
                                    Intent bindedIntent = new Intent(FacebookBindingActivity3_2.this, FacebookBindingActivity6.class);
                                    bindedIntent.putExtra("KEY_is_bind", true);
                                    startActivity(bindedIntent);
                                    finish();
                                }
                            }, 1100);
                        }
                    } else {
                        sendEvent("fb login account bind2", "confirm fail button", getErrCode(resultJson) +"_"+ resultJson.getString("info"));
                        showTimedDialog(resultJson.getString("info"), 3000, true);
                    }
                } else {
                    sendEvent("fb login account bind2", "confirm fail button", getErrCode(resultJson) +"_"+ resultJson.getString("info"));
                    showTimedDialog(resultJson.getString("info"), 3000, true);
                }
            } catch (JSONException e) {
                sendEvent("fb login account bind2", "confirm fail button", "json解析异常");
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, true);
                e.printStackTrace();
            }
        } else {
            sendEvent("fb login account bind", "fail", "-1");
            showTimedDialog(resultModel.getData(), 3000, true);
        }
    }

    /**
     * Left empty because this screen never calls sendFacebookBindCode.
     */
    @Override
    public void showFacebookBindSms(FacebookBindCodeSMSModel resultModel) {
    }


    /**
     * Left empty because the profile comes from the cache in onCreate, not from loadUserInfo.
     */
    @Override
    public void showResult(String resultStr, int errCode, boolean success) {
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

            // Asks the server whether the user's message arrived. The event is recorded before the
            // area-code check, so it is logged even when the request is refused.
            case R.id.tv_check_sms:
                if (AppUtils.isFastClick()) {
                    return;
                }
                sendEvent("fb login account bind2", "send SMS confirm button", "");

                if (areaCode == null || "".equals(areaCode)) {
                    showTimedDialog(getResources().getString(R.string.switch_country_first), 2000, false);
                    return;
                }

                if (checkNetworkAvailable()) {
                    bindPresenter.checkFacebookBindCode(facebookOpenId, facebookToken, bindType, areaCode, smsContent);
                }
                break;

            case R.id.bnt_facebook_code_input:
                if (AppUtils.isFastClick()) {
                    return;
                }

                if (areaCode == null || "".equals(areaCode)) {
                    showTimedDialog(getResources().getString(R.string.switch_country_first), 2000, false);
                    return;
                }

                if (checkNetworkAvailable()) {
                    // The generated smsContent goes in the code argument, which
                    // FacebookBindingActivity3_1 fills with the typed code.
                    bindPresenter.bindFacebookUser(facebookOpenId, facebookToken, smsContent, bindType);
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater.from(this).inflate(R.layout.activity_facebook_binding_3_2, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.title_bind_user));
        showNoticeImage(R.drawable.service_link);
        bindPresenter = new FacebookBindApi(this, this);
        facebookOpenId = getIntent().getStringExtra("KEY_FACEBOOK_OPEN_ID");
        facebookToken = getIntent().getStringExtra("KEY_FACEBOOK_TOKEN");
        // Read before findViews, which uses it to decide whether the region picker is visible.
        userInfo = ShopApplication.loadUserInfor();

        findViews();
        applyUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 登录页面埋点
        sendScreenView("fb login account bind2", "", "");
    }
}
