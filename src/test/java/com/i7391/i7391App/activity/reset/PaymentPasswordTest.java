/*
 * Resets twuser's payment password from the account-security list. It proves first that a wrong
 * SMS code is refused, then that the right one stores the new password on the test server.
 */
package com.i7391.i7391App.activity.reset;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.MainActivity;
import com.i7391.i7391App.activity.me.AccountSaveActivity;
import com.i7391.i7391App.activity.register.AccountScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentPasswordTest extends AccountScreens {

    /** Logged in → Me tab → 帳號安全 → 重設支付密碼 → SMS code, new password: the server keeps it. A wrong code is refused. */
    @Test
    public void resetPaymentPassword() throws Exception {
        MainActivity main = loginAs("twuser", "tw123456");
        AccountSaveActivity security = open(main, main.findViewById(R.id.ll_account));
        RecyclerView rows = security.findViewById(R.id.recycler_view);
        RetrievePaymentPasswordActivity1 form = open(security, withText(rows, security.getString(R.string.account_safe_item_3)));
        tap(form, R.id.retrieve_paymentpwd_verif);
        // Payment codes are keyed "pay:" plus the logged-in user's id, 1001 for twuser here, the
        // same id payPasswords uses below.
        waitFor(() -> server.state().smsCodes.containsKey("pay:1001"));
        String code = server.state().smsCodes.get("pay:1001");
        type(form, R.id.retrieve_paymentpwd_new, "pay99999");
        type(form, R.id.retrieve_paymentpwd_confirm, "pay99999");
        // Same wrong-code rule: "1111" when the real code is "0000", else "0000", so this submit
        // must fail.
        type(form, R.id.retrieve_paymentpwd_verifcode, code.equals("0000") ? "1111" : "0000");
        tap(form, R.id.retrieve_paymentpwd_submit);
        waitFor(() -> "驗證碼錯誤".equals(String.valueOf(dialogText()).trim()));

        // The new password fields keep their text, so only the code is corrected before the second
        // submit.
        type(form, R.id.retrieve_paymentpwd_verifcode, code);
        tap(form, R.id.retrieve_paymentpwd_submit);
        waitFor(() -> "pay99999".equals(server.state().payPasswords.get(1001)));
    }
}
