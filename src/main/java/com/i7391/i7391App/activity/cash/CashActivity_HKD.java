/*
 * Runs the screen for withdrawing the user's balance to a bank account, shown in HKD amounts. Each
 * onResume asks CashOutPresenter for cash-out info, and showCashOutInfo turns the JSON reply into a
 * CashOutInfo. handleCashOutInfo then either blocks the user with a dialog chosen by reason ID, or
 * fills the form and asks for the general and frequently used bank lists. The presenter callbacks
 * refill the shared lists and rebuild the three option pickers, and each picker's selection
 * listener writes the shared bankId, branchId, bankName, branchName and bankRouteId fields.
 * Submitting runs validateAndConfirm, then a confirmation dialog whose OK button calls
 * submitCashOut, and the outcome comes back through showCashOutSubmitted.
 */
package com.i7391.i7391App.activity.cash;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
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
import com.i7391.i7391App.util.VerificationNavigator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CashActivity_HKD extends BaseActivity implements
        CashBankView, View.OnClickListener{

    /**
     * Acts only when the window's soft input mode is unspecified: it applies the hidden state
     * through setSoftInputMode, then writes the unspecified value straight back into the same
     * attributes object without another setter call, so the check here passes again on every later
     * touch.
     */
    public static void fixSoftInputMode(final Activity activity){
        if (activity.getWindow().getAttributes().softInputMode ==
                WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            activity.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            activity.getWindow().getAttributes().softInputMode =
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
        }
    }

    private OptionsPickerView frequentBankPicker;
    private OptionsPickerView bankPicker;
    private OptionsPickerView branchPicker;

    private LinearLayout rootLayout;
    private TextView availableMoneyView;
    private TextView userNameView;
    private TextView bankNameView;
    private TextView branchNameView;
    private EditText amountInput;
    private TextView amountHkdView;
    private TextView frequentBankView;
    private EditText cardNoInput;
    private EditText engNameInput;
    private EditText payeeInput;
    private Button submitButton;
    private LinearLayout engNameLayout;
    private CheckBox agreementCheck;
    private LinearLayout agreementLayout;

    /**
     * Formats every amount on this screen with two decimals, for example 12.5 becomes "12.50"; it
     * is static and rebuilt in each onCreate.
     */
    private static DecimalFormat moneyFormat;

    private CashOutPresenter presenter;
    private GeneralBankModel generalBankModel;
    private CashOutInfo cashOutInfo;

    /**
     * Zero means no bank is chosen yet; the branch row click and validateAndConfirm both test for
     * zero.
     */
    private int bankId;
    private int bankRouteId;
    /**
     * Zero means no branch is chosen; picking a new bank in the bank picker resets it to zero.
     */
    private int branchId;
    /**
     * amount, cardNo, payee, bankName and branchName are filled by validateAndConfirm and the
     * pickers, and read later by the confirmation dialog and its submit call.
     */
    private String amount;
    private String cardNo;
    private String payee;
    private String bankName;
    private String branchName;

    /**
     * Set when a picker changes the bank and cleared only when a branch list arrives, so the next
     * branch-row click reloads branches from the server instead of reusing the old picker.
     */
    private boolean bankChanged;
    private boolean needEngName = false; //Need For English name
    /**
     * Prefilled from CashOutInfo and overwritten during validation, either with the typed value or
     * with "" when the chosen bank does not ask for it.
     */
    private String engName = "";

    /**
     * Both limits stay 0.0 until eligible cash-out info arrives, so before then any positive
     * amount fails the maximum check in validateAndConfirm.
     */
    private double minCashout;
    /**
     * Holds the available balance from getCanCashoutMoney, not the value of getCashoutLimitMax.
     */
    private double maxCashout;

    private UserInfor userInfo;


    /**
     * These lists are handed to the pickers by reference, and each selection listener indexes them
     * with the wheel position, so they are cleared and refilled in place rather than replaced.
     */
    private ArrayList<Frequentlyusedbank> frequentbanks = new ArrayList<Frequentlyusedbank>();
    private ArrayList<CashBank> banks = new ArrayList<CashBank>();
    private List<CashBranchBank> branchBanks = new ArrayList<CashBranchBank>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When redirectToSplash reports true, setup stops here, so the views, presenter and user
        // info are never assigned for this instance.
        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater.from(this).inflate(R.layout.cash_layout, rootView);
        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.cash_title));

        showNoticeImage(R.drawable.ic_notice);
        moneyFormat = new DecimalFormat("0.00");
        userInfo = ShopApplication.loadUserInfor();
        // The activity is passed as the presenter's view, so results come back through the
        // CashBankView callbacks below.
        presenter = new CashOutPresenter(this,this);

        findViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cash-out info is reloaded on every resume, so coming back from identity verification or
        // another screen re-runs the eligibility checks in handleCashOutInfo.
        sendScreenView("withdrawal", "", "");

        if(checkNetworkAvailable()){
            presenter.loadCashOutInfo();
        }
    }

    private void bindListeners() {
        noticeFrame.setOnClickListener(this);
        frequentBankView.setOnClickListener(this);
        bankNameView.setOnClickListener(this);
        branchNameView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The terms layout is shown only while the agreement box is ticked.
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked){
                    agreementLayout.setVisibility(View.VISIBLE);
                }else{
                    agreementLayout.setVisibility(View.GONE);
                }
            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                // Mirrors the typed amount as a formatted preview; for example "12.5" shows
                // "12.50" followed by the unit_money text.
                String money = s.toString().trim();
                if(money == null || "".equals(money)){
                    // An empty field shows a fixed "0.00HKD" literal rather than the unit_money
                    // resource used in the branch below.
                    amountHkdView.setText("0.00" + "HKD");
                    return;
                }

                try {
                    amountHkdView.setText(moneyFormat.format(Double.valueOf(money)) + getResources().getString(R.string.unit_money));
                } catch (NumberFormatException e) {
                    amountHkdView.setText("0.00" + getResources().getString(R.string.unit_money));
                }

            }
        });
    }



    private void findViews() {

        submitButton = (Button)findViewById(R.id.btn_cash_submit);
        availableMoneyView = (TextView)findViewById(R.id.available_money);
        userNameView = (TextView)findViewById(R.id.user_name);
        amountInput = (EditText)findViewById(R.id.amount_input);
        frequentBankView = (TextView)findViewById(R.id.row_frequent_bank_str);
        amountHkdView = (TextView)findViewById(R.id.amount_hkd);
        bankNameView = (TextView)findViewById(R.id.bank_name);
        branchNameView = (TextView)findViewById(R.id.branch_name);
        cardNoInput = (EditText)findViewById(R.id.card_no_input);
        engNameLayout = (LinearLayout)findViewById(R.id.ll_engname);
        engNameInput = (EditText)findViewById(R.id.engname_input);
        payeeInput = (EditText)findViewById(R.id.payee_input);
        agreementCheck = (CheckBox)findViewById(R.id.checkbox_agree_condition);
        agreementLayout = (LinearLayout)findViewById(R.id.rl_cash_terms);

        rootLayout = (LinearLayout)findViewById(R.id.root_layout);
        // Walking down from the root layout attaches the keyboard-hiding touch handler to every
        // view in the form.
        setUpUI(rootLayout);

    }

    /**
     * Recurses through the whole view tree: every view that is not an EditText gets a touch
     * listener, so tapping anywhere outside a text field hides the keyboard and clears focus,
     * while text fields keep their normal touch behaviour.
     */
    public void setUpUI(View view)
    {
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    fixSoftInputMode(CashActivity_HKD.this);
                    AppUtils.hideSoftInputForView(CashActivity_HKD.this, view);
                    rootLayout.clearFocus();
                    // Returning false leaves the touch unconsumed, so buttons and rows still get
                    // their own click handling after the keyboard is hidden.
                    return false;
                }
            });
        }

        if(view instanceof ViewGroup)
        {
            for(int i=0; i< ((ViewGroup)view).getChildCount();i++ )
            {
                View innerView = ((ViewGroup)view).getChildAt(i);
                setUpUI(innerView);

            }

        }
    }


    @Override
    public void onApiResult(String errorMessage, int errorCode, Object tag) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.row_frequent_bank_str: //常用戶口
                // Each case checks isFastClick first, so a rapid second tap returns before any
                // picker or dialog opens twice.
                if (AppUtils.isFastClick()) {
                    return;
                }

                // The frequent-bank picker exists only after showFrequentBank has had a successful
                // reply, so a missing picker and an empty list both get the same message.
                if(frequentBankPicker == null || frequentbanks.size() <= 0 ){
                    showTimedDialog(getResources().getString(R.string.no_frequent_bank), 2000, false);
                }else{
                    frequentBankPicker.show();
                }
                break;
            case R.id.bank_name: // 開戶銀行名稱
                if (AppUtils.isFastClick()) {
                    return;
                }

                // The bank picker is built only in showBankPicker, which runs after a successful
                // general bank reply or a frequent-bank selection.
                if(bankPicker == null || banks.size() <= 0 ){
                    showTimedDialog("伺服器不給力", 2000,false);
                }else{
                    bankPicker.show();
                }
                break;
            case R.id.branch_name: //分行名稱
                if (AppUtils.isFastClick()) {
                    return;
                }

                if(0 == bankId ){
                    showTimedDialog(getResources().getString(R.string.please_choose_bank_first), 2000,false);
                }else{

                    // After a bank change, the branch list is always fetched again; showBranchBank
                    // opens the picker once the reply arrives, so the user sees nothing until
                    // then.
                    if(bankChanged){
                        if(checkNetworkAvailable()) {
                            presenter.loadBranchBanks(bankId);
                        }
                    }else{
                        // With an unchanged bank, the existing picker is reused only when its list
                        // still has entries; the bank picker clears this list when the bank
                        // changes.
                        if (branchPicker == null || branchBanks == null || branchBanks.size() <= 0){
                            if(checkNetworkAvailable()) {
                                presenter.loadBranchBanks(bankId);
                            }
                        }else{
                            branchPicker.show();
                        }
                    }
                }



                break;
            case R.id.btn_cash_submit: // 確認
                if (AppUtils.isFastClick()) {
                    return;
                }

                sendEvent("withdrawal", "confirm button", "");
                if(checkNetworkAvailable()) {
                    // The network is checked before validation, so no validation message appears
                    // while offline.
                    validateAndConfirm();
                }
                break;
            case R.id.notice_frame://返回
                if (AppUtils.isFastClick()) {
                    return;
                }
                finish();
                break;
        }
    }


    private void verifyIdentity(){
        // Passes the user's type and ID-card validation status to VerificationNavigator, which
        // picks the verification screen.
        VerificationNavigator.navigateToVerification(this,userInfo.getTiUserType(),userInfo.getbIsValidateIDCard());
    }


    private void showCashOutConfirmDialog() {

        // The activity is checked both before building the dialog and again just before show,
        // because showing a dialog on a finishing activity would fail.
        if (isFinishing()) {
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.cash_bank_result_dilog, null);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.result_bank_dialog_window);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);

        if (!isFinishing()) {
            dialog.show();
        }else {
            return;
        }

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        // The dialog takes five sixths of the screen width; for example a 1080-pixel screen gives
        // 1080 - 180 = 900 pixels.
        attrs.width = width - width / 6;
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attrs.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(attrs);


        TextView userNameView = (TextView) dialogView.findViewById(R.id.user_name);
        TextView bankNameView = (TextView) dialogView.findViewById(R.id.tv_bank_name);
        TextView branchNameView = (TextView) dialogView.findViewById(R.id.tv_branch_name);
        TextView cardNoView = (TextView) dialogView.findViewById(R.id.card_no);
        TextView amountView = (TextView) dialogView.findViewById(R.id.amount_hkd);
        TextView cashAmountView = (TextView) dialogView.findViewById(R.id.cash_amount);
        TextView cancelButton = (TextView) dialogView.findViewById(R.id.btn_cancel);
        TextView btnOk = (TextView) dialogView.findViewById(R.id.btn_ok);


        // The summary is filled only when eligible cash-out info is stored; it shows the values
        // captured by validateAndConfirm, with the same formatted amount in two places.
        if(cashOutInfo != null){
            userNameView.setText(cashOutInfo.getUserRealName());
            bankNameView.setText(bankName);
            branchNameView.setText(branchName);
            cardNoView.setText(cardNo);
            amountView.setText(moneyFormat.format(Double.valueOf(amount)) + getResources().getString(R.string.unit_money));
            cashAmountView.setText(moneyFormat.format(Double.valueOf(amount)) + getResources().getString(R.string.unit_money));
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // OK dismisses first and then submits with the fields captured during validation;
                // the result arrives in showCashOutSubmitted.
                if (dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }

                if(checkNetworkAvailable()) {
                    presenter.submitCashOut(payee, bankId, branchId , amount,  engName, branchName, cardNo, bankRouteId);
                }

            }
        });
    }

    /**
     * Shows the final outcome dialog; the title and body strings are both chosen by the success
     * flag.
     */
    protected void showResultDialog(final boolean success) {

        if (isFinishing()) {
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.cash_bank_confirm_dilog, null);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.result_bank_dialog_window);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);

        if (!isFinishing()) {
            dialog.show();
        }else {
            return;
        }

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        attrs.width = width - width / 6;
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attrs.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(attrs);


        TextView resultInfoTitle = (TextView) dialogView.findViewById(R.id.tv_info);
        resultInfoTitle.setText(getResources().getString(success?R.string.dialog_result_title_success:R.string.dialog_result_title_failed));
        TextView resultInfoContent = (TextView) dialogView.findViewById(R.id.tv_info_content);
        resultInfoContent.setText(getResources().getString(success?R.string.dialog_result_content_success:R.string.dialog_result_content_failed));
        TextView okButton = (TextView) dialogView.findViewById(R.id.tv_ok);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed before the fast-click check, so even a rapid tap closes
                // it; only a successful withdrawal then moves to the main screen via gotoMain(4).
                if (dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }

                if (AppUtils.isFastClick()) {
                    return;
                }

                if(success){
                    gotoMain(4);
                }
            }
        });
    }


    /**
     * Rebuilds the frequent-bank picker over the current frequentbanks list; it is called again
     * after every successful frequent-bank reply.
     */
    private void showFrequentBankPicker() {

        OptionsPickerView.OptionsPickerBuilder pvCustomOptions = new OptionsPickerView.OptionsPickerBuilder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                Frequentlyusedbank  bank = frequentbanks.get(options1);
                // A saved account is applied only when its bank, branch or card number differs from
                // the current one, so choosing the entry already in use changes nothing.
                if(bankId != bank.getiBankId() || branchId != bank.getiBranchId()
                        || !cardNoInput.getText().toString().equals(bank.getVcBankCardNo())){

                    // When the general bank reply has been kept, the bank list is refilled from
                    // its first group and a fresh bank picker is built, so that picker starts over
                    // after a saved account fills in the bank.
                    if(generalBankModel != null ){
                        //银行列表数据重新加载并选择
                        GeneralBank generalBank = generalBankModel.getData().get(0);

                        if(banks != null && banks.size() > 0){
                            banks.clear();
                        }

                        if(generalBank.getData().size() > 0){
                            banks.addAll(generalBank.getData());
                        }

                        showBankPicker();
                    }

                    bankNameView.setText(bank.getNcBankName());
                    bankId = bank.getiBankId();

                    // 重新加载分行数据
                    bankChanged = true;

                    // 银行 6113 与 6114 需要显示英文姓名输入栏
                    if ((bankId == 6113) || (bankId == 6114)) {
                        needEngName = true;
                        engNameLayout.setVisibility(View.VISIBLE);
                    } else {
                        needEngName = false;
                        engNameLayout.setVisibility(View.GONE);
                    }

                    // 银行名字
                    bankName = bank.getNcBankName();

                    // Unlike the bank picker, a saved account fills in the branch too, so
                    // validation can pass without opening the branch picker.
                    branchNameView.setText(bank.getNcBranchName());
                    branchId = bank.getiBranchId();
                    branchName = bank.getNcBranchName();

                    //卡號
                    cardNoInput.setText(bank.getVcBankCardNo());

                    bankRouteId = bank.getiBankRouteId();
                }
            }
        });

        pvCustomOptions.setLayoutRes(R.layout.layout_banks, new CustomLayoutListener() {
            @Override
            public void customLayout(View v) {
                final TextView ivSubmit = (TextView) v.findViewById(R.id.btn_cash_submit);
                ivSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selection is committed only through this button, which calls returnData
                        // and then dismiss on the field; build() below assigns the field before
                        // the picker can be shown.
                        frequentBankPicker.returnData();
                        frequentBankPicker.dismiss();
                    }
                });
            }
        });

        pvCustomOptions.setContentTextSize(13, true);//设置滚轮文字大小
        pvCustomOptions.setDividerColor(Color.DKGRAY);//设置分割线的颜色
        pvCustomOptions.setSelectOptions(0);//设置分割线的间隔
        pvCustomOptions.setTextColorOut(0xFFFFFFFF);//设置分割线以外文字的颜色
        pvCustomOptions.setLineSpacingMultiplier(1.6f);//设置行间距
        pvCustomOptions.setCyclic(false);//设置是否为循环模式
        pvCustomOptions.setBgColor(0x66000000);//设置半透明背景的颜色
        frequentBankPicker = pvCustomOptions.build();

        frequentBankPicker.setPicker(frequentbanks);//添加数据
    }

    @Override
    public void showFrequentBank(FrequentlyusedbankModel data) {
        // A failed reply changes nothing and shows no message, so the frequent-bank row keeps
        // reporting that no saved accounts exist.
        if(data.isSuccess()) {
            if (frequentbanks != null && frequentbanks.size() > 0) {
                frequentbanks.clear();
            }
            frequentbanks.addAll(data.getData());

            showFrequentBankPicker();
        }
    }

    @Override
    public void showGeneralBank(GeneralBankModel data) {
        if(data.isSuccess()){

            // The whole reply is kept so a later frequent-bank selection can refill the bank list
            // from it.
            generalBankModel = data;
            if (banks != null && banks.size() > 0) {
                banks.clear();
            }
            // Only the first group in the reply is used as the bank list.
            banks.addAll(data.getData().get(0).getData());

            showBankPicker();
        }else{
            showTimedDialog(data.getStr(), 3000, false);
        }
    }

    @Override
    public void showBranchBank(CashBranchBankModel data) {
        // Branch lists are requested only from the branch-row click, so a successful reply builds
        // the picker and opens it right away.
        if(data.isSuccess()){
            if (branchBanks != null && branchBanks.size() > 0) {
                branchBanks.clear();
            }

            branchBanks.addAll(data.getData());
            showBranchPicker();

            // Clearing the flag here lets later branch-row clicks reuse this picker until the bank
            // changes again.
            bankChanged = false;
            branchPicker.show();
        }else{
            showTimedDialog(data.getStr(), 3000, false);
        }
    }

    /**
     * Builds a new bank picker over the banks list each time it is called; the field always points
     * at the latest one.
     */
    private void showBankPicker() {
        OptionsPickerView.OptionsPickerBuilder pvCustomOptions = new OptionsPickerView.OptionsPickerBuilder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                CashBank bank = banks.get(options1);

                // Choosing the bank already in use keeps the current branch; a different bank
                // resets everything that depends on it.
                if(bankId != bank.getiBankId()){
                    bankNameView.setText(bank.getNcBankName());
                    bankId = bank.getiBankId();

                    // 重新加载分行数据
                    bankChanged = true;

                    // 需要英文姓名的银行显示英文姓名输入栏
                    if(bank.getIsNeedEngName() == 1){
                        needEngName = true;
                        engNameLayout.setVisibility(View.VISIBLE);
                    } else {
                        needEngName = false;
                        engNameLayout.setVisibility(View.GONE);
                    }


                    // 银行名字
                    bankName = bank.getNcBankName();

                    // The branch is reset to the hint text and id 0, and the old branch list is
                    // emptied, so validation fails until a branch of the new bank is chosen.
                    branchNameView.setText(getResources().getString(R.string.hint_please_choose_branch_bank));
                    branchId = 0;

                    if(branchBanks != null && branchBanks.size() > 0){
                        branchBanks.clear();
                    }

                    bankRouteId = bank.getiBankRouteId();
                }
            }
        });

        pvCustomOptions.setLayoutRes(R.layout.layout_banks, new CustomLayoutListener() {
            @Override
            public void customLayout(View v) {
                final TextView ivSubmit = (TextView) v.findViewById(R.id.btn_cash_submit);
                ivSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bankPicker.returnData();
                        bankPicker.dismiss();
                    }
                });
            }
        });

        pvCustomOptions.setContentTextSize(13, true);//设置滚轮文字大小
        pvCustomOptions.setDividerColor(Color.DKGRAY);//设置分割线的颜色
        pvCustomOptions.setSelectOptions(0);//设置分割线的间隔
        pvCustomOptions.setTextColorOut(0xFFFFFFFF);//设置分割线以外文字的颜色
        pvCustomOptions.setLineSpacingMultiplier(1.6f);//设置行间距
        pvCustomOptions.setCyclic(false);//设置是否为循环模式
        pvCustomOptions.setBgColor(0x66000000);//设置半透明背景的颜色
        bankPicker = pvCustomOptions.build();

        bankPicker.setPicker(banks);//添加数据
    }

    /**
     * Builds the branch picker over branchBanks; it is called only from showBranchBank after a
     * fresh list arrives.
     */
    private void showBranchPicker() {
        OptionsPickerView.OptionsPickerBuilder pvCustomOptions = new OptionsPickerView.OptionsPickerBuilder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                CashBranchBank bank = branchBanks.get(options1);

                // The branch name and id change only when a different branch is chosen.
                if(branchId != bank.getiBankBranchId()){
                    branchNameView.setText(bank.getNcBranchName());
                    branchId = bank.getiBankBranchId();
                    branchName = bank.getNcBranchName();
                }
            }
        });

        pvCustomOptions.setLayoutRes(R.layout.layout_banks, new CustomLayoutListener() {
            @Override
            public void customLayout(View v) {
                final TextView ivSubmit = (TextView) v.findViewById(R.id.btn_cash_submit);
                ivSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        branchPicker.returnData();
                        branchPicker.dismiss();
                    }
                });
            }
        });

        pvCustomOptions.setContentTextSize(13, true);//设置滚轮文字大小
        pvCustomOptions.setDividerColor(Color.DKGRAY);//设置分割线的颜色
        pvCustomOptions.setSelectOptions(0);//设置分割线的间隔
        pvCustomOptions.setTextColorOut(0xFFFFFFFF);//设置分割线以外文字的颜色
        pvCustomOptions.setLineSpacingMultiplier(1.6f);//设置行间距
        pvCustomOptions.setCyclic(false);//设置是否为循环模式
        pvCustomOptions.setBgColor(0x66000000);//设置半透明背景的颜色
        branchPicker = pvCustomOptions.build();

        branchPicker.setPicker(branchBanks);//添加数据
    }


    @Override
    public void showCashOutSubmitted(String info, boolean success) {
        if (!success) {
            sendEvent("withdrawal", "confirm fail", "");
            showTimedDialog(info, 3000, false);
        } else {
            try {
                JSONObject result = new JSONObject(info);
                if (result.getBoolean("status")) {
                    sendEvent("withdrawal", "confirm success", "");
                    showResultDialog(true);
                } else {
                    sendEvent("withdrawal", "confirm fail", "");
                    // A session or login error in the reply shows the login-expired dialog and
                    // stops here, before any result dialog.
                    if (handleSessionMessage(result.getString("info"))
                            || handleLoginCode(getErrCode(result))) {
                        showLoginExpiredDialog(false);
                        return;
                    }

                    // Other failures use the outcome dialog when the stored cash-out info reports
                    // a pending withdrawal, and otherwise show the server's info text.
                    if(cashOutInfo.isHavingCashout()){
                        showResultDialog(false);
                    }else{
                        showTimedDialog(result.getString("info"), 3000, false);
                    }

                }
            } catch (JSONException e) {
                sendEvent("withdrawal", "confirm fail", "");
                showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showCashOutInfo(String info, boolean success) {
        if (!success) {
            showTimedDialog(info, 3000, false);
        } else {
            if (success) {
                try {
                    JSONObject result = new JSONObject(info);
                    if (result.getBoolean("status")) {
                        JSONObject data = result.getJSONObject("data");

                        CashOutInfo cashOutInfo = new CashOutInfo(data);
                        handleCashOutInfo(cashOutInfo);
                    } else {
                        showTimedDialog(result.optString("info"), 3000, false);
                    }

                } catch (JSONException e) {
                    showTimedDialog("數據解析錯誤，請聯繫客服", 3000, false);
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Decides whether the form may be used. Eligible info is stored in the field and either
     * blocked by a pending withdrawal or used to fill the form; ineligible info shows a dialog
     * picked by getCashoutReasonID, most of which finish the activity when confirmed.
     */
    private void handleCashOutInfo(CashOutInfo cashOutInfo) {

        if (cashOutInfo.isCanCashout()) {
            // The field is assigned only on the eligible path, so it keeps its earlier value, at
            // first null, when the user cannot cash out.
            this.cashOutInfo = cashOutInfo;

            if(cashOutInfo.isHavingCashout()){
                // A withdrawal already in progress shows its last cash-out time between the two
                // message strings and closes the screen on confirmation.
                showConfirmDialog(getResources().getString(R.string.cash_check_other_one) + cashOutInfo.getdLastCashoutTime() +getResources().getString(R.string.cash_check_other_two), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        finish();
                    }
                });
            }else{
                engNameLayout.setVisibility(needEngName ? View.VISIBLE : View.GONE);
                availableMoneyView.setText(moneyFormat.format(cashOutInfo.getCanCashoutMoney()) + getResources().getString(R.string.unit_money));
                userNameView.setText(cashOutInfo.getUserRealName());
                // The hint shows the minimum limit, while the maximum enforced later is the
                // available balance stored in maxCashout.
                amountInput.setHint(getResources().getString(R.string.hint_cash_limit) + moneyFormat.format(Double.valueOf(cashOutInfo.getCashoutLimitMin())) + getResources().getString(R.string.unit_money));

                engName = cashOutInfo.getEName();
                engNameInput.setText(engName);

                Double maxMoney = Double.valueOf(cashOutInfo.getCashoutLimitMax());

                minCashout = Double.valueOf(cashOutInfo.getCashoutLimitMin());
                maxCashout = cashOutInfo.getCanCashoutMoney();

                // An English name already on the account is shown read-only; when it is empty the
                // field becomes focusable, and requestFocus followed at once by clearFocus leaves
                // it editable without keeping focus there.
                if(engName == null || "".equals(engName)){ // Can enter the English Name
                    engNameInput.setFocusableInTouchMode(true);
                    engNameInput.setFocusable(true);
                    engNameInput.requestFocus();
                    engNameInput.clearFocus();
                }else{ // Can't enter the English Name
                    engNameInput.setFocusable(false);
                    engNameInput.setFocusableInTouchMode(false);
                }

                // The bank and frequent-bank lists are requested only on this path, so the pickers
                // exist only after eligible info has arrived.
                if(checkNetworkAvailable()){
                    presenter.loadBanks();
                    presenter.loadFrequentlyUsedBanks();
                }
            }
        } else {
            switch (cashOutInfo.getCashoutReasonID()) {
                case 1: {   //余额不足
                    showConfirmDialog(getResources().getString(R.string.low_money), new View.OnClickListener() {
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
                case 2: {  //用户锁定
                    showConfirmDialog(getResources().getString(R.string.user_lock), new View.OnClickListener() {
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
                case 3: {  //用户禁止
                    showConfirmDialog(getResources().getString(R.string.user_forbidden), new View.OnClickListener() {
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
                case 4: { // 实名认证状态
                    // Status 0 or 2 offers verification; OK reloads the stored user info and does
                    // nothing if it is null, while cancel finishes the screen. Status 3 shows the
                    // failure dialog, and any other status shows nothing.
                    if(userInfo.getbIsValidateIDCard() == 0 || userInfo.getbIsValidateIDCard() == 2){
                        AppUtils.showMessageDialog(this, "", getResources().getString(R.string.need_verify_result), getResources().getString(R.string.verify_now), getResources().getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.dialog_cancel: {
                                        finish();
                                        AppUtils.dismissDialog();
                                    }
                                    break;
                                    case R.id.dialog_confirm: {
                                        userInfo = ShopApplication.loadUserInfor();
                                        if (userInfo == null)
                                            return;
                                        verifyIdentity();
                                        AppUtils.dismissDialog();
                                    }
                                    break;
                                }
                            }
                        });
                    }else if(userInfo.getbIsValidateIDCard() == 3){
                        showConfirmDialog(getResources().getString(R.string.user_verify_fail), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppUtils.isFastClick()) {
                                    return;
                                }
                                finish();
                            }
                        });
                    }
                }
                break;
                case 5:{  //渠道维护
                    showConfirmDialog(getResources().getString(R.string.channel_maintence), new View.OnClickListener() {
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
                // Reason 6 uses the same pending-withdrawal message as the eligible path above.
                case 6:{
                    showConfirmDialog(getResources().getString(R.string.cash_check_other_one) + cashOutInfo.getdLastCashoutTime() +getResources().getString(R.string.cash_check_other_two), new View.OnClickListener() {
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
                default:
                    // Unknown reason IDs fall back to the channel-maintenance message used by case
                    // 5.
                    showConfirmDialog(getResources().getString(R.string.channel_maintence), new View.OnClickListener() {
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
     * Checks the form in a fixed order and stops at the first failure with a two-second message:
     * amount, limits, bank, branch, card number, English name, then payee. The values it reads are
     * stored in fields for the confirmation dialog and the submit call.
     */
    private void validateAndConfirm() {


            amount = amountInput.getText().toString().trim();
            if (amount == null || "".equals(amount) || ".".equals(amount) || Double.valueOf(amount) <= 0) {
                showTimedDialog(getResources().getString(R.string.err_amount), 2000, false);
                return;
            }

            // With a minimum of 100 and a balance of 500, "50" fails here, "600" fails the next
            // check and "200" passes both.
            if(Double.valueOf(amount) < minCashout) {

                showTimedDialog(getResources().getString(R.string.cash_limit_min) + moneyFormat.format(minCashout) + getResources().getString(R.string.unit_money), 2000, false);
                return;
            }

            if(Double.valueOf(amount) > maxCashout) {
                showTimedDialog(getResources().getString(R.string.cash_limit_max), 2000, false);
                return;
            }


            // Both ids are zero until a picker sets them, so these checks catch a form where no
            // bank or branch has been picked.
            if (bankId == 0) {
                showTimedDialog(getResources().getString(R.string.please_choose_bank), 2000, false);
                return;
            }

            if (branchId == 0) {
                showTimedDialog(getResources().getString(R.string.please_choose_branch_bank), 2000, false);
                return;
            }

            cardNo = cardNoInput.getText().toString().trim();
            if (cardNo == null || "".equals(cardNo)) {
                showTimedDialog(getResources().getString(R.string.please_enter_card_no), 2000, false);
                return;
            }else if(cardNo.length() > 20){
                // 把字数限制到20位
                showTimedDialog(getResources().getString(R.string.err_card_no_length_limit), 2000, false);
                return;
            }

            // When the bank does not ask for it, the English name is cleared to "" so a prefilled
            // value is not sent with the request.
            if(needEngName) {
                engName = engNameInput.getText().toString().trim();
                if (engName == null || "".equals(engName)) {
                    showTimedDialog(getResources().getString(R.string.please_enter_card_eng_name), 2000, false);
                    return;
                }
            } else {
                engName = "";
            }

            payee = payeeInput.getText().toString().trim();
            if (payee == null || "".equals(payee)) {
                showTimedDialog(getResources().getString(R.string.please_enter_card_payee), 2000, false);
                return;
            }else if( payee.length() < 1 || payee.length() > 16){
                showTimedDialog(getResources().getString(R.string.err_payee_length), 2000, false);
                return;
            }


            // Reaching here means every check passed; the request is sent only after the user
            // confirms in the dialog.
            showCashOutConfirmDialog();

    }

}
