/*
 * Runs a cash-out screen that first asks the presenter for cash-out eligibility on every resume
 * and then, only when withdrawal is allowed, asks for the user's frequently used cards and the
 * grouped bank list. The CashBankView callbacks (showCashOutInfo, showGeneralBank,
 * showFrequentBank, showBranchBank, showCashOutSubmitted) receive those results, refill the shared
 * lists and rebuild the matching wheel pickers. Selection is three levels deep, route group then
 * bank then branch, and the ids bankRouteId, bankId and branchId carry that state, with 0 meaning
 * not chosen. The frequent-card picker fills all three levels and the card number at once.
 * Submitting runs validateAndSubmit, then a summary dialog, then presenter.submitCashOut, whose
 * reply opens a result dialog.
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
import com.i7391.i7391App.model.cashbank.CashBranchBank;
import com.i7391.i7391App.model.cashbank.CashBranchBankModel;
import com.i7391.i7391App.model.cashbank.GeneralBank;
import com.i7391.i7391App.model.cashbank.GeneralBankModel;
import com.i7391.i7391App.presenter.CashOutPresenter;
import com.i7391.i7391App.uilibrary.picker.OptionsPickerView;
import com.i7391.i7391App.uilibrary.picker.listener.CustomLayoutListener;
import com.i7391.i7391App.util.AppUtils;
import com.i7391.i7391App.util.MathUtils;
import com.i7391.i7391App.util.RegexValidator;
import com.i7391.i7391App.util.VerificationNavigator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the view callback for CashOutPresenter and the click handler for the form's buttons
 * and labels, so one onClick switch dispatches on view id.
 */
public class CashActivity_TW extends BaseActivity implements CashBankView, View.OnClickListener {
    private UserInfor userInfor;
    private EditText amountInput;
    private Button confirmButton;
    private TextView frequentBankButton;
    private TextView bankNameButton;
    private TextView bankNameView;
    private TextView branchNameView;
    private EditText cardNoInput;
    private EditText passwordInput;
    private LinearLayout contentLayout;
    private CashOutPresenter cashPresenter;
    /**
     * Assigned only by handleCashOutInfo when the server allows a withdrawal; the confirmation
     * dialog reads it for the real name, and showCashOutSubmitted reads it to choose between the
     * result dialog and a plain message.
     */
    private CashOutInfo cashOutInfo;
    private TextView realNameView;
    private TextView feeView;
    private TextView canCashoutMoneyView;
    /**
     * Filled from the cash-out info and sent unchanged with the submission; stays empty if no
     * allowed info has arrived.
     */
    private String eName = "";
    private OptionsPickerView frequentBankPicker;
    //常用卡片數據
    private ArrayList<Frequentlyusedbank> frequentBanks = new ArrayList<Frequentlyusedbank>();
    private OptionsPickerView routeBankPicker;
    private OptionsPickerView bankPicker;
    /**
     * Picker data for the three selection levels; each is cleared and refilled in place rather
     * than reassigned, so the pickers built from them and the index lookups in the select
     * listeners use the same list objects.
     */
    private ArrayList<GeneralBank> generalBanks = new ArrayList<GeneralBank>();
    private ArrayList<CashBank> cashBanks = new ArrayList<CashBank>();
    private ArrayList<CashBranchBank> branchBanks = new ArrayList<CashBranchBank>();
    private OptionsPickerView branchPicker;
    /**
     * Captured by validateAndSubmit from the inputs and reused by the confirmation dialog and the
     * submit call, so they hold the values that passed validation.
     */
    private String amount, password, cardNo;

    private String bankName, branchName;
    /**
     * Zero means nothing chosen; validateAndSubmit rejects a submission while any of the three is
     * still zero.
     */
    private int bankId, branchId, bankRouteId;
    /**
     * Kept from the last successful bank-list response so the frequent-card picker can map a
     * card's route id back to a route group and its banks.
     */
    private GeneralBankModel generalBankModel;
    /**
     * minLimit comes from the server minimum and maxLimit from the available balance; both stay 0
     * until cash-out info arrives.
     */
    private double minLimit, maxLimit;
    /**
     * Card-number pattern of the currently picked bank; null or empty turns the pattern check off
     * in validateAndSubmit.
     */
    private String bankRegExp;
    private LinearLayout checkBoxLayout;
    private CheckBox agreeCheckBox;
    /**
     * True after a frequent card was applied, which forces the next branch tap to reload branches
     * for bankId instead of showing the cached branch list.
     */
    private boolean branchPickedFlag = false;

    /**
     * Only acts while the window's soft-input mode is unspecified: it applies the hidden state
     * through setSoftInputMode, then writes UNSPECIFIED back into the same attributes object so a
     * later call passes the check again.
     */
    public static void resetSoftInputMode(Activity activity) {
        int softInputMode = activity.getWindow().getAttributes().softInputMode;
        if (softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            activity.getWindow().getAttributes().softInputMode
                    = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        }
    }

