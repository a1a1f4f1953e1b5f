/*
 * Checks the wallet screen and the fund tools' bill list for user 1001, reached from the Me tab
 * through MoneyTestBase. The wallet must show the balance and the points held on the server. The
 * bill list must show that user's bills and leave out a kind of bill that does not appear among
 * them.
 */
package com.i7391.i7391App.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.i7391.i7391App.R;

import org.junit.Test;

/** Jobs "wallet overview", "fund tools" and "fund transactions". */
public class WalletTest extends MoneyTestBase {

    @Test
    public void walletShowsTheBalanceAndThePoints() throws Exception {
        WalletActivity wallet = wallet(1001);
        // User 1001 holds 5000 and 150 points on the server.
        assertEquals("5000", ((TextView) wallet.findViewById(R.id.text_user_credit)).getText().toString());
        assertEquals("150", ((TextView) wallet.findViewById(R.id.text_wallet_bonus)).getText().toString());
    }

    @Test
    public void fundToolsOpenTheUsersBills() throws Exception {
        FundManagementActivity funds = funds(1001);
        BillDetailActivity bills = open(funds, funds.getString(R.string.bill_details));
        String shown = texts(bills);
        assertTrue(shown, shown.contains("超商儲值") && shown.contains("訂單付款"));
        // 匯款儲值 must not appear among this user's bills.
        assertFalse(shown, shown.contains("匯款儲值"));
    }
}
