/*
 * Shows one pay-code recharge record that TWHistoryRechargeActivity passes in the "item" extra.
 * onCreate fills the common fields first. When a logged-in user is stored, it then labels the user
 * type and switches between the virtual-account layout for VACC and the store-code layout for CVS.
 * Without a stored user it goes to login instead.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.base.BaseActivity;
import com.i7391.i7391App.model.RechargeHistoryTW;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.util.AppUtils;

public class TWHistoryRechargeDetailActivity extends BaseActivity{

    private TextView payTypeText;
    private TextView createTimeText;
    private TextView overdueText;
    private TextView payCodeLabelText;
    private TextView codeText;
    /*vacc*/
    private LinearLayout vaccLayout;
    private TextView accountText;
    private TextView totalText;
    private TextView userTypeText;
    /*cvs*/
    private LinearLayout cvsLayout;
    private TextView cvsAmountText;
    private TextView cvsUserTypeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (redirectToSplash(savedInstanceState)) {
            return;
        }

        LayoutInflater.from(this).inflate(R.layout.activity_tw_history_recharge_detail, rootView);
        applyDefaultStatusBarColor();

        showSubtitle(getResources().getString(R.string.pay_code_detail));
        showNoticeImage(R.mipmap.home_help);

        // Read with getSerializableExtra under the key the list screen uses when it starts this
        // activity.
        final RechargeHistoryTW history = (RechargeHistoryTW) getIntent().getSerializableExtra("item");

        payTypeText = findViewById(R.id.tv_payType);
        createTimeText = findViewById(R.id.tv_createTime);
        payCodeLabelText = findViewById(R.id.tv_payCode);
        codeText = findViewById(R.id.txt_code);

        /*vacc*/
        vaccLayout = findViewById(R.id.ll_vacc);
        accountText = findViewById(R.id.tv_account);
        totalText = findViewById(R.id.tv_rechargeMoney);
        userTypeText = findViewById(R.id.tv_userType_vacc);
        /*cvs*/
        cvsLayout = findViewById(R.id.ll_cvs);
        cvsAmountText = findViewById(R.id.tv_amount);
        cvsUserTypeText = findViewById(R.id.tv_userType);

        overdueText = findViewById(R.id.tv_overdueDate);

        // These fields are filled before the login check, so they are set even when the user is
        // sent to login.
        payTypeText.setText(history.getPayTypeName());
        createTimeText.setText(history.getdCreateTime());
        // The total shown is fee plus amount, e.g. a fee of 15 and an amount of 500 give 515; the
        // CVS section below shows the amount alone.
        totalText.setText((history.getFee() + history.getAmount()) + "");
        overdueText.setText(history.getOverdueDate());

        UserInfor userInfor = ShopApplication.loadUserInfor();
        if (userInfor != null) {
            int tiUserType = userInfor.getTiUserType();
            // tiUserType values other than 1, 2 and 3 leave the label as laid out.
            switch (tiUserType) {
                case 1:
                    userTypeText.setText(getResources().getString(R.string.master_two));
                    break;

                case 2:
                    userTypeText.setText(getResources().getString(R.string.agent));
                    break;

                case 3:
                    userTypeText.setText(getResources().getString(R.string.master));
                    break;
            }

            // The pay type decides which section is visible and what the shared code field holds:
            // a bank code for VACC, a store payment code for CVS. Any other type changes neither
            // layout's visibility.
            if ("VACC".equals(history.getPayType())) {
                //虛擬帳號
                vaccLayout.setVisibility(View.VISIBLE);
                cvsLayout.setVisibility(View.GONE);

                accountText.setText(history.getAccount());
                payCodeLabelText.setText(getResources().getString(R.string.bank_code_two));
                codeText.setText(history.getBankCode());
            }
            else if ("CVS".equals(history.getPayType())) {
                //超商代碼
                vaccLayout.setVisibility(View.GONE);
                cvsLayout.setVisibility(View.VISIBLE);

                payCodeLabelText.setText(getResources().getString(R.string.shop_code));
                codeText.setText(history.getPaymentCode());

                cvsAmountText.setText(history.getAmount() + "");
                // The CVS section has its own user-type label, filled with the same mapping as the
                // VACC label above.
                tiUserType = userInfor.getTiUserType();
                switch (tiUserType) {
                    case 1:
                        cvsUserTypeText.setText(getResources().getString(R.string.master_two));
                        break;

                    case 2:
                        cvsUserTypeText.setText(getResources().getString(R.string.agent));
                        break;

                    case 3:
                        cvsUserTypeText.setText(getResources().getString(R.string.master));
                        break;

                }
            }

            // The close action is wired only when a user is stored; fast repeated taps are
            // ignored.
            noticeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isFastClick()) return;
                    finish();
                }
            });
        } else {
            gotoLogin(false);
        }
    }
}
