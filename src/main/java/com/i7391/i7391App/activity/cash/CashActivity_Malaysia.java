/*
 * Runs the Malaysian withdrawal screen. Each resume loads the user's cash-out status. If
 * withdrawal is allowed, it fills in the balance, real name and limits, then loads the full bank
 * list and the saved frequently used cards into two pickers. Picker selections write the shared
 * bankId, branchId, bankRouteId and name fields, which submitCashOut validates together with the
 * typed amount, card number and PIN before a confirmation dialog hands everything to the
 * presenter. When withdrawal is refused, a reason code picks a dialog that either closes the
 * screen or leads to ID verification.
 */
package com.i7391.i7391App.activity.cash;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.callback.CashBankView;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.model.cash.CashOutInfo;
import com.i7391.i7391App.model.cash.Frequentlyusedbank;
import com.i7391.i7391App.model.cash.FrequentlyusedbankModel;
import com.i7391.i7391App.model.cashbank.CashBank;
import com.i7391.i7391App.model.cashbank.CashBranchBankModel;
import com.i7391.i7391App.model.cashbank.GeneralBank;
import com.i7391.i7391App.model.cashbank.GeneralBankModel;
import com.i7391.i7391App.presenter.CashOutPresenter;
import com.i7391.i7391App.uilibrary.picker.OptionsPickerView;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.MathUtils;
import com.i7391.i7391App.util.VerificationNavigator;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 马来地区提现
 */
public class CashActivity_Malaysia extends BaseActivity implements CashBankView, View.OnClickListener {

