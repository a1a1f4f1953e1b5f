/*
 * Collects the first page of Taiwan real-name verification input and passes it to
 * NewVerificationTWActivity2 through Intent extras. onCreate loads the stored user profile and
 * fills the city and apply-reason lists from ConfigLoader. It then binds the views and builds
 * three pickers whose callbacks write the chosen values into fields that submit reads later. A
 * single onClick switch routes every tap, and each branch is guarded by AppUtils.isFastClick. The
 * VerificationView callbacks showTwChildIdCardVerification and showTwIdCardVerification parse a JSON reply and either
 * go to the main screen or show the error text.
 */
package com.i7391.i7391App.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.message.msgcenter.CustomerServiceActivity;
import com.i7391.i7391App.base.ActivityStack;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.VerificationView;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.VerificationModel;
import com.i7391.i7391App.presenter.IdCardVerificationPresenter;
import com.i7391.i7391App.uilibrary.picker.OptionsPickerView;
import com.i7391.i7391App.uilibrary.picker.TimePickerView;
import com.i7391.i7391App.uilibrary.picker.listener.CustomLayoutListener;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.ConfigLoader;
import com.i7391.i7391App.util.InputFilterHelper;
import com.i7391.i7391App.util.RegexValidator;
import com.i7391.i7391App.util.SiteItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*********************************************************************************
 * NewVerificationTWActivity1
 * <p/>
 * 檔案描述：台灣地區實名認證輸入1頁
 *********************************************************************************/

public class NewVerificationTWActivity1 extends BaseActivity implements VerificationView, View.OnClickListener {

    private LinearLayout rootLayout;// 根Layout
    private TextView resultText;// 結果提示
    private TextView rejectReasonText;// 重新驗證失敗原因
    private LinearLayout rejectLayout;// 驗證失敗Layout
    private CheckBox childCheckBox;// 我是未成年人
    private EditText nameEdit;// 姓名Edit
    private ImageView idHelpIcon;// 身分證幫助Icon
    private EditText idNumberEdit;// 身分證號碼Edit
    private TextView idHintText;// 身分證提示
    private ImageView nameHelpIcon;// 姓名幫助Icon
    private TextView birthdayText;// 生日文字
    private TextView cityText;// 居住縣市文字
    private TextView regionText;// 申請原因文字
    private LinearLayout parentInfoLayout;// 監護人組件Layout
    private Button submitButton;// 確定按鈕

    /**
     * Loaded once in onCreate. When it is null the activity goes to the main screen, and none of
     * the views or pickers are set up.
     */
    private UserInfor userInfo;//登入用戶保存的信息DTO

    private String rejectReason;// 重新驗證失敗原因
    /**
     * Stays -1 until onCreate copies the profile's bIsValidateIDCard. Only the value 2 is acted on
     * here, by showing the reject reason.
     */
    private int validateStatus = -1;// 驗證狀態值
    private String realName;// 姓名

    // 下一步 後帶值
    private String idNumber;// 身分證號碼
    /**
     * Written only by the birthday picker callback, as yyyy-MM-dd with leading zeros stripped. It
     * stays null until a date is confirmed, and submit splits it on "-".
     */
    private String birthday;// 生日
    /**
     * Site id of the chosen cities entry. It is null until the city picker returns, and submit
     * refuses to continue while it is null or empty.
     */
    private String cityCode;// 居住縣市CODE
    private String regionCode;// 申請原因Code

    private InputFilterHelper inputLimiter;// InputFilter配置管理類


    private OptionsPickerView regionPicker;//申請原因單選view
    private OptionsPickerView cityPicker;// 居住縣市單選view
    private TimePickerView birthdayPicker;// 生日單選view


    /**
     * Filled once in onCreate and read by index in the region picker callback, so its order must
     * match what was handed to regionPicker.setPicker.
     */
    private ArrayList<SiteItem> regions = new ArrayList<SiteItem>();
    /**
     * Filled once in onCreate and indexed by the city picker callback in the same way as regions.
     */
    private ArrayList<SiteItem> cities = new ArrayList<SiteItem>();


    @Override
    public void onApiResult(String message, int code, Object tag) {
        // Shows the message string in a 3-second dialog; code and tag are not used.
        showTimedDialog(message,3000,false);
    }

    @Override
    public void showIdCardCode(String message, boolean success) {
    }

    @Override
    public void showHkIdCardVerification(VerificationModel model) {
    }

