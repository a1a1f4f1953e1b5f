/*
 * Drives the Hong Kong and Malaysia bank-transfer recharge screens end to end against the test
 * server, and checks what lands in server.state().bankRecharges and in user.balance.
 * reportHongKongTransfer is the common start for most tests: it reaches the way screen through
 * rechargeWays, fills in amount, remark and transfer time, and submits, which leaves one record at
 * index 0. Later steps approve or refuse that record through MoneyArea, copy it to fill two pages
 * of history, or open the records screens after the recharge screen has moved on to MainActivity.
 */
package com.i7391.i7391App.activity.rechargeorpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.MainActivity;
import com.i7391.i7391App.activity.image.PickPhotoActivity;
import com.i7391.i7391App.activity.image.PickPhotoTest;
import com.i7391.i7391App.activity.image.utils.PhotoItem2;
import com.i7391.i7391App.activity.me.FundManagementActivity;
import com.i7391.i7391App.activity.me.MoneyTestBase;
import com.i7391.i7391App.activity.me.WalletActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.server.MoneyArea;

/** Jobs "recharge HKD" and "recharge MYR": a reported bank transfer counts once the service approves it. */
public class BankRechargeTest extends MoneyTestBase {

    /**
     * The return type comes from the caller's variable, so one helper serves both regions: user
     * 1002 lands on HKDRechargeTypeActivity and user 1004 on MalaysiaRechargeTypeActivity.
     */
    private <T extends android.app.Activity> T rechargeWays(int userId) throws Exception {
        WalletActivity wallet = wallet(userId);
        return open(wallet, wallet.getString(R.string.deposit_shouji));
    }

    /** Wallet → 儲值 → the first way → amount, remark and transfer time given, submitted. */
    private HKDRechargeActivity reportHongKongTransfer() throws Exception {
        HKDRechargeTypeActivity ways = rechargeWays(1002);
        HKDRechargeActivity recharge = open(ways, ways.findViewById(R.id.btn_hkd_recharge_next));
        type(recharge, R.id.pay_amount, "300");
        type(recharge, R.id.pay_remark, "FPS 1234");
        click(recharge.findViewById(R.id.transfer_date));
        // Opening the date dialog and pressing its btn_cancel is enough to fill in the transfer
        // time. The approval test matches the record's dTransferTime to the field's text, while
        // the test that skips these two clicks gets the time message.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        click(recharge.findViewById(R.id.btn_submit));
        return recharge;
    }

    @Test
    public void hongKongTransferIsCreditedWhenApproved() throws Exception {
        HKDRechargeActivity recharge = reportHongKongTransfer();
        Map<String, Object> record = server.state().bankRecharges.get(0);
        assertEquals("300", record.get("mSumMoney"));
        assertEquals(((TextView) recharge.findViewById(R.id.transfer_date)).getText().toString(), record.get("dTransferTime"));
        assertEquals("FPS 1234", record.get("ncRemark"));
        // Submitting alone does not move the balance. Only approval adds the 300, so 800.50
        // becomes 1100.50.
        assertEquals(new BigDecimal("800.50"), user.balance);
        assertTrue(MoneyArea.approveRecharge(server.state(), (Integer) record.get("iID")));
        assertEquals(new BigDecimal("1100.50"), user.balance);
    }

    @Test
    public void aRefusedTransferShowsItsReasonInTheRecords() throws Exception {
        HKDRechargeActivity recharge = reportHongKongTransfer();
        // The clock runs 1100 ms, so the recharge screen has started MainActivity by the time next
        // picks it up.
        idleFor(1100);
        MainActivity main = next(recharge, MainActivity.class);
        // Refusing with a reason keeps the balance at 800.50 and puts the reason into the records
        // list.
        assertTrue(MoneyArea.refuseRecharge(server.state(), (Integer) server.state().bankRecharges.get(0).get("iID"), "查無此筆匯款"));
        FundManagementActivity funds = open(main, main.findViewById(R.id.ll_funds));
        HKDHistoryRechargeActivity records = open(funds, funds.getString(R.string.recharge_record));
        assertTrue(shows(records, "查無此筆匯款"));
        assertEquals(new BigDecimal("800.50"), user.balance);
    }

    /** 25 transfers, so the records have two pages; the second fails once (server gone), then the next pull loads it. */
    @Test
    public void aFailedSecondPageOfRecordsLoadsOnTheNextPull() throws Exception {
        HKDRechargeActivity recharge = reportHongKongTransfer();
        // The reported transfer plus 24 copies makes 25 records, which is more than one page, so
        // the second page load is exercised.
        for (int i = 0; i < 24; i++) {
            server.state().bankRecharges.add(new HashMap<>(server.state().bankRecharges.get(0)));
        }
        idleFor(1100);
        MainActivity main = next(recharge, MainActivity.class);
        FundManagementActivity funds = open(main, main.findViewById(R.id.ll_funds));
        HKDHistoryRechargeActivity records = open(funds, funds.getString(R.string.recharge_record));
        assertEquals(25, rowsAfterAFailedPull(records.findViewById(R.id.rv_hkd_recharge_history)));
    }

