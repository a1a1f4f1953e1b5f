/*
 * Covers the cash-out flows for the Taiwan, mainland, Malaysia and Hong Kong screens: the screen
 * the wallet opens depends on the signed-in user. Each test walks pickers and fields the way a
 * user would, then checks the user's balance and the bill the server stored. Picker dialogs are
 * driven through ShadowDialog.getLatestDialog(), and turnWheel scrolls their wheel by synthetic
 * touch events. The outcomes tested are an accepted withdrawal, a refusal by the app, a refusal by
 * the server, the choice between duplicate saved cards, and a bank with no branches.
 */
package com.i7391.i7391App.activity.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.me.MoneyTestBase;
import com.i7391.i7391App.activity.me.WalletActivity;
import com.i7391.i7391App.uilibrary.picker.WheelView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job "cash out": the amount, fee included, leaves the balance; the app and the server refuse beyond it. */
public class CashOutTest extends MoneyTestBase {

    /** Wallet → cash out, a frequently used account picked, amount and payment password typed, submitted. */
    private CashActivity_TW submit(String amount, String password) throws Exception {
        // Opens the saved-account picker, confirms its current entry, then types the amount and
        // the payment password; the caller confirms the last dialog itself.
        WalletActivity wallet = wallet(1001);
        CashActivity_TW cash = open(wallet, wallet.getString(R.string.wallet_withdraw));
        click(cash.findViewById(R.id.reused_card_view));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit));
        type(cash, R.id.amount_input, amount);
        type(cash, R.id.confirm_login_input, password);
        click(cash.findViewById(R.id.btn_submit));
        return cash;
    }

    @Test
    public void taiwanCashOutTakesTheAmountFromTheBalance() throws Exception {
        submit("1000", "pay11111");
        // Confirming sends the request: the balance falls by exactly the 1000 typed, while the
        // bill records a fee of 15 and the status 處理中.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
        assertEquals(new BigDecimal(4000), user.balance);
        assertEquals("處理中", server.state().bills.get(0).get("ls_CashoutStatus"));
        assertEquals("15", server.state().bills.get(0).get("dcPoundage"));
    }

    @Test
    public void anAmountBeyondTheBalanceIsRefusedByTheApp() throws Exception {
        // 6000 is more than the 5000 balance, so the app refuses before any request and the
        // balance stays unchanged.
        CashActivity_TW cash = submit("6000", "pay11111");
        assertTrue(dialogTexts().contains(cash.getString(R.string.out_of_cash_max_limit)));
        assertEquals(new BigDecimal(5000), user.balance);
    }

    @Test
    public void aWrongPaymentPasswordIsRefusedByTheServer() throws Exception {
        submit("1000", "wrong");
        // The wrong password gets through the app; the server's error text must appear in a
        // dialog, and the balance must stay 5000.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
        assertTrue(dialogTexts().contains("交易密碼錯誤"));
        assertEquals(new BigDecimal(5000), user.balance);
    }

    /** Two saved accounts at the same bank and branch: picking the second one after the first sends the second card. */
    @Test
    public void theSecondSavedCardAtTheSameBranchIsTheOneSent() throws Exception {
        // Copies the first saved account with only its id and card number changed, so the two
        // entries share bank and branch.
        Map<String, Object> second = new HashMap<>(server.state().frequentBanks.get(0));
        second.put("iID", 2);
        second.put("vcBankCardNo", "987654321098");
        server.state().frequentBanks.add(second);
        WalletActivity wallet = wallet(1001);
        CashActivity_TW cash = open(wallet, wallet.getString(R.string.wallet_withdraw));
        click(cash.findViewById(R.id.reused_card_view));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit));
        // Reopens the picker after the first entry was confirmed and moves one row on, to the
        // second account.
        click(cash.findViewById(R.id.reused_card_view));
        turnWheel(100, 1);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit));
        type(cash, R.id.amount_input, "1000");
        type(cash, R.id.confirm_login_input, "pay11111");
        click(cash.findViewById(R.id.btn_submit));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
        assertEquals("987654321098", server.state().bills.get(0).get("bankcardno"));
    }

    /** The 郵局 route, 中華郵政 picked, then its branch row: the server has no branch for it and the screen says so. */
    @Test
    public void aBankWithoutBranchesSaysSoOnTheBranchRow() throws Exception {
        WalletActivity wallet = wallet(1001);
        CashActivity_TW cash = open(wallet, wallet.getString(R.string.wallet_withdraw));
        click(cash.findViewById(R.id.bank_name_button_view));
        // Moves three rows on in the route picker, to the 郵局 route.
        turnWheel(300, 3);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit));
        click(cash.findViewById(R.id.bank_name_view));
        // Confirms the bank picker's current entry, which must be 中華郵政.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit));
        assertTrue(shows(cash, "中華郵政"));
        click(cash.findViewById(R.id.branch_name_view));
        // The branch lookup comes back empty, and the dialog must say so.
        assertTrue(dialogTexts().contains("查無分行資料"));
    }

    /** Drags the open picker's wheel up by the given number of rows, starting at y. */
    private static void turnWheel(float y, int rows) {
        WheelView wheel = wheel(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Measuring with UNSPECIFIED gives the wheel a height without a layout pass. The row
        // height assumes seven visible rows: a height of 700 gives rows of 100, so 3 rows from y =
        // 300 drags up to y = 0.
        wheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        float row = wheel.getMeasuredHeight() / 7f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up, 10 ms apart at x = 10; the upward drag advances the selection by the
        // given number of rows.
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y - rows * row, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
    }

    /**
     * Depth-first search for the first WheelView in the tree; returns null if there is none.
     */
    private static WheelView wheel(View view) {
        if (view instanceof WheelView) {
            return (WheelView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WheelView wheel = wheel(((ViewGroup) view).getChildAt(i));
            if (wheel != null) {
                return wheel;
            }
        }
        return null;
    }

    /** A lone decimal point in the amount is refused, while typing and on submit. */
    @Test
    public void aLoneDecimalPointIsRefusedAsAnAmount() throws Exception {
        CashActivity_China cash = verifiedCashOut(1003);
        // A lone "." must be refused, and the balance of user 1003 must stay 300.00.
        type(cash, R.id.amount_input, ".");
        click(cash.findViewById(R.id.confirm_button));
        assertTrue(dialogTexts().contains(cash.getString(R.string.withdrawal_amount_warn)));
        // setScale(2) is applied because BigDecimal.equals also compares scale, so 300 and 300.00
        // would not match.
        assertEquals(new BigDecimal("300.00"), user.balance.setScale(2));
    }

    private <T extends android.app.Activity> T verifiedCashOut(int userId) throws Exception {
        // Sets idCard to 1 on the server user before opening the wallet; the generic return type
        // lets each test take the country's screen class it expects.
        server.state().userById(userId).idCard = 1;
        WalletActivity wallet = wallet(userId);
        return open(wallet, wallet.getString(R.string.wallet_withdraw));
    }

    @Test
    public void mainlandCashOutToAPickedBank() throws Exception {
        CashActivity_China cash = verifiedCashOut(1003);
        click(cash.findViewById(R.id.bank_name_view));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
        type(cash, R.id.amount_input, "100");
        type(cash, R.id.branch_name_input, "北京分行");
        type(cash, R.id.card_no_input, "6222020200112233445");
        type(cash, R.id.remark_input, "pay33333");
        click(cash.findViewById(R.id.confirm_button));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.submit_view));
        // 300.00 - 100 = 200.00, and the bill records a fee of 6.
        assertEquals(new BigDecimal("200.00"), user.balance);
        assertEquals("6", server.state().bills.get(0).get("dcPoundage"));
    }

    @Test
    public void malaysiaCashOutToAPickedBank() throws Exception {
        CashActivity_Malaysia cash = verifiedCashOut(1004);
        click(cash.findViewById(R.id.tv_bank_name));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        type(cash, R.id.et_amount, "100");
        type(cash, R.id.et_card_no, "512345678901");
        type(cash, R.id.et_pin_code, "pay44444");
        click(cash.findViewById(R.id.btn_confirm));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree));
        // User 1004 must end at 50.25 after the 100 withdrawal, with a fee of 1 on the bill.
        assertEquals(new BigDecimal("50.25"), user.balance);
        assertEquals("1", server.state().bills.get(0).get("dcPoundage"));
    }

    @Test
    public void hongKongCashOutToAPickedBranch() throws Exception {
        CashActivity_HKD cash = verifiedCashOut(1002);
        click(cash.findViewById(R.id.bank_name));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cash_submit));
        click(cash.findViewById(R.id.branch_name));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cash_submit));
        type(cash, R.id.amount_input, "500");
        type(cash, R.id.card_no_input, "123456789");
        type(cash, R.id.engname_input, "LEE TAI MAN");
        type(cash, R.id.payee_input, "pay22222");
        click(cash.findViewById(R.id.btn_cash_submit));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        // User 1002 must end at 300.50 after the 500 withdrawal.
        assertEquals(new BigDecimal("300.50"), user.balance);
    }
}