    @Override
    public void showTwChildIdCardVerification(VerificationModel model) {

        // Type 2 is the only reply this callback accepts. A null model or any other type is
        // reported as a server failure with event label "-1".
        if (model != null && model.getType() == 2) {
            try {
                // The model data is a JSON string. A missing "status" or "info" key throws
                // JSONException and falls to the parse-error branch.
                JSONObject json = new JSONObject(model.getData());
                if (json.getBoolean("status")) {
                    sendEvent("identity authentication", "tw success", "");
                    showTimedDialog(getResources().getString(R.string.jc476252), 1000,true);
                    // The success dialog is given 1000 ms and the jump to the main screen is
                    // posted at 1100 ms, so the jump comes just after the dialog's time runs out.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gotoMain(4);
                        }
                    }, 1100);
                } else {
                    sendEvent("identity authentication", "tw fail", getErrCode(json) + "_"+ json.getString("info"));
                    // handleLoginCode runs only if handleSessionMessage returns false. If either
                    // reports a login problem, the login-expired dialog is shown instead of the
                    // server's info text.
                    if (!handleSessionMessage(json.getString("info")) && !handleLoginCode(getErrCode(json))) {
                        showTimedDialog(json.getString("info"),3000,false);
                    } else {
                        showLoginExpiredDialog(false);
                    }
                }
            } catch (JSONException e) {
                sendEvent("identity authentication", "tw fail", "json解析异常");
                showTimedDialog("數據解析錯誤，請聯繫客服",3000,false);
                e.printStackTrace();
            }
        } else {
            sendEvent("identity authentication", "tw fail", "-1");
            showTimedDialog("伺服器不給力",3000,false);
        }
    }

    @Override
    public void showMacauIdCardVerification(VerificationModel model) {
    }

    @Override
    public void showTwIdCardVerification(VerificationModel model) {

        // Mirrors showTwChildIdCardVerification but accepts type 1 replies; the success, failure and
        // parse-error handling are the same.
        if (model != null && model.getType() == 1) {
            try {
                JSONObject json = new JSONObject(model.getData());
                if (json.getBoolean("status")) {
                    sendEvent("identity authentication", "tw success", "");
                    showTimedDialog(getResources().getString(R.string.jc476252), 1000,true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gotoMain(4);
                        }
                    }, 1100);
                } else {
                    sendEvent("identity authentication", "tw fail", getErrCode(json) + "_"+ json.getString("info"));
                    if (!handleSessionMessage(json.getString("info")) && !handleLoginCode(getErrCode(json))) {
                        showTimedDialog(json.getString("info"),3000,false);
                    } else {
                        showLoginExpiredDialog(false);
                    }
                }
            } catch (JSONException e) {
                sendEvent("identity authentication", "tw fail", "json解析异常");
                showTimedDialog("數據解析錯誤，請聯繫客服",3000,false);
                e.printStackTrace();
            }
        } else {
            sendEvent("identity authentication", "tw fail", "-1");
            showTimedDialog("伺服器不給力",3000,false);
        }
    }

    @Override
    public void showOsIdCardVerification(VerificationModel model) {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash returns true nothing else is set up, so no view field is bound for
        // this instance.
        if(redirectToSplash(savedInstanceState)){
            return;
        }

        // Inflates into the base class's rootView; the findViewById calls in findViews depend on
        // this having run first.
        LayoutInflater.from(this).inflate(R.layout.verification_tw_1, rootView);

        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.certification_you));
        showNoticeImage(R.drawable.ic_notice_main);
        noticeFrame.setOnClickListener(this);
        // The presenter instance is not kept in a field here.
        new IdCardVerificationPresenter(this, this);

        userInfo = ShopApplication.loadUserInfor();
        if(userInfo != null && !"".equals(userInfo)){
            validateStatus = userInfo.getbIsValidateIDCard();//取得當前用戶的認證狀態
            realName = userInfo.getNcMarkedRealName();//獲得當前用戶的姓名

            //（當前用戶的認證狀態）validateStatus==2是認證失敗材需要取得失敗的原因
            if (validateStatus == 2) {
                // Built here but shown only by findViews, which checks the same status.
                rejectReason = "失敗原因：" + userInfo.getNcIDRejectReason();
            }
            // The lists are filled before the pickers are built, because initCityPicker and
            // initRegionPicker pass them to setPicker.
            loadCities();
            loadRegions();

            // Must run before initListeners, which attaches listeners to the view fields bound
            // here.
            findViews();
            initBirthdayPicker();
            initCityPicker();
            initRegionPicker();
            initListeners();

        }else{
            // Without a stored profile the user is sent to the main screen with argument 4, and
            // this activity is not set up.
            gotoMain(4);
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen each time the activity comes to the foreground, not only when it is
        // first created.
        sendScreenView("identity authentication tw", "", "");
    }

	/**
	 * Acts only when the window's mode is unspecified. It applies the hidden state, then writes
	 * unspecified back into the attributes object without calling setSoftInputMode again, so the
	 * check also passes on later calls. Other modes are left untouched.
	 */
	public static void resetSoftInputMode(Activity activity){
		int softInputMode = activity.getWindow().getAttributes().softInputMode;
		if(softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			activity.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
		}
	}

    /**
     * Formats in the default locale; for 4 March 2001 the result is "2001-03-04".
     */
    private String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = format.format(date);

        return dateString;
    }

    private void loadRegions() {
        // getInstance is called with this context before the static getter is read; its return
        // value is discarded.
        ConfigLoader.getInstance(this);
        regions.addAll(ConfigLoader.getApplyReasons());
    }

    private void loadCities() {
        ConfigLoader.getInstance(this);
        cities.addAll(ConfigLoader.getCities());
    }
    /**
     * Walks the view tree recursively from the given view. Every view that is not an EditText gets
     * a touch listener that hides the keyboard, so tapping outside a text field dismisses it.
     */
    public  void setUpUI(final View view){

        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    resetSoftInputMode(NewVerificationTWActivity1.this);
                    AppUtils.hideSoftInputForView(NewVerificationTWActivity1.this, view);
                    // Returning false leaves the touch unconsumed, so click handlers on the same
                    // view still receive it.
                    return false;
                }
            });
        }

        // ViewGroups also get the listener above before their children are visited.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }
    /**
     * Binds the views, sets the banner text with its FAQ icon and click listener, and applies
     * profile data: the preset name and, for status 2, the reject reason.
     */
    private void findViews() {
        // 顯示提示說明
        showBannerText(getResources().getString(R.string.jc40453));
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_faq);
        // setCompoundDrawables draws nothing without bounds, so the bounds are first set to the
        // drawable's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        bannerText.setCompoundDrawables(drawable, null, null, null);
        bannerText.setTextSize(12);
        bannerText.setOnClickListener(this);

        rejectLayout = (LinearLayout)findViewById(R.id.reject_layout);
        childCheckBox = (CheckBox)findViewById(R.id.child_checkbox);
        nameEdit = (EditText)findViewById(R.id.name_edit);
        rejectReasonText = (TextView)findViewById(R.id.reject_text);
        resultText = (TextView)findViewById(R.id.result_text);
        idHelpIcon = (ImageView)findViewById(R.id.id_help_icon);
        idNumberEdit = (EditText)findViewById(R.id.passport_edit);
        idHintText = (TextView)findViewById(R.id.account_id_hint_text);
        nameHelpIcon = (ImageView)findViewById(R.id.name_help_icon);
        birthdayText = (TextView)findViewById(R.id.birthday_text);
        cityText = (TextView)findViewById(R.id.city_text);
        regionText = (TextView)findViewById(R.id.region_text);
        parentInfoLayout = (LinearLayout)findViewById(R.id.parents_layout);
        submitButton = (Button)findViewById(R.id.submit_button);

        rootLayout = (LinearLayout)findViewById(R.id.root_layout);

        // Caps input at 10 characters, the same length submit requires of a Taiwan ID.
        idNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        setUpUI(rootLayout);

        // A name already on the profile is shown and locked so it cannot be edited. In either case
        // submit passes realName, not the field's text.
        if(realName!=null&&!"".equals(realName)) {
            nameEdit.setText(realName);
            AppUtils.setEditTextEnabled(nameEdit, false);
        }

        if(idNumber!=null&&!"".equals(idNumber)) {
            idNumberEdit.setText(idNumber);
            AppUtils.setEditTextEnabled(idNumberEdit, false);
        }

        // 認證失敗時顯示失敗原因
        if (validateStatus == 2) {
            // Only status 2 shows the reject layout; every other status, including the default -1,
            // hides it.
            rejectReasonText.setText(rejectReason);
            rejectLayout.setVisibility(View.VISIBLE);
        } else {
            rejectLayout.setVisibility(View.GONE);
        }
        nameEdit.setText(realName);
    }
    private void initListeners() {
        if (inputLimiter == null) {
            inputLimiter = InputFilterHelper.getInstance();
        }
        // Checking the under-age box hides the guardian layout, and unchecking shows it again.
        // submit reads the same box to skip the birthday, city and reason checks.
        childCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    parentInfoLayout.setVisibility(View.GONE);
                }else{
                    parentInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        birthdayText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        regionText.setOnClickListener(this);
        idHelpIcon.setOnClickListener(this);
        nameHelpIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }
    /**
     * Builds a year-month-day picker that opens on today's date; the confirmed date is stored in
     * birthday and shown in birthdayText.
     */
    private void initBirthdayPicker() {// 生日picker
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(80, 1, 23);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2027, 2, 28);
        TimePickerView.Builder builder = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String dateText = formatDate(date);
                // Strips leading zeros from the year, so "0980-01-02" becomes "980-01-02".
                // Four-digit years such as "2001-03-04" are unchanged.
                dateText = dateText.replaceFirst("^0+", "");
                birthday = dateText;
                birthdayText.setText(dateText);
            }
        });
        builder.setCyclic(true);
        builder.setDate(selectedDate);
        builder.setLineSpacingMultiplier(1.6f);
        builder.setRangeDate(startDate, endDate);
        // The custom layout's ok_btn is wired by hand: it asks the picker to return its data and
        // then dismisses it.
        builder.setLayoutRes(R.layout.pickerview_custom_time, new CustomLayoutListener() {
            @Override
            public void customLayout(View v) {
                Button tvSubmit = (Button) v.findViewById(R.id.ok_btn);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        birthdayPicker.returnData();
                        birthdayPicker.dismiss();
                    }
                });
            }
        });
        boolean[] type = new boolean[]{true, true, true, false, false, false}; // 顯示 年月日
        builder.setType(type);
        builder.setLabel("", "", "", "", "", "");
        builder.isCenterLabel(false);
        builder.setDividerColor(0xFF444444);
        this.birthdayPicker = builder.build();
    }

    private void initCityPicker() {// 居住縣市picker
        OptionsPickerView.OptionsPickerBuilder builder = new OptionsPickerView.OptionsPickerBuilder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options, int option2, int option3, View v) {
                // The callback index is used directly on cities, so cities must hold the items in
                // the order passed to setPicker. The name goes to cityText and the site id to
                // cityCode.
                String dateText = cities.get(options).getName();
                cityCode = cities.get(options).getSiteId();
                cityText.setText(dateText);
            }
        });
        builder.setLayoutRes(R.layout.pickerview_custom_options, new CustomLayoutListener() {
            @Override
            public void customLayout(View v) {
                TextView tvSubmit = (TextView) v.findViewById(R.id.ok_btn);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cityPicker.returnData();
                        cityPicker.dismiss();
                    }
                });

            }
        });
        builder.setContentTextSize(18, true);
        builder.setLineSpacingMultiplier(1.6f);
        // setOutSideCancelable(false) keeps a tap on the dimmed area from closing the picker.
        builder.setDividerColor(0xFF444444)
                .setTextColorCenter(0xFFFFFFFF)
                .setOutSideCancelable(false)
                .setOutSideColor(0x66000000);
        cityPicker = builder.build();
        cityPicker.setPicker(cities);
    }
    /**
     * Same structure as initCityPicker but over regions, writing regionCode and regionText. It
     * opens on the first entry and uses a larger text size.
     */
    private void initRegionPicker() {// 申请原因picker
        OptionsPickerView.OptionsPickerBuilder builder = new OptionsPickerView.OptionsPickerBuilder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options, int option2, int option3, View v) {
                String dateText = regions.get(options).getName();
                regionCode = regions.get(options).getSiteId();
                regionText.setText(dateText);
            }
        });
        builder.setLayoutRes(R.layout.pickerview_custom_options, new CustomLayoutListener() {
            @Override
            public void customLayout(View v) {
                TextView tvSubmit = (TextView) v.findViewById(R.id.ok_btn);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        regionPicker.returnData();
                        regionPicker.dismiss();
                    }
                });

            }
        });
        builder.setContentTextSize(20, true);
        builder.setDividerColor(0xFF444444)
                .setSelectOptions(0)
                .setTextColorCenter(0xFFFFFFFF)
                .setLineSpacingMultiplier(1.6f)
                .setOutSideCancelable(false)
                .setOutSideColor(0x66000000);
        this.regionPicker = builder.build();
        regionPicker.setPicker(regions);
    }

    @Override
    public void onClick(View v) {

        // Each branch first drops repeat taps flagged by AppUtils.isFastClick before acting.
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                resetSoftInputMode(this);
                AppUtils.hideSoftInputForView(this, v);
                // When ActivityStack reports a single activity, the user is sent to the main
                // screen instead of this activity simply finishing.
                if (ActivityStack.isSingleActivity()) {
                    gotoMain(4);
                } else {
                    finish();
                }
                break;

            case R.id.submit_button:
                if (AppUtils.isFastClick()) {
                    return;
                }
                submit();
                break;

            case R.id.birthday_text:
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (birthdayPicker != null) {
                    birthdayPicker.show();
                }
                break;

            case R.id.city_text:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // Pickers open only when their list is non-empty, since the selection callbacks
                // index into the list.
                if (cities != null && cities.size() > 0) {
                    if (cityPicker != null) {
                        cityPicker.show();
                    }
                }
                break;

            case R.id.region_text:
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (regions != null && regions.size() > 0) {
                    if (regionPicker != null) {
                        regionPicker.show();
                    }
                }
                break;

            case R.id.id_help_icon:
                if (AppUtils.isFastClick()) {
                    return;
                }
                showErrorDialog(getResources().getString(R.string.success_Taiwan));
                break;

            case R.id.name_help_icon:
                if (AppUtils.isFastClick()) {
                    return;
                }
                showErrorDialog(getResources().getString(R.string.success_tw));
                break;

            case R.id.banner_text:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // Opens the customer-service page only when the network check passes and the
                // activity is not finishing.
                if (checkNetworkAvailable() && !isFinishing()) {
                    Intent custIntent = new Intent(this, CustomerServiceActivity.class);
                    custIntent.putExtra("KEY_WEBVIEW_LOADURL", "http://www5.53kf.com/m.php?cid=YOUR_53KF_CID&arg=YOUR_53KF_ARG&u_cust_id=11111&u_cust_name=11111");
                    startActivity(custIntent);
                }
                break;
        }
    }

    /**
     * Validates the ID and, unless the under-age box is checked, the three picker values, then
     * opens the second page. The first failing check shows a 2-second dialog and stops.
     */
    private void submit() {// 提交验证
        String idNumbertext = idNumberEdit.getText().toString();

        if (idNumbertext == null || "" .equals(idNumbertext)) {
            showTimedDialog(getResources().getString(R.string.tw_1536),2000,false);
            return;
        } else {
            // The literal "***" bypasses the format check. Any other text must pass
            // RegexValidator.isTaiwanIdCard and be exactly 10 characters.
            if (!"***" .equals(idNumbertext)) {
                if (!RegexValidator.isTaiwanIdCard(idNumbertext) || idNumbertext.length() != 10) {
                    showTimedDialog(getResources().getString(R.string.tw_1537),2000,false);
                    return;
                }
            }
            if (childCheckBox.isChecked()) {
                // An under-age submission carries only the name and ID; the birthday, city and
                // reason checks are skipped and null is passed for them.
                openNextStep(true, realName, idNumbertext, null, null, null,null,null);
            }else {
                // The checks run in the order birthday, city, reason, and only the first missing
                // one is reported.
                if (birthday == null || "" .equals(birthday)) {
                    showTimedDialog(getResources().getString(R.string.tw_1534),2000,false);
                    return;
                }
                if (cityCode == null || "" .equals(cityCode)) {
                    showTimedDialog(getResources().getString(R.string.tw_1535),2000,false);
                    return;
                }
                if (regionCode == null || "" .equals(regionCode)) {
                    showTimedDialog(getResources().getString(R.string.jc53234),2000,false);
                    return;
                }
                // Splits the picker's yyyy-MM-dd string, so "2001-03-04" gives y "2001", m "03"
                // and d "04". birthday is only ever set from formatDate output, so it always has
                // three parts.
                String y = birthday.split("-")[0];
                String m = birthday.split("-")[1];
                String d = birthday.split("-")[2];
                openNextStep(false, realName, idNumbertext, y, m, d, cityCode, regionCode);
            }
        }

    }
    /**
     * Key_isChild is 0 for an under-age applicant and 1 otherwise. Only the adult branch adds the
     * year, month, day, site id and apply-reason extras, so the next page gets none of these keys
     * for a child.
     */
    private void openNextStep(boolean child, String name, String idNumbertext, String y, String m, String d, String cityCode, String regionCode) {
        Intent intent = new Intent(this, NewVerificationTWActivity2.class);
        intent.putExtra("Key_ncMarkedRealName", name);
        intent.putExtra("Key_idno", idNumbertext);
        if (child) {
            intent.putExtra("Key_isChild", 0);
        } else {
            intent.putExtra("Key_isChild", 1);
            intent.putExtra("Key_year", y);
            intent.putExtra("Key_month", m);
            intent.putExtra("Key_day", d);
            intent.putExtra("Key_siteid", cityCode);
            intent.putExtra("Key_applyreason", regionCode);
        }
        // This activity is not finished here, so it stays on the stack beneath the next page.
        startActivity(intent);
    }

}
