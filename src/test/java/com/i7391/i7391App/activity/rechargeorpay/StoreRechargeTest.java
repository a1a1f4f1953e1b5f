/*
 * Covers the Taiwan recharge flows that produce payment codes in server.state().payCodes. The 7-11
 * screen issues a code that MoneyArea.storePaid later settles into user.balance, and the ATM flow
 * opens TWRechargeWebViewActivity, whose return page hands over to a result screen. The records
 * hub RechargeActivity, reached from the funds screen, opens one records list per channel.
 * twentyFiveCodes pads the chosen channel to 25 codes so each list's second page can fail once and
 * load on the next pull. It copies payCodes.get(0), so a code must already have been issued before
 * it is called.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.me.FundManagementActivity;
import com.i7391.i7391App.activity.me.MoneyTestBase;
import com.i7391.i7391App.activity.me.WalletActivity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.server.MoneyArea;

/** Jobs "recharge at a TW store" and "recharge records": a payment code that a store payment later settles. */
public class StoreRechargeTest extends MoneyTestBase {

    /**
     * Wallet of user 1001 → the 儲值 entry → the channel list's next button, which leads to the 7-11
     * payment screen.
     */
    private TWL711PayActivity sevenEleven() throws Exception {
        WalletActivity wallet = wallet(1001);
        MainlandAndTWRechargeTypeListActivity channels = open(wallet, wallet.getString(R.string.deposit_shouji));
        return open(channels, channels.findViewById(R.id.btn_pay_next));
    }

    @Test
    public void sevenElevenCodeIsIssuedAndItsStorePaymentReachesTheBalance() throws Exception {
        TWL711PayActivity pay = sevenEleven();
        type(pay, R.id.cupon_input_cupon, "1000");
        // The tap both issues the code on the server and opens the result screen that shows it.
        TWLPayResultActivity result = open(pay, pay.findViewById(R.id.btn_get_recharge_code));

        Map<String, Object> code = server.state().payCodes.get(0);
        assertEquals(code.get("vcTakeNo"), ((TextView) result.findViewById(R.id.recharge_code)).getText().toString());
        assertEquals(8, code.get("tiChargeStatus"));
        // Issuing a code leaves the balance at 5000; the store payment of the 1000 brings it to
        // 6000.
        assertEquals(new BigDecimal(5000), user.balance);

        assertTrue(MoneyArea.storePaid(server.state(), (String) code.get("vcTakeNo")));
        assertEquals(new BigDecimal(6000), user.balance);
        // storePaid returns true for the code's vcTakeNo and moves its tiChargeStatus from 8 to 0.
        assertEquals(0, code.get("tiChargeStatus"));
    }

    @Test
    public void anEmptyAmountIsRefusedWithTheAppsMessage() throws Exception {
        TWL711PayActivity pay = sevenEleven();
        // With the amount left empty, the tap only shows the message and no code is created.
        click(pay.findViewById(R.id.btn_get_recharge_code));
        assertTrue(dialogTexts().contains("請填寫入帳金額"));
        assertTrue(server.state().payCodes.isEmpty());
    }

    @Test
    public void anAmountTooLongForANumberIsRefusedWithTheAppsMessage() throws Exception {
        TWL711PayActivity pay = sevenEleven();
        // 30,000,000,000 is larger than Integer.MAX_VALUE (2,147,483,647); the app answers with
        // its correct-amount message and the server gets no code.
        type(pay, R.id.cupon_input_cupon, "30000000000");
        click(pay.findViewById(R.id.btn_get_recharge_code));
        assertTrue(dialogTexts().contains("請填寫正確的入帳金額"));
        assertTrue(server.state().payCodes.isEmpty());
    }