    /**
     * Builds the route-group picker over generalBanks; choosing a different group resets the bank
     * and branch levels and opens a fresh bank picker for that group's banks.
     */
    private void showRouteBankPicker() {
        OptionsPickerView.OptionsPickerBuilder builder
                = new OptionsPickerView.OptionsPickerBuilder(this, new OptionsPickerView
                .OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                GeneralBank generalBank = generalBanks.get(options1);
                // Re-picking the current group returns here, so an already chosen bank, branch and
                // card number are kept.
                if (bankRouteId == generalBank.getiBankRouteId()) {
                    return;
                }
                bankRouteId = generalBank.getiBankRouteId();
                // 更新資料
                bankId = 0;
                branchId = 0;

                bankNameButton.setText(generalBank.getPickerViewText());
                bankNameView.setText(getResources().getString(R.string.choose_bank));
                branchNameView.setText(getResources().getString(R.string.choose_branch));
                cardNoInput.setText("");

                // cashBanks is replaced with the chosen group's banks, and showBankPicker then
                // rebuilds bankPicker over the refilled list.
                if (cashBanks != null && cashBanks.size() > 0) {
                    cashBanks.clear();
                }
                if (generalBank.getData().size() > 0) {
                    cashBanks.addAll(generalBank.getData());
                }
                showBankPicker();
            }
        });
        // The custom layout's submit button calls returnData and then closes the picker; the
        // select listener above is where the picked row is applied.
        builder.setLayoutRes(R.layout.pickerview_options, new CustomLayoutListener() {
            @Override
            public void customLayout(View v) {
                TextView btnSubmit = (TextView) v.findViewById(R.id.btn_submit);
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        routeBankPicker.returnData();
                        routeBankPicker.dismiss();
                    }
                });
            }
        });
        builder.setContentTextSize(13, true);
        builder.setDividerColor(0xFF444444);
        // The wheel starts on the first row each time the picker is built.
        builder.setSelectOptions(0);
        builder.setBgColor(0xFFFFFFFF);
        builder.setLineSpacingMultiplier(1.6f);
        builder.isDialog(false);
        builder.setOutSideColor(0x66000000);

        // The built picker is kept in the field so onClick can show it later and the submit button
        // above can reach it.
        routeBankPicker = builder.build();
        routeBankPicker.setPicker(generalBanks);
    }

    /**
     * Builds the branch picker over branchBanks; picking a branch stores its id and name, which
     * the confirmation dialog and submit call use.
     */
    private void showBranchPicker() {
        OptionsPickerView.OptionsPickerBuilder builder
                = new OptionsPickerView.OptionsPickerBuilder(this, new OptionsPickerView
                .OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                CashBranchBank branchBank = branchBanks.get(options1);

                // Picking the branch already chosen changes nothing and returns early.
                if (branchId == branchBank.getiBankBranchId()) {
                    return;
                }

                branchNameView.setText(branchBank.getNcBranchName());
                branchId = branchBank.getiBankBranchId();

                branchName = branchBank.getNcBranchName();
            }
        });
        builder.setLayoutRes(R.layout.pickerview_options, new CustomLayoutListener() {
            @Override
            public void customLayout(View v) {
                TextView btnSubmit = (TextView) v.findViewById(R.id.btn_submit);
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        branchPicker.returnData();
                        branchPicker.dismiss();
                    }
                });
            }
        });
        builder.setContentTextSize(13, true);
        builder.setDividerColor(0xFF444444);
        builder.setSelectOptions(0);
        builder.setBgColor(0xFFFFFFFF);
        builder.setLineSpacingMultiplier(1.6f);
        builder.isDialog(false);
        builder.setOutSideColor(0x66000000);

        branchPicker = builder.build();
        branchPicker.setPicker(branchBanks);
    }

    /**
     * Takes the pattern from the picked bank; only the bank picker calls this, so a bank applied
     * from a frequent card leaves the pattern empty.
     */
    private void setBankRegExp(CashBank cashBank) {
        bankRegExp = cashBank.getNcRegExp();
    }

    /**
     * Builds the bank picker over cashBanks; picking a different bank stores its id, name, route
     * id and card pattern and drops the previous branch choice.
     */
    private void showBankPicker() {
        OptionsPickerView.OptionsPickerBuilder builder
                = new OptionsPickerView.OptionsPickerBuilder(this, new OptionsPickerView
                .OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                CashBank cashBank = cashBanks.get(options1);

                // Same bank as before returns early, keeping the current branch and pattern.
                if (bankId == cashBank.getiBankId()) {
                    return;
                }
                // The pattern is set before the other fields so the next submit checks the card
                // number against the new bank's rule.
                setBankRegExp(cashBank);

                bankNameView.setText(cashBank.getNcBankName());
                bankId = cashBank.getiBankId();

                bankName = cashBank.getNcBankName();

                branchNameView.setText(getResources().getString(R.string.choose_branch));
                branchId = 0;

                // The route id is taken from the bank itself, which keeps bankRouteId consistent
                // with the bank even if the two were set from different sources.
                bankRouteId = cashBank.getiBankRouteId();
                // Emptying branchBanks makes the next branch tap take the load path in onClick, so
                // branches are fetched for the new bankId instead of showing the old bank's list.
                if (branchBanks != null && branchBanks.size() > 0) {
                    branchBanks.clear();
                }
            }
        });
        builder.setLayoutRes(R.layout.pickerview_options, new CustomLayoutListener() {
            @Override
            public void customLayout(View v) {
                TextView btnSubmit = (TextView) v.findViewById(R.id.btn_submit);
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bankPicker.returnData();
                        bankPicker.dismiss();
                    }
                });
            }
        });
        builder.setContentTextSize(13, true);
        builder.setDividerColor(0xFF444444);
        builder.setSelectOptions(0);
        builder.setBgColor(0xFFFFFFFF);
        builder.setLineSpacingMultiplier(1.6f);
        builder.isDialog(false);
        builder.setOutSideColor(0x66000000);

        bankPicker = builder.build();
        bankPicker.setPicker(cashBanks);
    }


    /**
     * Builds the frequent-card picker; picking a card sets route group, bank, branch and card
     * number together, rebuilding the bank picker for the card's group when the bank list is
     * available.
     */
    private void showFrequentBankPicker() {
        OptionsPickerView.OptionsPickerBuilder builder
                = new OptionsPickerView.OptionsPickerBuilder(this, new OptionsPickerView
                .OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                Frequentlyusedbank frequentlyusedbank = frequentBanks.get(options1);

                //沒有改變，就直接跳過
                if (bankId == frequentlyusedbank.getiBankId() &&
                        branchId == frequentlyusedbank.getiBranchId() &&
                        cardNoInput.getText().toString().equals(frequentlyusedbank.getVcBankCardNo())) {
                    return;
                }

                // Any difference in bank, branch or card text applies the whole card, even when
                // only the card number was edited by hand.
                bankRouteId = frequentlyusedbank.getiBankRouteId();
                // Clearing the pattern means a frequent card's number skips the regex check until
                // a bank is picked from the bank picker.
                bankRegExp = "";
                if (generalBankModel != null) {
                    // The route group is found by position rather than by id: route id 3 selects
                    // index 2, and route id 0 is clamped to index 0 so get never receives -1.
                    GeneralBank generalBank = generalBankModel.getData().get(bankRouteId - 1 < 0 ? 0 : bankRouteId - 1);
                    bankNameButton.setText(generalBank.getPickerViewText());

                    if (cashBanks != null && cashBanks.size() > 0) {
                        cashBanks.clear();
                    }
                    if (generalBank.getData().size() > 0) {
                        cashBanks.addAll(generalBank.getData());
                    }
                    //更新銀行資料
                    showBankPicker();
                }
                // These fields are set even when generalBankModel is still null, in which case the
                // bank list and route label stay as they were.
                bankNameView.setText(frequentlyusedbank.getNcBankName());
                bankName = frequentlyusedbank.getNcBankName();
                bankId = frequentlyusedbank.getiBankId();

                //選過常用卡片後,點分行時重新取得分行資訊
                branchPickedFlag = true;
                // Branch id and name come straight from the card, but branchBanks may still hold
                // another bank's list, which is why branchPickedFlag is set just above.
                branchNameView.setText(frequentlyusedbank.getNcBranchName());
                branchId = frequentlyusedbank.getiBranchId();
                branchName = frequentlyusedbank.getNcBranchName();

                //  重新設置默認卡號
                cardNoInput.setText(frequentlyusedbank.getVcBankCardNo());
            }
        });
        builder.setLayoutRes(R.layout.pickerview_options, new CustomLayoutListener() {
            @Override
            public void customLayout(View v) {
                TextView btnSubmit = (TextView) v.findViewById(R.id.btn_submit);
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        frequentBankPicker.returnData();
                        frequentBankPicker.dismiss();
                    }
                });
            }
        });
        builder.setContentTextSize(13, true);
        builder.setDividerColor(0xFF444444);
        builder.setSelectOptions(0);
        builder.setBgColor(0xFFFFFFFF);
        builder.setLineSpacingMultiplier(1.6f);
        builder.isDialog(false);
        builder.setOutSideColor(0x66000000);

        frequentBankPicker = builder.build();
        frequentBankPicker.setPicker(frequentBanks);
    }

    // 註冊監聽器
    private void bindListeners() {
        noticeFrame.setOnClickListener(this);
        frequentBankButton.setOnClickListener(this);
        bankNameButton.setOnClickListener(this);
        bankNameView.setOnClickListener(this);
        branchNameView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Checking the agreement box shows checkBoxLayout and unchecking hides it again.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBoxLayout.setVisibility(View.VISIBLE);
                } else {
                    checkBoxLayout.setVisibility(View.GONE);
                }
            }
        });


        // Shows a live payout preview as the amount is typed, computed as the amount minus 15.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank input shows "0元" instead of being parsed.
                String money = s.toString().trim();
                if (money == null || "".equals(money)) {
                    feeView.setText("0元");
                } else {
                    // The text is parsed with Integer.valueOf, so a decimal point in the input is
                    // not handled as a number here.
                    int moneyInt = Integer.valueOf(money);
                    if (moneyInt <= 15) {
                        feeView.setText("0元");
                    } else {
                        // Example: 100 typed gives 100 - 15 = 85 shown with the currency suffix;
                        // 15 or less shows "0元" so the preview never goes negative.
                        int netAmount = (int) MathUtils.subtract(moneyInt, 15.0);
                        feeView.setText(netAmount + getResources().getString(R.string.yuan));
                    }
                }
            }
        });
    }

    /**
     * Each case first asks AppUtils.isFastClick and ignores the tap when it returns true, so a
     * double tap opens a picker or submits only once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // confirmButton has this id; the picker layouts' own btn_submit views carry separate
            // listeners and never reach this switch.
            case R.id.btn_submit:
                if (AppUtils.isFastClick()) {
                    return;
                }

                sendEvent("withdrawal", "confirm button", "");

                if (checkNetworkAvailable()) {
                    // 輸入檢查和量化
                    validateAndSubmit();
                }
                break;
            case R.id.btn_verify:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // User info is reloaded because verifyIdCard reads from userInfor, and a null
                // result stops the navigation.
                userInfor = ShopApplication.loadUserInfor();
                if (userInfor == null) {
                    return;
                }
                // 前往認證
                verifyIdCard();
                break;
            case R.id.notice_frame:
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
            // The bank picker exists only after a route group filled cashBanks, so an empty list
            // asks for a route group first.
            case R.id.bank_name_view:
                if (AppUtils.isFastClick()) {
                    return;
                }

                if (bankPicker == null || cashBanks == null || cashBanks.size() <= 0) {
                    showTimedDialog(getResources().getString(R.string.need_choose_bank_type), 2000, false);
                    return;
                }
                bankPicker.show();
                break;
            case R.id.branch_name_view:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // Branches are loaded per bank, so without a bankId there is nothing to request.
                if (bankId == 0) {
                    showTimedDialog(getString(R.string.need_choose_bank), 2000, false);
                    return;
                }
                //選過常用卡片,那就重新更新分行資訊
                if (branchPickedFlag) {
                    // After a frequent card the cached branch list may belong to another bank, so
                    // branches are always refetched and showBranchBank opens the picker when they
                    // arrive.
                    if (checkNetworkAvailable()) {
                        cashPresenter.loadBranchBanks(bankId);
                    }
                    return;  //不用顯示分行,让showBranchBank()回傳再顯示

                }

                // With no cached branches the list is fetched and shown by showBranchBank;
                // otherwise the cached picker opens at once.
                if (branchPicker == null || branchBanks == null || branchBanks.size() <= 0) {

                    if (checkNetworkAvailable()) {
                        cashPresenter.loadBranchBanks(bankId);
                    }
                } else {
                    branchPicker.show();
                }
                break;
            case R.id.reused_card_view:
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (frequentBankPicker == null || frequentBanks == null || frequentBanks.size() <= 0) {
                    showTimedDialog(getResources().getString(R.string.no_frequentlyused_bank), 2000, false);
                    return;
                }

                //如果沒選銀行或分行,就定位到第一组數據
                if (bankId == 0 || branchId == 0) {
                    frequentBankPicker.setSelectOptions(0);
                    frequentBankPicker.show();
                    return;
                }

                //定位到正确的選項
                for (int i = 0; i < frequentBanks.size(); i++) {
                    // Only bank and branch are compared, not the card number, so with two cards at
                    // one branch the first of them is preselected.
                    Frequentlyusedbank item = frequentBanks.get(i);
                    if (bankId == item.getiBankId() && branchId == item.getiBranchId()) {
                        //給Options選項設置默认的選中項
                        frequentBankPicker.setSelectOptions(i);
                        frequentBankPicker.show();
                        return;
                    }
                }
                //定位到第一组數據
                frequentBankPicker.setSelectOptions(0);
                frequentBankPicker.show();
                break;
            case R.id.bank_name_button_view:
                if (AppUtils.isFastClick()) {
                    return;
                }

                // The route-group picker is built only after a successful bank-list response, so
                // without it a fixed message is shown.
                if (routeBankPicker == null || generalBanks == null || generalBanks.size() <= 0) {
                    showTimedDialog("伺服器不給力", 2000, true);
                    return;
                } else {
                    routeBankPicker.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the screen, creates the presenter and wires views; data loading is left to onResume
     * so it reruns whenever the screen comes back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash returns true, setup stops before the layout is inflated, so none
        // of the view fields are assigned.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_cash, rootView);

        applyDefaultStatusBarColor();
        showSubtitle(getResources().getString(R.string.title_cash));
        showNoticeImage(R.drawable.ic_alert_close_red);
        userInfor = ShopApplication.loadUserInfor();
        // The activity implements CashBankView, and the show… overrides below are where the
        // presenter's results come back.
        cashPresenter = new CashOutPresenter(this, this);

        // findViews must run before bindListeners because the listeners are attached to the views
        // it looks up.
        findViews();
        bindListeners();
    }

    /**
     * Eligibility is fetched again on every resume, for example after returning from identity
     * verification, which makes handleCashOutInfo decide again whether the form is usable.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sendScreenView("withdrawal", "", "");

        if (checkNetworkAvailable()) {
            cashPresenter.loadCashOutInfo();
        }
    }

    /**
     * A transport failure shows the response text as the message; otherwise the JSON status
     * decides between the success dialog, a login-expired dialog, the failure dialog or the
     * server's info text.
     */
    @Override
    public void showCashOutSubmitted(String response, boolean isSuc) {
        if (!isSuc) {
            sendEvent("withdrawal", "confirm fail", "");
            showTimedDialog(response, 3000, false);
        } else {
            try {
                JSONObject resultObject = new JSONObject(response);
                final boolean flag = resultObject.getBoolean("status");
                if (flag) { // 成功

                    sendEvent("withdrawal", "confirm success", "");
                    showResultDialog(true);
                } else { // 失敗
                    sendEvent("withdrawal", "confirm fail", "");
                    // handleLoginCode runs only when handleSessionMessage returned false; if
                    // either reports true, the login-expired dialog is shown instead of the error.
                    if (!handleSessionMessage(resultObject.getString("info"))
                            && !handleLoginCode(getErrCode(resultObject))) {
                        // When the cash-out info says a withdrawal is already pending, the failure
                        // dialog is shown; otherwise the server's info text is shown briefly.
                        if (cashOutInfo.isHavingCashout()) {
                            showResultDialog(false);
                        } else {
                            showTimedDialog(resultObject.getString("info"), 3000, false);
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

    /**
     * Only a successful call is handled; on a transport failure nothing is shown and the form
     * keeps its current state.
     */
    @Override
    public void showCashOutInfo(String response, boolean isSuc) {
        if (isSuc) {
            try {
                JSONObject resultObject = new JSONObject(response);
                boolean flag = resultObject.getBoolean("status");
                if (flag) { //提現信息
                    JSONObject data = resultObject.getJSONObject("data");
                    // This local copy shadows the field; handleCashOutInfo stores it only when
                    // withdrawal is allowed.
                    CashOutInfo cashOutInfo = new CashOutInfo(data);
                    handleCashOutInfo(cashOutInfo);
                } else {
                    if (!handleSessionMessage(resultObject.getString("info"))
                            && !handleLoginCode(getErrCode(resultObject))) {
                        showTimedDialog(resultObject.getString("info"), 3000, false);
                    } else {
                        showLoginExpiredDialog(false);
                    }
                }
            } catch (JSONException e) {
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces generalBanks, keeps the model for frequent-card lookups and rebuilds the
     * route-group picker; a failed response shows the model's message.
     */
    @Override
    public void showGeneralBank(GeneralBankModel generalBankModel) {
        if (generalBankModel.isSuccess()) {
            // Stored before the picker is built so a frequent card picked afterwards can find its
            // route group.
            this.generalBankModel = generalBankModel;

            if (generalBanks != null && generalBanks.size() > 0) {
                generalBanks.clear();
            }
            generalBanks.addAll(generalBankModel.getData());

            showRouteBankPicker();
        } else {
            showTimedDialog(generalBankModel.getStr(), 3000, false);
        }
    }

    /**
     * Refills branchBanks, rebuilds the branch picker and opens it, since this callback only
     * follows a branch tap in onClick.
     */
    @Override
    public void showBranchBank(CashBranchBankModel response) {
        if (response.isSuccess()) {

            if (branchBanks != null && branchBanks.size() > 0) {
                branchBanks.clear();
            }

            branchBanks.addAll(response.getData());
            showBranchPicker();

            //重設更新分行資訊的标志
            branchPickedFlag = false;

            // The picker is shown right after being rebuilt because the tap that requested the
            // load returned without showing anything.
            branchPicker.show();
        } else {
            showTimedDialog(response.getStr(), 3000, false);
        }
    }

    /**
     * Refills frequentBanks and rebuilds its picker; a failed response is ignored, leaving the
     * previous list and a possible no-cards message on tap.
     */
    @Override
    public void showFrequentBank(FrequentlyusedbankModel frequentlyusedbankModel) {
        if (frequentlyusedbankModel.isSuccess()) {
            if (frequentBanks != null && frequentBanks.size() > 0) {
                frequentBanks.clear();
            }
            frequentBanks.addAll(frequentlyusedbankModel.getData());
            showFrequentBankPicker();
        }
    }


    @Override
    public void onApiResult(String message, int code, Object tag) {

    }

    /**
     * Passes the user type and ID-card validation state to the navigator; callers load userInfor
     * and check it for null before calling.
     */
    private void verifyIdCard() {
        VerificationNavigator.navigateToVerification(this, userInfor.getTiUserType(),
                userInfor.getbIsValidateIDCard());
    }


    /**
     * 初始化
     */
    private void findViews() {
        // This button shares the id btn_submit that onClick dispatches on for submission.
        confirmButton = (Button) findViewById(R.id.btn_submit);

        canCashoutMoneyView = (TextView) findViewById(R.id.first_account_amount_text);
        amountInput = (EditText) findViewById(R.id.amount_input);

        frequentBankButton = (TextView) findViewById(R.id.reused_card_view);
        feeView = (TextView) findViewById(R.id.fee_text_view);
        realNameView = (TextView) findViewById(R.id.bank_account_name);
        bankNameButton = (TextView) findViewById(R.id.bank_name_button_view);
        bankNameView = (TextView) findViewById(R.id.bank_name_view);
        branchNameView = (TextView) findViewById(R.id.branch_name_view);
        cardNoInput = (EditText) findViewById(R.id.number_input);
        passwordInput = (EditText) findViewById(R.id.confirm_login_input);
        agreeCheckBox = (CheckBox) findViewById(R.id.agree_checkbox);
        checkBoxLayout = (LinearLayout) findViewById(R.id.checkbox_layout);
        contentLayout = (LinearLayout) findViewById(R.id.content_linear);

        // Called last so every view under contentLayout is already looked up when the touch
        // listeners are attached.
        setUpUI(contentLayout);


    }

    /**
     * Shows the withdrawal summary built from the validated fields; only its confirm button calls
     * submitCashOut, so nothing is sent until the user agrees.
     */
    private void showCashOutConfirmDialog() {
        if (isFinishing()) {
            return;
        }
        View dialogView = getLayoutInflater().inflate(R.layout.app_dialog_confirm_once_draw, null);
        final Dialog dialog = new Dialog(CashActivity_TW.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.dialog_anim);// 添加動畫
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        // Checked again after the dialog is built, and the window size is changed only after show.
        if (!isFinishing()) {
            dialog.show();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            // The dialog takes five sixths of the screen width: 1080 pixels wide gives 1080 - 180
            // = 900.
            p.width = width - width / 6;
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            p.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(p);

            TextView nameText = (TextView) dialogView.findViewById(R.id.bank_account_name);
            TextView bankText = (TextView) dialogView.findViewById(R.id.bank_name_text);
            TextView branchText = (TextView) dialogView.findViewById(R.id.branch_name_text);
            TextView cardText = (TextView) dialogView.findViewById(R.id.card_number_text);
            TextView amountText = (TextView) dialogView.findViewById(R.id.fee_text_view);
            TextView feeText = (TextView) dialogView.findViewById(R.id.actual_amount_text_view);

            TextView cancelButton = (TextView) dialogView.findViewById(R.id.cancel_button);
            TextView confirmButton = (TextView) dialogView.findViewById(R.id.confirm_button);

            // Without cash-out info the dialog still opens, but its labels are left as inflated.
            if (cashOutInfo != null) {
                nameText.setText(cashOutInfo.getUserRealName());
                bankText.setText(bankName);
                branchText.setText(branchName);
                cardText.setText(cardNo);
                amountText.setText(amount + getResources().getString(R.string.yuan));

                if (amount == null || "".equals(amount)) {
                    feeText.setText("0元");
                } else {
                    // Same payout rule as the live preview but without the 15 floor;
                    // validateAndSubmit has already enforced the minimum. Example: 1000 shows 985.
                    int moneyInt = Integer.valueOf(amount);
                    int netAmount = (int) MathUtils.subtract(moneyInt, 15.0);
                    feeText.setText(netAmount + getResources().getString(R.string.yuan));
                }

            }
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && !CashActivity_TW.this.isFinishing()) {
                        dialog.dismiss();
                    }
                }
            });

            // The dialog is closed before submitting so a second tap cannot send the same request
            // again while the reply is pending.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && !CashActivity_TW.this.isFinishing()) {
                        dialog.dismiss();
                    }
                    // All values come from fields set by validateAndSubmit and the pickers, not
                    // from the inputs at this moment.
                    if (checkNetworkAvailable()) {
                        cashPresenter.submitCashOut(password, bankId, branchId,
                                amount, eName, branchName, cardNo, bankRouteId);
                    }
                }
            });

        }

    }

    /**
     * Decides whether the form can be used: allowed info either reports a pending withdrawal or
     * fills balance, limits and name and starts the bank loads; refused info shows a dialog chosen
     * by reason id.
     */
    private void handleCashOutInfo(CashOutInfo cashOutInfo) {
        if (cashOutInfo.isCanCashout()) {
            this.cashOutInfo = cashOutInfo;
            // A pending withdrawal shows the last cash-out time, and closing that dialog closes
            // the screen.
            if (cashOutInfo.isHavingCashout()) {
                showConfirmDialog(getResources().getString(R.string.last_cashout_time_prefix)
                                + cashOutInfo.getdLastCashoutTime()
                                + getResources().getString(R.string.last_cashout_time_suffix),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (AppUtils.isFastClick()) {
                                    return;
                                }
                                finish();
                            }
                        });
            } else { // 剩余额度，
                int canCashoutMoney;
                // The balance is cast to int for display, so any fraction is dropped, for example
                // 1234.9 shows 1234.
                canCashoutMoney = (int) cashOutInfo.getCanCashoutMoney();
                canCashoutMoneyView.setText(canCashoutMoney + getResources().getString(R.string.yuan));
                realNameView.setText(cashOutInfo.getUserRealName());
                amountInput.setHint(getResources().getString(R.string.min_cash_hint) + cashOutInfo.getCashoutLimitMin() +
                        getResources().getString(R.string.yuan));
                eName = cashOutInfo.getEName();

                Double maxDouble = Double.valueOf(cashOutInfo.getCashoutLimitMax());
                Double minDouble = Double.valueOf(cashOutInfo.getCashoutLimitMin());

                // The upper bound used by validateAndSubmit is the available balance, not the
                // server maximum read just above.
                maxLimit = cashOutInfo.getCanCashoutMoney();
                minLimit = minDouble;

                // Bank lists are requested only here, so they are never loaded while withdrawal is
                // refused.
                if (checkNetworkAvailable()) {
                    cashPresenter.loadFrequentlyUsedBanks();
                    cashPresenter.loadBanks();
                }
            }
        } else {
            // Each known reason id shows its own string resource and closes the screen on confirm;
            // id 4 depends on the ID-card state, and any unknown id reuses the message of id 5.
            switch (cashOutInfo.getCashoutReasonID()) {
                case 1:
                    showConfirmDialog(getResources().getString(R.string.operate_too_much),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (AppUtils.isFastClick()) {
                                        return;
                                    }
                                    finish();
                                }
                            });
                    return;
                case 2:
                    showConfirmDialog(getResources().getString(R.string.cant_cash_rule_2),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (AppUtils.isFastClick()) {
                                        return;
                                    }
                                    finish();
                                }
                            });
                    return;
                case 3:
                    showConfirmDialog(getResources().getString(R.string.cant_cash_rule_3),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (AppUtils.isFastClick()) {
                                        return;
                                    }
                                    finish();
                                }
                            });
                    return;
                case 4:
                    // ID-card states 0 and 2 offer verification or closing, state 3 shows a
                    // message and closes, and any other state shows nothing.
                    if (userInfor.getbIsValidateIDCard() == 0
                            || userInfor.getbIsValidateIDCard() == 2) {
                        AppUtils.showMessageDialog(this, "",
                                getResources().getString(R.string.cant_cash_rule_4), getResources().
                                        getString(R.string.verification_now),
                                getResources().getString(R.string.close_button), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel closes the screen and the dialog, confirm reloads
                                        // the user and opens verification, and any other view id
                                        // is ignored.
                                        switch (v.getId()) {
                                            case R.id.dialog_cancel:
                                                finish();
                                                AppUtils.dismissDialog();
                                                break;
                                            case R.id.dialog_confirm:
                                                userInfor = ShopApplication.loadUserInfor();
                                                if (userInfor == null) {
                                                    return;
                                                }
                                                verifyIdCard();
                                                AppUtils.dismissDialog();
                                                break;
                                            default:
                                                return;
                                        }
                                    }
                                });

                    } else if (userInfor.getbIsValidateIDCard() == 3) {
                        // State 3 gets a dialog that only closes the screen, with no verification
                        // offer.
                        showConfirmDialog(getResources().getString(R.string.cant_cash_rule_0),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (AppUtils.isFastClick()) {
                                            return;
                                        }
                                        finish();
                                    }
                                });
                    }
                    return;
                case 5:
                    showConfirmDialog(getResources().getString(R.string.cant_cash_rule_5),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (AppUtils.isFastClick()) {
                                        return;
                                    }
                                    finish();
                                }
                            });
                    return;
                // Same last-cash-out-time message as the pending path above, reached when the
                // refusal reason itself is a prior request.
                case 6: // 已申請過提現
                    showConfirmDialog(getResources().getString(R.string.last_cashout_time_prefix)
                                    + cashOutInfo.getdLastCashoutTime()
                                    + getResources().getString(R.string.last_cashout_time_suffix),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (AppUtils.isFastClick()) {
                                        return;
                                    }
                                    finish();
                                }
                            });
                    return;
                // Unknown reason ids fall back to the reason-5 text, so the screen always ends
                // with a closing dialog.
                default:
                    showConfirmDialog(getResources().getString(R.string.cant_cash_rule_5),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (AppUtils.isFastClick()) {
                                        return;
                                    }
                                    finish();
                                }
                            });
                    return;
            }
        }
    }

    /**
     * Checks amount, limits, all three selection levels, card number and password in that order,
     * stops at the first failure with a short message, and otherwise opens the summary dialog.
     */
    private void validateAndSubmit() {
        //金額
        amount = amountInput.getText().toString().trim();
        if (amount == null || "".equals(amount) || Integer.valueOf(amount) <= 0) {
            showTimedDialog(getResources().getString(R.string.input_money), 2000, false);
            return;
        }
        //判断小于提现最小额度
        if (Integer.valueOf(amount) < minLimit) {
            // The int amount is compared with the double limit, and the limit is printed as a
            // double: with a minimum of 100, entering 50 shows the message with 100.0.
            showTimedDialog(getResources().getString(R.string.out_of_cash_min_limit) + minLimit
                    + getResources().getString(R.string.yuan), 2000, false);
            return;
        }

        //判断大于提现最大額度
        if (Integer.valueOf(amount) > maxLimit) {
            // maxLimit holds the available balance, so with 5000 available, entering 6000 is
            // refused.
            showTimedDialog(getResources().getString(R.string.out_of_cash_max_limit), 2000, false);
            return;
        }
        //银行
        if (bankRouteId == 0) {
            // Route group, bank and branch are checked separately so the message names the first
            // missing level.
            showTimedDialog(getResources().getString(R.string.need_choose_bank_type), 2000, false);
            return;
        }
        if (bankId == 0) {
            showTimedDialog(getResources().getString(R.string.need_choose_bank), 2000, false);
            return;
        }
        //分行
        if (branchId == 0) {
            showTimedDialog(getResources().getString(R.string.need_choose_branch), 2000, false);
            return;
        }
        // 卡號
        cardNo = cardNoInput.getText().toString().trim();
        if (cardNo == null || "".equals(cardNo)) {
            showTimedDialog(getResources().getString(R.string.input_bank_card), 2000, false);
            return;
        }
        //銀行對應的正则校驗
        if (bankRegExp != null && !"".equals(bankRegExp)) {
            // The card number is matched only when the current bank supplied a pattern; frequent
            // cards clear it.
            if (!RegexValidator.matchesPattern(bankRegExp, cardNo)) {
                showTimedDialog(getResources().getString(R.string.bank_card_typeerror) , 2000, false);
                return;
            }
        }
        //密碼
        password = passwordInput.getText().toString().trim();
        // A password must be 1 to 16 characters after trimming.
        if (password == null || "".equals(password)) {
            showTimedDialog(getResources().getString(R.string.input_password), 2000, false);
            return;
        } else if (password.length() < 1 || password.length() > 16) {
            showTimedDialog(getResources().getString(R.string.password_length_limit), 2000, false);
            return;
        }
        //提現信息
        showCashOutConfirmDialog();
    }

    /**
     * Shows success or failure text; on success the OK button also leaves for the main screen via
     * gotoMain(4), while on failure it only closes the dialog.
     */
    protected void showResultDialog(boolean success) {
        if (isFinishing()) {
            return;
        }
        View dialogView = getLayoutInflater().inflate(R.layout.app_cashout_result_dialog, null);
        final Dialog dialog = new Dialog(CashActivity_TW.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.dialog_anim);// 添加動畫
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            dialog.show();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            p.width = width - width / 6;
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            p.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(p);

            TextView title = (TextView) dialogView.findViewById(R.id.title_text_view);
            TextView subTitle = (TextView) dialogView.findViewById(R.id.sub_title_text_view);
            TextView okButton = (TextView) dialogView.findViewById(R.id.ok_button);

            title.setText(getResources().getString(success ? R.string.cash_success : R.string.cash_fail));
            subTitle.setText(getResources().getString(success ? R.string.cash_success_tip
                    : R.string.cash_fail_tip));

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && !CashActivity_TW.this.isFinishing()) {
                        dialog.dismiss();
                    }
                    // The dialog is dismissed before the fast-click check, so a rapid second tap
                    // still closes it but skips the navigation.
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
     * Walks the view tree depth first and gives each non-EditText view a touch listener that hides
     * the keyboard, so tapping outside a text field dismisses it.
     */
    public void setUpUI(View view) {
        //set up touch listener for non-text box views to hide keyboard
        if (!(view instanceof EditText)) {
            // setOnTouchListener replaces any touch listener the view already had.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    resetSoftInputMode(CashActivity_TW.this);
                    AppUtils.hideSoftInputForView(CashActivity_TW.this, view);
                    // Returning false leaves the touch unconsumed, so the view's own click and
                    // scroll handling still receive it.
                    return false;
                }
            });
        }
        //用deep first风格对layout中所有的view进行遍历
        if (view instanceof ViewGroup) {
            // Children are visited at call time only; views added to the layout later get no
            // listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }
}
