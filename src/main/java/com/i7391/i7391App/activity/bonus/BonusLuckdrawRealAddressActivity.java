/*
 * Lets the user enter or view the delivery details for a physical lottery prize. onCreate reads
 * the prize id and name from the intent and the user type from stored user info. Each onResume
 * asks PrizePresenter for the existing record, and showItemMallPrize then either opens the name,
 * phone and address fields for input or fills them read-only. Submitting validates the fields in
 * order and sends them with claimItemPrize. showItemPrizeClaimed closes the screen on success or shows
 * the server message.
 */
package com.i7391.i7391App.activity.bonus;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.BonusView;
import com.i7391.i7391App.model.bonusmodel.BonusDetailModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawHistoryModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawListModel;
import com.i7391.i7391App.model.bonusmodel.BonusLuckdrawsModel;
import com.i7391.i7391App.presenter.PrizePresenter;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.RegexValidator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BonusLuckdrawRealAddressActivity extends BaseActivity implements BonusView, View.OnClickListener {
    private PrizePresenter presenter;

    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText addressEdit;

    private TextView tipsText;
    private TextView goodsNameText;
    private Button submitButton;

    // 关闭键盘
    private LinearLayout rootLayout;

    /**
     * Hold the trimmed form values at submit, or the stored values read back from the server
     * record.
     */
    private String realName;
    private String phone;
    private String address;

    private String goodsName;
    /**
     * Prize record id from the intent; 0 means it was not passed, and onResume then shows an error
     * instead of requesting.
     */
    private int luckId;
    /**
     * User type from stored user info; it picks the phone-length rule in isValidInput.
     */
    private int userType;

    /**
     * When isSuccess is false it shows message in a three-second dialog. Otherwise message is parsed as
     * JSON. With status true the submit button is disabled, so a second tap cannot resubmit while
     * the screen finishes. With status false, session-expiry info or error codes open the login
     * dialog, and any other info shows a three-second dialog. A parse failure only sends a failed
     * event.
     */
    @Override
    public void showItemPrizeClaimed(String message, boolean isSuccess) {
        if (!isSuccess) {
            showTimedDialog(message, 3000, false);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.getBoolean("status")) {
                sendEvent("lottery address written","confirm success","");
                submitButton.setEnabled(false);
                finish();
            } else {
                sendEvent("lottery address written","confirm fail","");
                // 如果是登录信息过期，清空信息并弹出对话框
                if (handleSessionMessage(jsonObject.getString("info")) || handleLoginCode(getErrCode(jsonObject))) {
                    showLoginExpiredDialog(false);
                } else {
                    showTimedDialog(jsonObject.getString("info"), 3000, false);
                }
            }
        } catch (JSONException e) {
            sendEvent("lottery address written","confirm fail","");
            e.printStackTrace();
        }

    }

    /**
     * Returns true only for a non-empty number that meets the user type's length rule; each
     * failure shows a two-second dialog and returns false. Type 1 needs exactly 10 characters that
     * also pass RegexValidator.isMobileNumber, type 2 exactly 8, type 3 exactly 11, and type 4
     * either 10 or 11. Any other type accepts any non-empty value. Example: type 4 rejects a
     * 9-character number and accepts a 10-character one.
     */
    private boolean isValidInput(String phoneNumber) {
        if (phoneNumber == null || "".equals(phoneNumber)) {
            // 显示手機號碼不能為空
            showTimedDialog(getResources().getString(R.string.edit_bhs_real_phone_null), 2000, false);
        } else if (userType == 1){
            // 計算手機號碼的長度，必須為10
            if (phoneNumber.length() != 10 || !RegexValidator.isMobileNumber(phoneNumber)) {
                // 显示手機號碼不正確
                showTimedDialog(getResources().getString(R.string.edit_bhs_real_phone_wrong), 2000, false);
            } else {
                return true;
            }
        } else if (userType == 2) {
            // 計算手機號碼的長度，必須为8
            if (phoneNumber.length() != 8) {
                showTimedDialog(getResources().getString(R.string.edit_bhs_real_phone_wrong), 2000, false);
            } else {
                return true;
            }
        } else if (userType == 3) {
            // 計算手機號碼的長度，必須为11
            if (phoneNumber.length() != 11) {
                showTimedDialog(getResources().getString(R.string.edit_bhs_real_phone_wrong), 2000, false);
            } else {
                return true;
            }
        } else if (userType == 4) {
            if (phoneNumber.length() < 10 || phoneNumber.length() > 11) {
                showTimedDialog(getResources().getString(R.string.edit_bhs_real_phone_wrong), 2000, false);
            } else {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Fields are trimmed, so entries of only spaces count as empty. Checks run name, phone,
     * address, and the first failure shows its dialog and returns before the presenter call.
     */
    private void submitAddress() {
        realName = nameEdit.getText().toString().trim();
        phone = phoneEdit.getText().toString().trim();
        address = addressEdit.getText().toString().trim();

        if (realName == null || "".equals(realName)) {
            showTimedDialog(getResources().getString(R.string.edit_bhs_name_null), 2000, false);
            return;
        }

        if (!isValidInput(phone)) {
            return;
        }

        if (address == null || "".equals(address)) {
            showTimedDialog(getResources().getString(R.string.edit_bhs_real_address_null), 2000, false);
            return;
        }

        presenter.claimItemPrize(luckId, realName, phone, address);
    }

    @Override
    public void showLuckdrawResult(String message, boolean isSuccess) {

    }

    @Override
    public void showLuckdrawHistory(BonusLuckdrawHistoryModel model) {

    }

    @Override
    public void onApiResult(String errorMessage, int errorCode, Object tag) {

    }

    /**
     * Sets the form mode from the stored record. A failed call shows message. status true with
     * no data, or a record with an empty ncAddress, makes the fields editable and shows submit. A
     * record with an address fills and locks the fields, hides submit and shows the tips. status
     * false leaves the fields editable but hides submit and shows the tips.
     */
    @Override
    public void showItemMallPrize(String message, boolean isSuccess) {
        if (isSuccess) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                if (jsonObject.getBoolean("status")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.length() <= 0) {
                        AppUtils.setEditTextEnabled(addressEdit, true);
                        AppUtils.setEditTextEnabled(phoneEdit, true);
                        AppUtils.setEditTextEnabled(nameEdit, true);
                        submitButton.setVisibility(View.VISIBLE);
                        tipsText.setVisibility(View.GONE);
                    } else {
                        // Only the first record in data is used.
                        JSONObject dataObject = jsonArray.getJSONObject(0);
                        realName = dataObject.getString("ncRealName");
                        phone = dataObject.getString("vcPhone");
                        address = dataObject.getString("ncAddress");
                        dataObject.getBoolean("bIsSend"); // 是否已领奖
                        if (address == null || "".equals(address)) {
                            // 未登记地址，可以填写
                            AppUtils.setEditTextEnabled(addressEdit, true);
                            AppUtils.setEditTextEnabled(phoneEdit, true);
                            AppUtils.setEditTextEnabled(nameEdit, true);
                            submitButton.setVisibility(View.VISIBLE);
                            tipsText.setVisibility(View.GONE);
                            sendScreenView("lottery address written", "", "");
                        } else {
                            // 已登记地址，只能查看
                            sendScreenView("lottery address view", "", "");
                            AppUtils.setEditTextEnabled(addressEdit, false);
                            AppUtils.setEditTextEnabled(phoneEdit, false);
                            AppUtils.setEditTextEnabled(nameEdit, false);
                            submitButton.setVisibility(View.GONE);
                            tipsText.setVisibility(View.VISIBLE);

                            nameEdit.setText(realName);
                            phoneEdit.setText(phone);
                            addressEdit.setText(address);
                        }
                    }
                } else {
                    sendScreenView("lottery address written", "", "");
                    AppUtils.setEditTextEnabled(addressEdit, true);
                    AppUtils.setEditTextEnabled(phoneEdit, true);
                    AppUtils.setEditTextEnabled(nameEdit, true);
                    submitButton.setVisibility(View.GONE);
                    tipsText.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                // A missing key or malformed JSON only sends the screen view, so the fields keep
                // the state the layout gave them.
                sendScreenView("lottery address written", "", "");
                e.printStackTrace();
            }
        } else {
            sendScreenView("lottery address written", "", "");
            showTimedDialog(message, 3000, false);

        }
    }

    @Override
    public void showBonusDetail(BonusDetailModel model) {

    }

    @Override
    public void showLuckdraws(BonusLuckdrawsModel model) {

    }

    @Override
    public void showLuckdrawList(BonusLuckdrawListModel model) {

    }

    /**
     * submitAddress runs only when checkNetworkAvailable passes; both buttons drop rapid repeat
     * taps.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) return;
                finish();
                break;
            case R.id.submitButton:
                if (AppUtils.isFastClick()) return;
                sendEvent("lottery address written","confirm button","");
                if (!checkNetworkAvailable()) {
                } else {
                    submitAddress();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (redirectToSplash(savedInstanceState))
            return;

        LayoutInflater.from(this).inflate(R.layout.activity_bonus_luckdraw_real_address, rootView);
        applyDefaultStatusBarColor();

        // 标题栏
        showSubtitle(getResources().getString(R.string.button_activity_bonus_luckdraw_real_prizes));
        showNoticeImage(R.drawable.button_back);

        // 获取传递参数
        luckId = getIntent().getIntExtra("KEY_LUCK_ID", 0);
        goodsName = getIntent().getStringExtra("KEY_GOODS_NAME");
        // 获取用户数据
        if (ShopApplication.loadUserInfor() == null) {
            // Without stored user info the screen closes before userType is read.
            finish();
            return;
        }
        userType = ShopApplication.loadUserInfor().getTiUserType();

        this.title = getResources().getString(R.string.button_activity_bonus_luckdraw_real_prizes);

        nameEdit = (EditText) findViewById(R.id.nameEdit);
        phoneEdit = (EditText) findViewById(R.id.phoneEdit);
        addressEdit = (EditText) findViewById(R.id.addressEdit);

        tipsText = (TextView) findViewById(R.id.tips_text);
        goodsNameText = (TextView) findViewById(R.id.goods_name_text);
        goodsNameText.setText(goodsName);

        submitButton = (Button) findViewById(R.id.submitButton);

        // 点击空白关闭键盘
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        // Applied to the whole root layout, so a tap anywhere outside a text field hides the
        // keyboard.
        setUpUI(rootLayout);

        // Created last in onCreate; onResume relies on it to load the record.
        presenter = new PrizePresenter(this, this);
        submitButton.setOnClickListener(this);
        noticeFrame.setOnClickListener(this);
    }

    /**
     * Reloads the record on every resume, so the form mode follows the latest server state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (checkNetworkAvailable()) {
            if (luckId != 0) {
                presenter.loadItemMallPrize(luckId);
            } else {
                showTimedDialog("伺服器不給力", 2000, false);
            }
        }
    }

    // 关闭键盘
    public void setUpUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Every non-EditText view gets a listener that hides the keyboard and returns false,
            // so the touch still reaches the view's own click handling. EditText views are
            // skipped, so tapping a field keeps the keyboard open.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftInputForView(BonusLuckdrawRealAddressActivity.this, rootLayout);
                    return false;
                }

            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recursion into every child, so nested containers and their views get the listener
            // too.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }
}