    @Test
    public void theRecordsListShowsTheUnpaidCode() throws Exception {
        TWL711PayActivity pay = sevenEleven();
        type(pay, R.id.cupon_input_cupon, "500");
        click(pay.findViewById(R.id.btn_get_recharge_code));

        FundManagementActivity funds = funds(1001);
        // The records hub is the funds screen's entry labelled with the account_anomalies string.
        RechargeActivity hub = open(funds, funds.getString(R.string.account_anomalies));
        TWLRechargeHistoryListActivity list = open(hub, hub.findViewById(R.id.twlText));
        String shown = texts(list);
        // The collected texts are the assertion message, so a failure shows what the list
        // displayed. The row must name the ibon 7-11 channel, show 530 and the unpaid status.
        assertTrue(shown, shown.contains("台灣里ibon 7-11超商支付") && shown.contains("530") && shown.contains("未支付"));
    }

    /** The gateway's return page, where the payment page hands over to the result screen. */
    private static final String RETURN_PAGE = "https://app.api.shop.example/api/charge/onlinecharge/pay2gocustomapp.aspx";

    /** ATM top-up (nothing in the app opens it today, so its Intent does): amount, confirmed, the gateway's page. */
    private TWRechargeWebViewActivity atmPaymentPage() throws Exception {
        // User 1001's Me tab is reached first, and the ATM screen is then started straight from
        // its Intent.
        meTab(1001);
        TWPayOrRechargeATMActivity atm = open(TWPayOrRechargeATMActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TWPayOrRechargeATMActivity.class));
        type(atm, R.id.edit_payorrecharge_money, "1000");
        click(atm.findViewById(R.id.btn_payorrecharge));
        // The amount is confirmed in the dialog before the web page screen is started.
        click(dialog().findViewById(R.id.dialog_confirm));
        return next(atm, TWRechargeWebViewActivity.class);
    }

    @Test
    public void atmTopUpOpensThePaymentPageWhoseReturnShowsTheAccount() throws Exception {
        TWRechargeWebViewActivity page = atmPaymentPage();
        assertFalse(page.isFinishing());
        WebView web = page.findViewById(R.id.webView);
        // No page really loads, so onPageFinished is called by hand with the return address; this
        // moves the page on to the result screen.
        web.getWebViewClient().onPageFinished(web, RETURN_PAGE);
        TWPayOrRechargeResultActivity result = next(page, TWPayOrRechargeResultActivity.class);
        Map<String, Object> code = server.state().payCodes.get(0);
        // The result screen shows the vcTakeNo of the code that the ATM flow issued.
        assertTrue(shows(result, (String) code.get("vcTakeNo")));
    }

    @Test
    public void thePaymentPagesLinksAreFollowed() throws Exception {
        TWRechargeWebViewActivity page = atmPaymentPage();
        WebView web = page.findViewById(R.id.webView);
        WebViewClient client = web.getWebViewClient();
        // Both answers are false, so the WebView loads the bank page and the return page itself
        // and the app does not take them over.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.bank.example/webatm"));
        assertFalse(client.shouldOverrideUrlLoading(web, RETURN_PAGE));
    }

    /** The MMKok records: the back image closes the list, the explanation image opens the explanation. */
    @Test
    public void mmKokRecordsBackImageClosesAndExplanationImageExplains() throws Exception {
        FundManagementActivity funds = funds(1001);
        RechargeActivity hub = open(funds, funds.getString(R.string.account_anomalies));
        TWMMKokRechargeHistoryListActivity list = open(hub, hub.findViewById(R.id.mmKokText));
        ImageView notice = list.findViewById(R.id.notice_icon);
        ImageView banner = list.findViewById(R.id.banner_icon);
        // The two image views are told apart by drawable, not by id. The one showing back_icon
        // counts as back, and the other must show the explanation icon.
        boolean noticeIsBack = notice.getDrawable().getConstantState() == list.getDrawable(R.drawable.back_icon).getConstantState();
        ImageView back = noticeIsBack ? notice : banner;
        ImageView explain = noticeIsBack ? banner : notice;
        assertTrue(explain.getDrawable().getConstantState() == list.getDrawable(R.drawable.explaination_icon_n).getConstantState());
        click(explain);
        next(list, TWHiLifeOKRechargeHistoryExplainActivity.class);
        click(back);
        // The back image finishes the records screen.
        assertTrue(list.isFinishing());
    }

    /** The user's codes of the channel made 25 (copies of the code issued last), so its records list has two pages. */
    private void twentyFiveCodes(String channel) {
        Map<String, Object> first = server.state().payCodes.get(0);
        // Codes already in the channel are counted so padding stops at 25 for that channel. If the
        // issued code already has this channel, 24 copies are added; otherwise 25 are.
        int have = 0;
        for (Map<String, Object> code : server.state().payCodes) {
            have += channel.equals(code.get("channel")) ? 1 : 0;
        }
        for (int i = have; i < 25; i++) {
            Map<String, Object> copy = new HashMap<>(first);
            // Each copy keeps every field of the first code but is moved to the channel, so the
            // channel's count reaches exactly 25.
            copy.put("channel", channel);
            server.state().payCodes.add(copy);
        }
    }

    /** A 7-11 code issued and the user's codes of the channel made 25; the records hub. */
    private RechargeActivity recordsWithTwentyFiveCodes(String channel) throws Exception {
        TWL711PayActivity pay = sevenEleven();
        type(pay, R.id.cupon_input_cupon, "500");
        click(pay.findViewById(R.id.btn_get_recharge_code));
        // Padding has to come after the 7-11 code is issued, because twentyFiveCodes copies
        // payCodes.get(0).
        twentyFiveCodes(channel);
        FundManagementActivity funds = funds(1001);
        return open(funds, funds.getString(R.string.account_anomalies));
    }

    /** The hub's entry for the channel opens the screen, whose records list loads its failed second page on the next pull. */
    private void recordsLoadAFailedSecondPageOnTheNextPull(String channel, int entry, Class<? extends Activity> screen, int listId)
            throws Exception {
        RechargeActivity hub = recordsWithTwentyFiveCodes(channel);
        // The cast checks that the hub entry opened the expected screen class before the list is
        // looked up.
        Activity list = screen.cast(open(hub, hub.findViewById(entry)));
        assertEquals(25, rowsAfterAFailedPull(list.findViewById(listId)));
    }

    @Test
    public void storeRecordsLoadAFailedSecondPageOnTheNextPull() throws Exception {
        // Each channel name is paired with its hub entry and the id of its own list view.
        recordsLoadAFailedSecondPageOnTheNextPull("openpay", R.id.twlText, TWLRechargeHistoryListActivity.class, R.id.interactable_content);
    }

    @Test
    public void hiLifeRecordsLoadAFailedSecondPageOnTheNextPull() throws Exception {
        recordsLoadAFailedSecondPageOnTheNextPull("hilife", R.id.twHiLifeText, TWHiLifeRechargeHistoryListActivity.class, R.id.generallist_id);
    }

    @Test
    public void mmKokRecordsLoadAFailedSecondPageOnTheNextPull() throws Exception {
        recordsLoadAFailedSecondPageOnTheNextPull("mmk", R.id.mmKokText, TWMMKokRechargeHistoryListActivity.class, R.id.list_View);
    }

    /** The gateway codes' records (nothing in the app opens them today, so their Intent does). */
    @Test
    public void gatewayRecordsLoadAFailedSecondPageOnTheNextPull() throws Exception {
        // The ATM flow issues the first code, which twentyFiveCodes then copies into the pay2go
        // channel.
        atmPaymentPage();
        twentyFiveCodes("pay2go");
        TWHistoryRechargeActivity list = open(TWHistoryRechargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TWHistoryRechargeActivity.class));
        assertEquals(25, rowsAfterAFailedPull(list.findViewById(R.id.lst_tw_orders)));
    }
}