    // 实体类
    private CashOutInfo cashOutInfo; //提款信息
    /**
     * Created in onCreate with this activity as both context and CashBankView, so every load and
     * submit result comes back through the callbacks below.
     */
    private CashOutPresenter presenter; //业务逻辑
    /**
     * Copied from the cash-out info and passed unchanged to the submit call; stays empty until
     * info arrives that allows withdrawal.
     */
    private String eName = "";
    /**
     * Lower bound taken from the server's minimum limit; submitCashOut rejects smaller amounts. It
     * is zero until the info arrives, so no minimum applies before then.
     */
    private double cashoutMin;
    /**
     * Upper bound taken from the withdrawable balance, not from the server's maximum limit; for
     * example, a balance of 350.00 rejects 350.01.
     */
    private double cashoutMax;
    /**
     * Kept so that a frequent-card selection can rebuild the bank list and picker from the first
     * bank group; null until the bank list loads successfully.
     */
    private GeneralBankModel generalBankModel; //全部银行实体类
    /**
     * Display copies for the confirmation dialog; branchName, cardNo, pin and amount are re-read
     * from the inputs by submitCashOut before the dialog opens.
     */
    private String bankName;
    private String branchName;
    private String cardNo;
    private String pin;
    private String amount;
    // 变量
    private static DecimalFormat decimalFormat;
    /**
     * Backs the frequent-card picker by position; it is refilled in place on each successful load,
     * and the picker is rebuilt right after.
     */
    private ArrayList<Frequentlyusedbank> frequentBankList = new ArrayList<>(); //常用银行卡
    /**
     * Backs the bank picker by index; refilled from the first bank group on each load and again
     * when a frequent card is picked.
     */
    private ArrayList<CashBank> bankList = new ArrayList<>(); //银行列表信息
    /**
     * Loaded in onCreate and reloaded when the user agrees to upload ID, because the ID-validation
     * flag and user type are read from it.
     */
    private UserInfor userInfor;
    /**
     * Zero means no bank has been chosen; submitCashOut refuses to continue while it is zero.
     */
    private int bankId;
    /**
     * Reset to zero when a bank is chosen by hand; a frequent card supplies its own branch id.
     */
    private int branchId;
    /**
     * Sent with the submission; set by whichever picker made the last bank choice.
     */
    private int bankRouteId;
    private boolean bankChanged;
    // 组件
    private Button mConfirmButton; //提交按钮
    private TextView mBalanceText; //可提现金额预览
    private EditText mAmountEdit; //提现金额输入框
    private TextView mFrequentBankText; //常用银行卡
    private TextView mFeeText; //手续费预览
    private TextView mRealNameText; //真实姓名
    private TextView mBankNameText; //银行卡开户银行名称
    private EditText mBranchEdit; //分行
    private EditText mCardEdit; //银行卡卡号
    private EditText mPinEdit; //PIN码输入框
    private CheckBox mAgreeCheckBox; //同意声明checkbox
    private LinearLayout mExtraLayout;
    /**
     * Each picker is built only after its list loads, which is why onClick checks for null before
     * opening one.
     */
    private OptionsPickerView frequentBankPicker;
    private OptionsPickerView bankPicker;
    private LinearLayout mRootLayout; //Root布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the splash redirect happens, setup stops here: no layout, presenter or listeners
        // are set up on this instance.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        // The screen layout is inflated into the base activity's rootView, so findViews must run
        // after this.
        LayoutInflater.from(this).inflate(R.layout.activity_cash_malaysia, rootView);
        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.common_withdraw));
        showNoticeImage(R.drawable.deposit_bottom);

        // Reassigns a static formatter whose pattern always shows two decimals; for example, 5
        // becomes 5.00 and 1234.567 becomes 1234.57 under DecimalFormat's default half-even
        // rounding.
        decimalFormat = new DecimalFormat("0.00"); //金额保留两位小数
        userInfor = ShopApplication.loadUserInfor(); //用户信息

        // Must exist before onResume, which calls loadCashOutInfo on it.
        this.presenter = new CashOutPresenter(this, this);
        //初始化
        findViews();
        // Runs after findViews because it attaches listeners to the views found there.
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Info is reloaded on every resume, not only once, so returning from ID verification or
        // another screen re-evaluates whether withdrawal is allowed. Without a network nothing
        // loads and the form stays empty.
        sendScreenView("withdrawal", "", "");
        if (checkNetworkAvailable()) { //网络可用
            presenter.loadCashOutInfo();
        }
    }

    /**
     * 初始化组件
     */
    private void findViews() {
        mConfirmButton = findViewById(R.id.btn_confirm);
        mBalanceText = findViewById(R.id.tv_balance);
        mAmountEdit = findViewById(R.id.et_amount);
        mFrequentBankText = findViewById(R.id.tv_frequent_select);
        mFeeText = findViewById(R.id.tv_money);
        mRealNameText = findViewById(R.id.tv_real_name);
        mBankNameText = findViewById(R.id.tv_bank_name);
        mBranchEdit = findViewById(R.id.tv_branch);
        mCardEdit = findViewById(R.id.et_card_no);
        mPinEdit = findViewById(R.id.et_pin_code);
        mAgreeCheckBox = findViewById(R.id.checkbox_agree);
        mExtraLayout = findViewById(R.id.extra_layout);
        // mRootLayout must be assigned before setUpUI runs, because the touch handlers it installs
        // call clearFocus on it.
        mRootLayout = findViewById(R.id.layout_root);
        //取消空白处EditText或者可点击组件焦点
        setUpUI(mRootLayout);
    }

    /**
     * 隐藏键盘方法
     */
    public static void restoreSoftInputMode(Activity activity) {
        // Acts only when the window's soft input mode is unspecified. It asks for the keyboard to
        // be hidden, then writes unspecified back into the live attributes object so that the next
        // call passes the same check again.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (lp.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            activity.getWindow().getAttributes().softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        }
    }

    /**
     * 取消空白处EditText或者可点击组件焦点
     */
    public void setUpUI(View view) {
        // Every view except EditTexts gets a touch listener that hides the keyboard and clears
        // focus, so tapping outside an input dismisses it. This replaces any touch listener the
        // view already had.
        if (!(view instanceof EditText)) {
            final View target = view;
            target.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    restoreSoftInputMode(CashActivity_Malaysia.this);
                    AppUtils.hideSoftInputForView(CashActivity_Malaysia.this, target);
                    mRootLayout.clearFocus();
                    // Returning false leaves the touch unconsumed, so buttons and pickers still
                    // receive their clicks.
                    return false;
                }
            });
        }
        // Recurses through every ViewGroup, which has itself also received the listener above, so
        // the whole tree under the root is covered.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }


    //初始化银行选择器
    private void showBankPicker() {
        //条件选择器
        OptionsPickerView.OptionsPickerBuilder optionsPickerBuilder = new OptionsPickerView.OptionsPickerBuilder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is the selected index in bankList; only the first level of the picker
                // is used.
                CashBank cBankInfor = bankList.get(options1);
                // Reselecting the current bank changes nothing, so a branch that was already
                // entered is kept.
                if (bankId != cBankInfor.getiBankId()) {
                    mBankNameText.setText(cBankInfor.getNcBankName());
                    bankId = cBankInfor.getiBankId();
                    bankChanged = true;
                    bankName = cBankInfor.getNcBankName();
                    // The old branch belonged to the previous bank, so both the id and the branch
                    // text are cleared; branchName is re-read from the text field at submit time.
                    branchId = 0; //重置branchId
                    mBranchEdit.setText("");
                    bankRouteId = cBankInfor.getiBankRouteId();
                }
            }
        });
        //布局
        optionsPickerBuilder.setLayoutRes(R.layout.pickerview_custom_options_withdraw, new com.i7391.i7391App.uilibrary.picker.listener.CustomLayoutListener() {
            @Override
            public void customLayout(View v) {
                // bankPicker is assigned by the build call further down, so it is already set
                // before this click handler can run.
                TextView confirmButton = v.findViewById(R.id.btn_confirm);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bankPicker.returnData();
                        bankPicker.dismiss();
                    }
                });

            }
        });
        // Both pickers use identical settings, so a change here usually belongs in
        // showFrequentBankPicker too.
        optionsPickerBuilder.setContentTextSize(13, true);
        optionsPickerBuilder.setDividerColor(0xFF444444);
        optionsPickerBuilder.setSelectOptions(0);
        optionsPickerBuilder.setBgColor(0xFFFFFFFF);
        optionsPickerBuilder.setLineSpacingMultiplier(1.6f);
        optionsPickerBuilder.isDialog(false);
        optionsPickerBuilder.setOutSideColor(0x66000000);
        // A new picker replaces any earlier one each time the bank list reloads, and it is then
        // given the current bankList.
        bankPicker = optionsPickerBuilder.build();
        //设置数据
        bankPicker.setPicker(bankList);
    }

    //初始化常用银行选择器
    private void showFrequentBankPicker() {
        //条件选择器
        OptionsPickerView.OptionsPickerBuilder optionsPickerBuilder = new OptionsPickerView.OptionsPickerBuilder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                Frequentlyusedbank bankInfo = frequentBankList.get(options1);
                // Nothing is copied when the card's bank, branch and card number all match the
                // current ones, so the card number field is also left as typed.
                if (bankId != bankInfo.getiBankId() || branchId != bankInfo.getiBranchId()
                        || !mCardEdit.getText().toString().equals(bankInfo.getVcBankCardNo())) { //选中的银行 ID 或 分行 ID 不相同
                    // When the full bank list has loaded, bankList is refilled from its first
                    // group and the bank picker is rebuilt before the card's values are copied.
                    if (generalBankModel != null) {
                        GeneralBank generalBank = generalBankModel.getData().get(0);
                        if (bankList != null && bankList.size() > 0) {
                            bankList.clear();
                        }
                        if (generalBank.getData().size() > 0) {
                            bankList.addAll(generalBank.getData());
                        }
                        showBankPicker();
                    }
                    // Copies the saved card's bank, branch, card number and route id into the form
                    // and the shared fields, so submission uses the card as saved unless the user
                    // edits the texts afterwards.
                    mBankNameText.setText(bankInfo.getNcBankName());
                    bankId = bankInfo.getiBankId();
                    bankChanged = true;
                    bankName = bankInfo.getNcBankName();
                    mBranchEdit.setText(bankInfo.getNcBranchName());
                    branchId = bankInfo.getiBranchId();
                    branchName = bankInfo.getNcBranchName();
                    mCardEdit.setText(bankInfo.getVcBankCardNo());
                    bankRouteId = bankInfo.getiBankRouteId();
                }
            }
        });
        //布局
        optionsPickerBuilder.setLayoutRes(R.layout.pickerview_custom_options_withdraw, new com.i7391.i7391App.uilibrary.picker.listener.CustomLayoutListener() {
            @Override
            public void customLayout(View v) {
                TextView confirmButton = v.findViewById(R.id.btn_confirm);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        frequentBankPicker.returnData();
                        frequentBankPicker.dismiss();
                    }
                });

            }
        });
        optionsPickerBuilder.setContentTextSize(13, true);
        optionsPickerBuilder.setDividerColor(0xFF444444);
        optionsPickerBuilder.setSelectOptions(0);
        optionsPickerBuilder.setBgColor(0xFFFFFFFF);
        optionsPickerBuilder.setLineSpacingMultiplier(1.6f);
        optionsPickerBuilder.isDialog(false);
        optionsPickerBuilder.setOutSideColor(0x66000000);
        frequentBankPicker = optionsPickerBuilder.build();
        //设置数据
        frequentBankPicker.setPicker(frequentBankList);
    }

    /**
     * 绑定监听方法
     */
    private void bindListeners() {
        // All four clickable views route to this activity's onClick, which switches on the view
        // id.
        noticeFrame.setOnClickListener(this);
        mFrequentBankText.setOnClickListener(this);
        mBankNameText.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
        mAgreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mExtraLayout.setVisibility(View.VISIBLE);
                } else {
                    mExtraLayout.setVisibility(View.GONE);
                }
            }
        });

        mAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The preview shows the amount left after the charge, not the charge itself, and
                // the same tiers are repeated in showCashOutConfirmDialog.
                String etAmout = s.toString().trim();
                if (etAmout == null || "".equals(etAmout)) {
                    mFeeText.setText("0.00" + "RM");
                } else {
                    double amountNum;
                    try {
                        amountNum = Double.valueOf(etAmout);
                    } catch (NumberFormatException e) {
                        mFeeText.setText("0.00" + "RM");
                        return;
                    }
                    // Tiers: amounts up to 100 cost a flat 1, so 50 shows 49.00; amounts above
                    // 1000 cost a flat 10, so 2000 shows 1990.00.
                    if (amountNum > 0 && amountNum <= 100) {
                        double netAmount = MathUtils.subtract(amountNum, 1);
                        mFeeText.setText(decimalFormat.format(netAmount) + getResources().getString(R.string.malaysia_money_symbol));
                    } else if (amountNum > 1000) {
                        double netAmount = MathUtils.subtract(amountNum, 10);
                        mFeeText.setText(decimalFormat.format(netAmount) + getResources().getString(R.string.malaysia_money_symbol));
                    } else {
                        // Between 100 and 1000 the charge is 1% rounded up to a whole unit: 250
                        // gives 2.5, ceiling 3, so 247.00 shows; 100.5 gives 1.005, ceiling 2, so
                        // 98.50 shows. An amount of 0 also lands here and shows 0.00.
                        double netAmount = MathUtils.subtract(amountNum, (int) Math.ceil(MathUtils.multiply(amountNum, 0.01)));
                        mFeeText.setText(decimalFormat.format(netAmount) + getResources().getString(R.string.malaysia_money_symbol));
                    }
                }
            }
        });

    }


    /**
     * Failures are ignored here, so a failed load leaves the form and pickers as they were.
     */
    @Override
    public void onApiResult(String message, int errCode, Object tag) {
    }

    @Override
    public void showGeneralBank(GeneralBankModel bankResp) {
        // Only a successful response replaces the stored model and the list. The banks come from
        // the first group in the response data, which therefore must hold at least one entry.
        if (bankResp.isSuccess()) {
            generalBankModel = bankResp;
            if (bankList != null && bankList.size() > 0) {
                bankList.clear();
            }
            GeneralBank generalBank = bankResp.getData().get(0);
            bankList.addAll(generalBank.getData()); //默认集合参数
            // The picker is rebuilt after the list is refilled so that it shows the new entries.
            showBankPicker();
        }
    }

    /**
     * Branch lists are not used; the branch is typed into mBranchEdit instead.
     */
    @Override
    public void showBranchBank(CashBranchBankModel branchResp) {

    }

    @Override
    public void showFrequentBank(FrequentlyusedbankModel bankInfoResp) {
        // On success the frequent list is replaced and its picker rebuilt; on failure the old list
        // and picker stay.
        if (bankInfoResp.isSuccess()) {
            if (frequentBankList != null && frequentBankList.size() > 0) {
                frequentBankList.clear();
            }
            frequentBankList.addAll(bankInfoResp.getData()); //添加常用银行卡信息
            showFrequentBankPicker();
        }
    }

    @Override
    public void showCashOutInfo(String result, boolean success) {
        // A transport failure shows result as the message text for three seconds.
        if (!success) {
            showTimedDialog(result, 3000, false);
        } else if (success) {
            try {
                JSONObject respObj = new JSONObject(result);
                // A false status leaves the screen unchanged. So does a missing status or data
                // key, which throws JSONException, apart from the printed trace.
                boolean isSuccess = respObj.getBoolean("status");
                if (isSuccess) {
                    JSONObject obj = respObj.getJSONObject("data");
                    // This local shadows the field; handleCashOutInfo stores it only when
                    // withdrawal is allowed.
                    CashOutInfo cashOutInfo = new CashOutInfo(obj);
                    handleCashOutInfo(cashOutInfo);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showCashOutSubmitted(String result, boolean success) {
        // Each outcome logs a confirm success or confirm fail event before its dialog is shown.
        if (!success) {
            sendEvent("withdrawal", "confirm fail", "");
            showTimedDialog(result, 3000, false);
        } else {
            try {
                JSONObject respObj = new JSONObject(result);
                boolean isSuccess = respObj.getBoolean("status");
                if (isSuccess) {
                    sendEvent("withdrawal", "confirm success", "");
                    showResultDialog(true);
                } else {
                    sendEvent("withdrawal", "confirm fail", "");
                    // Failure handling order: a session message first, then a login error code,
                    // and both of those end in the login-expired dialog. Otherwise a pending
                    // earlier withdrawal shows the submitted result dialog, and anything else
                    // shows the server's info text.
                    if (!handleSessionMessage(respObj.getString("info"))) {
                        int errcode = getErrCode(respObj);
                        if (!handleLoginCode(errcode)) {
                            // Reads the stored field, which was set when the info allowing
                            // withdrawal arrived, before the form could be submitted.
                            if (cashOutInfo.isHavingCashout() == true) {
                                showResultDialog(false);
                            } else {
                                showTimedDialog(respObj.getString("info"), 3000, false);
                            }
                        } else {
                            showLoginExpiredDialog(false);
                        }
                    } else {
                        showLoginExpiredDialog(false);
                    }
                }
            } catch (JSONException e) {
                sendEvent("withdrawal", "confirm fail", "");
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        }
    }

    private void handleCashOutInfo(CashOutInfo cashOutInfo) {
        // When withdrawal is allowed, a pending earlier withdrawal still blocks the form with a
        // dialog that closes the screen; otherwise the form is filled and the bank lists are
        // requested.
        if (cashOutInfo.isCanCashout() == true) {
            this.cashOutInfo = cashOutInfo;
            if (cashOutInfo.isHavingCashout() == true) {
                showConfirmDialog(getResources().getString(R.string.money_withdraw) + cashOutInfo.getdLastCashoutTime() + getResources().getString(R.string.money_withdraw_lasttime_submit), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        finish();
                    }
                });
            } else {
                // The available balance is shown here and also becomes cashoutMax below, while the
                // minimum limit appears in the amount hint in the same two-decimal format.
                mBalanceText.setText(decimalFormat.format(cashOutInfo.getCanCashoutMoney()) + getResources().getString(R.string.malaysia_money_symbol));
                mRealNameText.setText(cashOutInfo.getUserRealName());
                mAmountEdit.setHint(getResources().getString(R.string.money_withdraw_hint) + decimalFormat.format(Double.valueOf(cashOutInfo.getCashoutLimitMin())) + getResources().getString(R.string.malaysia_money_symbol));
                eName = cashOutInfo.getEName();
                Double.valueOf(cashOutInfo.getCashoutLimitMax());
                cashoutMin = Double.valueOf(cashOutInfo.getCashoutLimitMin());
                cashoutMax = cashOutInfo.getCanCashoutMoney();
                if (checkNetworkAvailable()) {
                    // Both bank loads start only here, so the pickers stay unbuilt until
                    // withdrawal has been allowed at least once.
                    presenter.loadBanks();
                    presenter.loadFrequentlyUsedBanks();
                }
            }
        } else {
            // When withdrawal is refused, the reason ID chooses the message. Confirming any of
            // these dialogs finishes the activity after a fast-click check, except agreeing in the
            // upload prompt.
            switch (cashOutInfo.getCashoutReasonID()) {
                case 1:
                    showConfirmDialog(getResources().getString(R.string.account_freezed), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppUtils.isFastClick()) {
                                return;
                            }
                            finish();
                        }
                    });
                    break;
                case 2:
                    showConfirmDialog(getResources().getString(R.string.account_no_set_card_info), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppUtils.isFastClick()) {
                                return;
                            }
                            finish();
                        }
                    });
                    break;
                case 3:
                    showConfirmDialog(getResources().getString(R.string.account_no_set_real_name), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppUtils.isFastClick()) {
                                return;
                            }
                            finish();
                        }
                    });
                    break;
                case 4:

                    // Reason 4 depends on the user's ID-validation flag: 0 or 2 offers upload or
                    // cancel, 3 shows a dialog that finishes the screen, and any other value shows
                    // nothing.
                    if (userInfor.getbIsValidateIDCard() == 0
                            || userInfor.getbIsValidateIDCard() == 2) {
                        AppUtils.showMessageDialog(CashActivity_Malaysia.this, "", getResources().getString(R.string.account_no_validate_id_card_hint),
                                getResources().getString(R.string.common_upload), getResources().getString(R.string.common_cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_cancel:
                                                finish();
                                                AppUtils.dismissDialog();
                                                break;
                                            case R.id.dialog_confirm:
                                                // User info is reloaded so that checkIdCard
                                                // navigates with the latest user type and flag; if
                                                // no stored user exists, the dialog stays open and
                                                // nothing happens.
                                                userInfor = ShopApplication.loadUserInfor(); //刷新用户信息
                                                if (userInfor == null) {
                                                    return;
                                                }
                                                checkIdCard();
                                                AppUtils.dismissDialog();
                                            // The dialog_confirm case falls through into default, which
                                            // only breaks.
                                            default:

                                                break;
                                        }
                                    }
                                });
                    } else if (userInfor.getbIsValidateIDCard() == 3) {
                        showConfirmDialog(getResources().getString(R.string.account_no_validate_id_card_success), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppUtils.isFastClick()) {
                                    return;
                                }
                                finish();
                            }
                        });
                    }
                    break;
                case 5:
                    showConfirmDialog(getResources().getString(R.string.money_withdraw_low), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppUtils.isFastClick()) {
                                return;
                            }
                            finish();
                        }
                    });
                    break;
                case 6:
                    showConfirmDialog(getResources().getString(R.string.money_withdraw) + cashOutInfo.getdLastCashoutTime() + getResources().getString(R.string.money_withdraw_lasttime_submit), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppUtils.isFastClick()) {
                                return;
                            }
                            finish();
                        }
                    });
                    break;
                default:
                    showConfirmDialog(getResources().getString(R.string.money_withdraw_low), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppUtils.isFastClick()) {
                                return;
                            }
                            finish();
                        }
                    });
                    break;
            }
        }
    }


    /**
     * 提交信息检测
     */
    private void submitCashOut() {
        // Stores each input in its field as it is checked, so the confirmation dialog and the
        // submit call read exactly these trimmed values.
        amount = mAmountEdit.getText().toString().trim();
        // Checks run in order and stop at the first failure with a two-second message: a positive
        // amount, at least cashoutMin, at most cashoutMax, a chosen bank, a card number, then a
        // PIN.
        if (amount == null || "".equals(amount) || ".".equals(amount) || Double.valueOf(amount) <= 0) {
            showTimedDialog(getResources().getString(R.string.money_withdraw_hint2), 2000, false);
            return;
        }
        if (Double.valueOf(amount) < cashoutMin) {
            showTimedDialog(getResources().getString(R.string.money_withdraw_low_amount) + decimalFormat.format(cashoutMin) + getResources().getString(R.string.malaysia_money_symbol), 2000, false);
            return;
        }
        // For example, with cashoutMin 10 and a balance of 300, an amount of 5 fails the minimum,
        // 300 passes and 300.01 fails.
        if (Double.valueOf(amount) > cashoutMax) {
            showTimedDialog(getResources().getString(R.string.money_withdraw_max), 2000, false);
            return;
        }
        if (bankId == 0) {
            showTimedDialog(getResources().getString(R.string.no_select_bank), 2000, false);
            return;
        }
        // The branch is optional; an empty field is sent as an empty name.
        branchName = mBranchEdit.getText().toString().trim();
        if (branchName == null || "".equals(branchName)) {
            branchName = "";
        }
        cardNo = mCardEdit.getText().toString().trim();
        if (cardNo == null || "".equals(cardNo)) {
            showTimedDialog(getResources().getString(R.string.notice_text10), 2000, false);
            return;
        }
        pin = mPinEdit.getText().toString().trim();
        if (pin == null || "".equals(pin)) {
            showTimedDialog(getResources().getString(R.string.notice_text11), 2000, false);
            return;
        } else {
            // After trimming, the PIN must be at most 16 characters long.
            if (pin.length() < 1 || pin.length() > 16) {
                showTimedDialog(getResources().getString(R.string.notice_text16), 2000, false);
                return;
            }
        }

        showCashOutConfirmDialog();

    }


    /**
     * 确认提现弹窗
     */
    private void showCashOutConfirmDialog() {
        // No dialog is built for a finishing activity, and the second check guards the show call
        // itself.
        if (isFinishing()) {
            return;
        }
        LayoutInflater layoutInflater = getLayoutInflater();
        View confirmDialogView = layoutInflater.inflate(R.layout.dialog_withdraw_confirm_malaysia, null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.bottom_popup_animation);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(confirmDialogView);
        dialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            dialog.show();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The width is the screen width minus a sixth, using integer division; for example,
            // 1080 px gives 1080 - 180 = 900.
            params.width = width - width / 6;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);

            TextView realNameTx = confirmDialogView.findViewById(R.id.tv_real_name);
            TextView bankNameTx = confirmDialogView.findViewById(R.id.tv_bank);
            TextView branchNameTx = confirmDialogView.findViewById(R.id.tv_branch_name);
            TextView cardNoTx = confirmDialogView.findViewById(R.id.tv_card_no);
            TextView amountTx = confirmDialogView.findViewById(R.id.tv_money);
            TextView feeTx = confirmDialogView.findViewById(R.id.tv_fee);
            TextView cancelBtn = confirmDialogView.findViewById(R.id.tv_cancel);
            TextView confirmBtn = confirmDialogView.findViewById(R.id.tv_agree);
            // Without cash-out info the dialog opens with its layout's default texts, and its
            // buttons still work.
            if (cashOutInfo != null) {
                realNameTx.setText(cashOutInfo.getUserRealName());
                bankNameTx.setText(bankName);
                branchNameTx.setText(branchName);
                cardNoTx.setText(cardNo);
                amountTx.setText(decimalFormat.format(Double.valueOf(amount)) + getResources().getString(R.string.malaysia_money_symbol));
                if (amount == null || "".equals(amount)) {
                    feeTx.setText("0.00" + "RM");
                } else {
                    // Uses the same tiers and net figure as the amount watcher, so the dialog
                    // matches the preview the user saw.
                    double amountNum = Double.valueOf(amount);
                    if (amountNum > 0 && amountNum <= 100) {
                        double netAmount = MathUtils.subtract(amountNum, 1);
                        feeTx.setText(decimalFormat.format(netAmount) + getResources().getString(R.string.malaysia_money_symbol));
                    } else if (amountNum > 1000) {
                        double netAmount = MathUtils.subtract(amountNum, 10);
                        feeTx.setText(decimalFormat.format(netAmount) + getResources().getString(R.string.malaysia_money_symbol));
                    } else {
                        double netAmount = MathUtils.subtract(amountNum, (int) Math.ceil(MathUtils.multiply(amountNum, 0.01)));
                        feeTx.setText(decimalFormat.format(netAmount) + getResources().getString(R.string.malaysia_money_symbol));
                    }
                }
            }
            //取消按钮
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && !isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });
            //确认提交
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the request is sent. Without a network nothing
                    // is sent and the form stays filled for another try.
                    if (dialog != null && !isFinishing()) {
                        dialog.dismiss();
                    }
                    if (checkNetworkAvailable()) {
                        // Sends the values validated in submitCashOut plus the ids and route from
                        // the last picker selection; the result arrives in showCashOutSubmitted.
                        presenter.submitCashOut(pin, bankId, branchId, amount, eName, branchName, cardNo, bankRouteId);
                    }

                }
            });
        }
    }

    /**
     * 提现结果弹窗
     */
    protected void showResultDialog(final boolean success) {
        if (isFinishing()) {
            return;
        }
        LayoutInflater layoutInflater = getLayoutInflater();
        View confirmDialogView = layoutInflater.inflate(R.layout.dialog_withdraw_result_all, null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.bottom_popup_animation);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(confirmDialogView);
        dialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            dialog.show();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = width - width / 6;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);
            TextView titleTx = confirmDialogView.findViewById(R.id.tv_result_title);
            TextView contentTx = confirmDialogView.findViewById(R.id.tv_notice_content);
            // When success is true, the success texts are shown. When it is false, which happens
            // when an earlier withdrawal is pending, the submitted texts are shown.
            titleTx.setText(getResources().getString(success ? R.string.money_withdraw_success_title : R.string.money_withdraw_submitted));
            contentTx.setText(getResources().getString(success ? R.string.money_withdraw_success_notice : R.string.money_withdraw_submitted_notice));

            TextView confirmBtn = confirmDialogView.findViewById(R.id.tv_confirm);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal happens before the fast-click check, so the dialog always closes;
                    // only on success does it then go to the main screen with argument 4.
                    if (dialog != null && !isFinishing()) {
                        dialog.dismiss();
                    }
                    if (AppUtils.isFastClick()) {
                        return;
                    }
                    if (success) {
                        gotoMain(4);
                    }
                }
            });
        }
    }

    /**
     * 按用户类型与身份证验证状态跳转
     */
    private void checkIdCard() {
        // Delegates to VerificationNavigator with the user type and ID-validation flag, which
        // decide the destination.
        VerificationNavigator.navigateToVerification(this, userInfor.getTiUserType(), userInfor.getbIsValidateIDCard());
    }

    /**
     * 点击事件方法
     */
    @Override
    public void onClick(View v) {
        // Each case starts with AppUtils.isFastClick, so rapid repeated taps are dropped.
        switch (v.getId()) {
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.tv_frequent_select: //选择常用银行卡
                if (AppUtils.isFastClick()) {
                    return;
                }
                // The picker opens only after a successful frequent-bank load with at least one
                // card; otherwise a two-second message is shown.
                if (frequentBankPicker != null && frequentBankList.size() > 0) {
                    frequentBankPicker.show();
                } else {
                    showTimedDialog(getResources().getString(R.string.notice_frequent_bank_error), 2000, false);
                }
                break;
            case R.id.tv_bank_name: //开户银行
                if (AppUtils.isFastClick()) {
                    return;
                }
                // The bank picker exists only after a successful bank load; until then a fixed
                // two-second message is shown.
                if (bankPicker != null && bankList != null && bankList.size() > 0) {
                    bankPicker.show();
                } else {
                    showTimedDialog("伺服器不給力", 2000, false);
                }
                break;
            case R.id.btn_confirm: //提交按钮
                if (AppUtils.isFastClick()) {
                    return;
                }
                sendEvent("withdrawal", "confirm button", "");
                // Validation runs only when a network is available, and submitCashOut then opens
                // the confirmation dialog rather than sending directly.
                if (checkNetworkAvailable()) {
                    submitCashOut();
                }
                break;
        }
    }

}