    /** The Malaysia records (the Me tab's 充值記錄 for a Malaysia user; opened by their Intent) with 25 transfers. */
    @Test
    public void aFailedSecondPageOfMalaysiaRecordsLoadsOnTheNextPull() throws Exception {
        HKDRechargeActivity recharge = reportHongKongTransfer();
        idleFor(1100);
        next(recharge, MainActivity.class);
        // The copies belong to user 1004 while the reported transfer stays with 1002, so the
        // Malaysia user has exactly 25 records.
        for (int i = 0; i < 25; i++) {
            Map<String, Object> copy = new HashMap<>(server.state().bankRecharges.get(0));
            copy.put("user", 1004);
            server.state().bankRecharges.add(copy);
        }
        meTab(1004);
        // After meTab(1004), the records screen is started from its own Intent rather than by
        // taps.
        MalaysiaHistoryRechargeActivity records = open(MalaysiaHistoryRechargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MalaysiaHistoryRechargeActivity.class));
        assertEquals(25, rowsAfterAFailedPull(records.findViewById(R.id.listView)));
    }

    @Test
    public void aTransferWithoutTimeShowsTheAppsMessage() throws Exception {
        HKDRechargeTypeActivity ways = rechargeWays(1002);
        HKDRechargeActivity recharge = open(ways, ways.findViewById(R.id.btn_hkd_recharge_next));
        type(recharge, R.id.pay_amount, "300");
        click(recharge.findViewById(R.id.btn_submit));
        // Without a transfer time, submitting stops at the app's dialog and no record reaches the
        // server.
        assertTrue(dialogTexts().contains("請選擇過數時間"));
        assertTrue(server.state().bankRecharges.isEmpty());
    }

    @Test
    public void anAmountOfOnlyAPointShowsTheAppsMessage() throws Exception {
        HKDRechargeTypeActivity ways = rechargeWays(1002);
        HKDRechargeActivity recharge = open(ways, ways.findViewById(R.id.btn_hkd_recharge_next));
        // A lone point is refused the same way as a missing time: a dialog message and no record.
        type(recharge, R.id.pay_amount, ".");
        click(recharge.findViewById(R.id.btn_submit));
        assertTrue(dialogTexts().contains("請輸入正確的過數金額"));
        assertTrue(server.state().bankRecharges.isEmpty());
    }

    /** The receipt photo is picked from the device's album (photo button → 從相冊選擇 → the album screen's answer). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void malaysiaTransferIsReportedForReviewWithItsReceipt() throws Exception {
        // A real 20×20 JPEG is written to the cache directory; the test's native graphics mode
        // lets Bitmap.compress produce actual image bytes.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The media provider from PickPhotoTest is given one row naming this file and is
        // registered under MediaStore.AUTHORITY, so album queries find the receipt.
        PickPhotoTest.Images.rows = new Object[][] {{photo.getPath(), "1", "Camera", "receipt.jpg"}};
        Robolectric.buildContentProvider(PickPhotoTest.Images.class).create(MediaStore.AUTHORITY);
        // Both permissions are granted up front, so the photo flow does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);

        MalaysiaRechargeTypeActivity ways = rechargeWays(1004);
        MalaysiaRechargeActivity recharge = open(ways, ways.findViewById(R.id.nextButton));
        type(recharge, R.id.amount, "100");
        click(recharge.findViewById(R.id.date));
        // The date dialog is confirmed with its btnSubmit to set the transfer date.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit));
        click(recharge.findViewById(R.id.pick_image_button));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_2));
        // The album screen never runs. Its started Intent is taken from the shadow and checked to
        // target PickPhotoActivity, then answered with RESULT_OK and a one-item list under
        // EXTRA_IMAGE_LIST_SELECT.
        Intent album = shadowOf(recharge).getNextStartedActivityForResult().intent;
        assertEquals(PickPhotoActivity.class.getName(), album.getComponent().getClassName());
        PhotoItem2 item = new PhotoItem2();
        item.setPath(photo.getPath());
        ArrayList<PhotoItem2> picked = new ArrayList<>(Collections.singletonList(item));
        shadowOf(recharge).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("EXTRA_IMAGE_LIST_SELECT", picked));
        click(recharge.findViewById(R.id.ok));

        Map<String, Object> record = server.state().bankRecharges.get(0);
        // After ok, the record is under review, has type 4 and carries a receipt.
        assertEquals("審核中", record.get("ChargeStatusStr"));
        assertEquals(4, record.get("tiRechargeType"));
        assertEquals(true, record.get("receipt"));
    }
}
