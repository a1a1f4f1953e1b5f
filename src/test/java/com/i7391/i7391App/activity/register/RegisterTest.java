/*
 * Walks the registration screens from the login screen's register link: a personal Taiwan account,
 * a company account reached through the existing-number option, and the privacy statement link.
 * Each test then checks the user or company fields stored on the test server, or the screen that
 * opens next, and phoneScreen is their shared start.
 */
package com.i7391.i7391App.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.i7391.i7391App.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.User;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AccountScreens {

    /** Me tab → 登入 → 註冊 → Taiwan: the phone screen. */
    private RegisterActivity1 phoneScreen() throws Exception {
        LoginNewActivity login = loginScreen();
        tap(login, R.id.text_register);
        RegisterActivity areas = next(login, RegisterActivity.class);
        chooseTaiwan(areas);
        return next(areas, RegisterActivity1.class);
    }

    /** Me tab → login → register → Taiwan → phone and SMS code → account form → done; the server holds the new user, logged in. */
    @Test
    public void registerPersonalTaiwanAccount() throws Exception {
        RegisterActivity1 phone = phoneScreen();
        type(phone, R.id.et_signup_input_01, "0922333444");
        tap(phone, R.id.tv_signup_get_code);
        // The code is stored under "reg:" plus 886 and the number as typed, so this key matches
        // only the phone entered above.
        waitFor(() -> server.state().smsCodes.containsKey("reg:8860922333444"));
        type(phone, R.id.et_signup_input_02, server.state().smsCodes.get("reg:8860922333444"));
        tap(phone, R.id.bt_signup_next);
        waitForNext(phone);

        RegisterActivity3 form = next(phone, RegisterActivity3.class);
        // The agreement is a clickable span, not a button, so tapLink fires it. next only checks
        // that the agreement screen was started, and the fields below are still typed into form.
        tapLink(form.findViewById(R.id.tv_register_area_agreement));
        next(form, RegistrationAgreementActivity.class);
        type(form, R.id.edt_accumula_register_account, "newuser1");
        type(form, R.id.edt_accumula_register_password, "abc12345");
        type(form, R.id.edt_accumula_register_password_confirm, "abc12345");
        type(form, R.id.edt_accumula_register_payment_real_name, "陳大華");
        type(form, R.id.edt_accumula_register_id_card, "A123456789");
        tap(form, R.id.btn_accumula_register_submit);
        waitFor(() -> server.state().userByName("newuser1") != null);
        User u = server.state().userByName("newuser1");
        assertEquals(1, u.type);
        assertEquals("0922333444", u.mobile);
        assertTrue(server.state().isOnline(u));
        waitForNext(form);
        assertNotNull(next(form, RegisterActivity6.class));
    }

    /** Taiwan, existing number → company form → account form: the server holds the company's user with its name and number; a wrong SMS code is refused first. */
    @Test
    public void registerTaiwanCompany() throws Exception {
        RegisterActivity1 phone = phoneScreen();
        tap(phone, R.id.rb_old_number);
        type(phone, R.id.et_signup_input_01, "0922555666");
        tap(phone, R.id.tv_signup_get_code);
        waitFor(() -> server.state().smsCodes.containsKey("reg:8860922555666"));
        String code = server.state().smsCodes.get("reg:8860922555666");
        // Picks a code certain to be wrong: "1111" if the real code is "0000", otherwise "0000".
        // The first submit must therefore be refused.
        type(phone, R.id.et_signup_input_02, code.equals("0000") ? "1111" : "0000");
        tap(phone, R.id.bt_signup_next);
        // String.valueOf turns a missing dialog text into "null", so the condition stays false
        // instead of throwing until the refusal dialog appears.
        waitFor(() -> "驗證碼錯誤".equals(String.valueOf(dialogText()).trim()));
        // Only the code field is retyped; the number and the chosen option from before are kept.
        type(phone, R.id.et_signup_input_02, code);
        tap(phone, R.id.bt_signup_next);
        waitForNext(phone);

        RegisterActivity4 company = next(phone, RegisterActivity4.class);
        type(company, R.id.register_company_name_input, "大華遊戲有限公司");
        type(company, R.id.register_crop_no_input, "12345678");
        type(company, R.id.register_realname_input, "陳大華");
        type(company, R.id.register_idcard_input, "A123456789");
        tap(company, R.id.button_register);
        RegisterActivity5 account = next(company, RegisterActivity5.class);
        type(account, R.id.new_regis5_account_edit, "company1");
        type(account, R.id.new_regis5_password_input, "abc12345");
        type(account, R.id.new_regis5_confirm_input, "abc12345");
        tap(account, R.id.new_regis5_submit_buttonview);
        waitFor(() -> server.state().userByName("company1") != null);
        User u = server.state().userByName("company1");
        assertEquals("0922555666", u.mobile);
        // Company fields are kept apart from the user, in a map keyed by the new user's id under
        // "cropname" and "cropno".
        assertEquals("大華遊戲有限公司", server.state().companies.get(u.id).get("cropname"));
        assertEquals("12345678", server.state().companies.get(u.id).get("cropno"));
    }

    /** The phone screen's link opens the privacy statement (the account form's opens the member agreement, above). */
    @Test
    public void readPrivacyStatement() throws Exception {
        RegisterActivity1 phone = phoneScreen();
        tapLink(phone.findViewById(R.id.tv_various_19));
        next(phone, RegisterPrivacyStatementAcitivity.class);
    }

    /**
     * Fires the first ClickableSpan in the view's text as a tap on it would. It fails with a cast
     * error when the text is not Spanned, and with an index error when it has no span.
     */
    private static void tapLink(android.widget.TextView text) {
        android.text.Spanned s = (android.text.Spanned) text.getText();
        s.getSpans(0, s.length(), android.text.style.ClickableSpan.class)[0].onClick(text);
    }
}
