package com.i7391.i7391App.activity.rechargeorpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.me.MoneyTestBase;
import com.i7391.i7391App.activity.me.WalletActivity;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.server.MoneyArea;

/** Jobs "recharge HKD" and "recharge MYR": a reported bank transfer counts once the service approves it. */
public class BankRechargeTest extends MoneyTestBase {

    private <T extends android.app.Activity> T rechargeWays(int userId) throws Exception {
        WalletActivity wallet = wallet(userId);
        return open(wallet, wallet.getString(R.string.deposit_shouji));
    }

    @Test
    public void hongKongTransferIsCreditedWhenApproved() throws Exception {
        HKDRechargeTypeActivity ways = rechargeWays(1002);
        HKDRechargeActivity recharge = open(ways, ways.findViewById(R.id.btn_hkd_recharge_next));
        type(recharge, R.id.pay_amount, "300");
        click(recharge.findViewById(R.id.transfer_date));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        click(recharge.findViewById(R.id.btn_submit));

        Map<String, Object> record = server.state().bankRecharges.get(0);
        assertEquals("300", record.get("mSumMoney"));
        assertEquals(new BigDecimal("800.50"), user.balance);
        assertTrue(MoneyArea.approveRecharge(server.state(), (Integer) record.get("iID")));
        assertEquals(new BigDecimal("1100.50"), user.balance);
    }

    @Test
    public void aTransferWithoutTimeShowsTheAppsMessage() throws Exception {
        HKDRechargeTypeActivity ways = rechargeWays(1002);
        HKDRechargeActivity recharge = open(ways, ways.findViewById(R.id.btn_hkd_recharge_next));
        type(recharge, R.id.pay_amount, "300");
        click(recharge.findViewById(R.id.btn_submit));
        assertTrue(dialogTexts().contains("請選擇過數時間"));
        assertTrue(server.state().bankRecharges.isEmpty());
    }

    @Test
    public void malaysiaTransferIsReportedForReview() throws Exception {
        MalaysiaRechargeTypeActivity ways = rechargeWays(1004);
        MalaysiaRechargeActivity recharge = open(ways, ways.findViewById(R.id.nextButton));
        type(recharge, R.id.amount, "100");
        click(recharge.findViewById(R.id.date));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit));
        click(recharge.findViewById(R.id.ok));
        assertEquals("審核中", server.state().bankRecharges.get(0).get("ChargeStatusStr"));
        assertEquals(4, server.state().bankRecharges.get(0).get("tiRechargeType"));
    }
}
