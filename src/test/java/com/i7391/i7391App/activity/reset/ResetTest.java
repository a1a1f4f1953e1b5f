/*
 * Covers the forgot-account-or-password path from the login screen: the fax instructions, a
 * login-password reset by phone and SMS code, and an account lookup by ID number that mails the
 * account name. openWays and openResetForm bring each test to the way chooser or the phone form.
 * Codes and results are read from the test server's state.
 */
package com.i7391.i7391App.activity.reset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.register.AccountScreens;
import com.i7391.i7391App.activity.register.LoginNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetTest extends AccountScreens {

    /** Me tab → 登入 → forgot → Taiwan: the choice of way. */
    private RetrieveAccountSecretActivity2 openWays() throws Exception {
        LoginNewActivity login = loginScreen();
        tap(login, R.id.text_forgot_account_password);
        RetrieveAccountSecretActivity1 areas = next(login, RetrieveAccountSecretActivity1.class);
        ListView list = areas.findViewById(R.id.retrieve_area_listview);
        // getChildAt(0) returns a row only once the list has been laid out, and row 0 is taken to
        // be Taiwan.
        tap(list.getChildAt(0).findViewById(R.id.retrieve_area_checked));
        return next(areas, RetrieveAccountSecretActivity2.class);
    }

    /**
     * The phone way opens one form used both for the password reset and for the ID-number account
     * lookup.
     */
    private ResetAccountPwddActivity3_1 openResetForm() throws Exception {
        RetrieveAccountSecretActivity2 ways = openWays();
        tap(ways, R.id.retrieve_phone);
        return next(ways, ResetAccountPwddActivity3_1.class);
    }

    /** By fax: the instructions page. */
    @Test
    public void retrieveByFaxShowsInstructions() throws Exception {
        RetrieveAccountSecretActivity2 ways = openWays();
        tap(ways, R.id.retrieve_fax);
        next(ways, RetrieveAccountSecretActivity5.class);
    }

    /** Account, mobile and SMS code, then a new password: twuser logs in with it. */
    @Test
    public void resetLoginPasswordByPhone() throws Exception {
        ResetAccountPwddActivity3_1 form = openResetForm();
        // The radio switches the form to the password reset with account name and SMS code; the
        // ID-number lookup below runs without it.
        tap(form, R.id.retrieveByPasswordRadio);
        type(form, R.id.resetaccount_phone_input, "0912345678");
        type(form, R.id.resetaccount_account_input, "twuser");
        tap(form, R.id.resetaccount_test);
        waitFor(() -> server.state().smsCodes.containsKey("reset:twuser"));
        type(form, R.id.resetaccount_code_input, server.state().smsCodes.get("reset:twuser"));
        tap(form, R.id.resetaccount_next_button);
        waitForNext(form);

        ResetAccountPwddActivity3_2 newPassword = next(form, ResetAccountPwddActivity3_2.class);
        type(newPassword, R.id.resetaccount_newpwd_input, "new12345");
        type(newPassword, R.id.resetaccount_confirm_pwd_input, "new12345");
        tap(newPassword, R.id.resetaccount_next_button);
        waitFor(() -> "new12345".equals(server.state().userByName("twuser").pwd));
        waitForNext(newPassword);
        // The result screen gets KEY_TYPE "3" after a password reset and "1" after the ID lookup,
        // so this value tells which result was reached.
        assertEquals("3", next(newPassword, RetrieveAccountSecretActivity4.class).getIntent().getStringExtra("KEY_TYPE"));
    }

    /** By ID number: the account data goes to the user's mail. A wrong ID shows the server's message. */
    @Test
    public void retrieveAccountByIdNumber() throws Exception {
        ResetAccountPwddActivity3_1 form = openResetForm();
        type(form, R.id.resetaccount_phone_input, "0912345678");
        type(form, R.id.resetaccount_idname_input, "B123456780");
        tap(form, R.id.resetaccount_next_button);
        // The refusal text comes from the server's reply; the phone field typed above is reused on
        // the retry.
        waitFor(() -> "查無符合的帳號資料".equals(dialogText().trim()));

        type(form, R.id.resetaccount_idname_input, "A123456789");
        tap(form, R.id.resetaccount_next_button);
        waitForNext(form);
        assertEquals("帳號：twuser", server.state().mails.get(1001));
        assertEquals("1", next(form, RetrieveAccountSecretActivity4.class).getIntent().getStringExtra("KEY_TYPE"));
    }
}
