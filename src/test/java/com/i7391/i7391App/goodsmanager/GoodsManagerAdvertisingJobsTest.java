/*
 * Drives the seller's advertising screens under Robolectric and checks the dialogs shown and the
 * bids and balances stored in server.state() afterwards. The numbers trace from one running bid of
 * 30 for seller 1005, whose balance is 20000. Bid rows are taken past the list's header views.
 * Each bid change or stop is read back from the server state, not from the screen.
 */
package com.i7391.i7391App.goodsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_AdvertisingAdd;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_AdvertisingAgreement;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_AdvertisingBenefit;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_AdvertisingBuy;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_AdvertisingList;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_GoodsList;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Advertising jobs of a seller: my bids and purchases, bidding, changing a bid, the agreement and benefit pages. */
public class GoodsManagerAdvertisingJobsTest extends GoodsManagerScreens {
    @Test
    public void lowerARunningBidIsRefusedBeforeTheChangeScreen() throws Exception {
        Activity ads = menuEntry(3, GoodsManagerActivity_AdvertisingList.class);
        ListView rows = ads.findViewById(R.id.bidding_record_list);
        // The bidding list starts with header views, and getChildAt counts them, so the first bid
        // row is the child at index getHeaderViewsCount().
        View row = rows.getChildAt(rows.getHeaderViewsCount());
        // The first press opens the row's price input. Pressing again with nothing typed must
        // bring the bidfragment3 dialog.
        press(row, R.id.bid_btn);
        press(row, R.id.bid_btn);
        assertTrue(latestDialogText().contains(ads.getString(R.string.text_advertisinglist_bidfragment3)));
        // 20 is below the running bid of 30, so the next press is refused with the bidfragment4
        // dialog instead of opening the change screen.
        type((EditText) row.findViewById(R.id.input_edit_text), "20");
        press(row, R.id.bid_btn);
        assertTrue(latestDialogText().contains(ads.getString(R.string.text_advertisinglist_bidfragment4)));
        // No started activity proves the change screen never opened. The bid stays 30 and the
        // balance stays 20000.
        assertNull(shadowOf(ads).getNextStartedActivity());
        assertEquals(30, server.state().bids.get(0).get("iBidPrice"));
        assertEquals(0, new BigDecimal(20000).compareTo(server.state().userById(1005).balance));
    }

    @Test
    public void stopARunningBidGivesTheMoneyBackAndMovesItToThePurchasesTab() throws Exception {
        Activity ads = menuEntry(3, GoodsManagerActivity_AdvertisingList.class);
        ListView bids = ads.findViewById(R.id.bidding_record_list);
        press(bids.getChildAt(bids.getHeaderViewsCount()), R.id.stop_btn);
        // The stop takes effect only after the confirm button in the dialog is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        settle();
        assertEquals(2, server.state().bids.get(0).get("tiBidStatus"));
        // The running bid of 30 comes back (20000 + 30 = 20030), and tiBidStatus becomes 2.
        assertEquals(0, new BigDecimal(20030).compareTo(server.state().userById(1005).balance));
        // Adapter count less header and footer views is the number of bid rows. Zero means the
        // stopped bid has left the bidding tab.
        assertEquals(0, bids.getAdapter().getCount() - bids.getHeaderViewsCount() - bids.getFooterViewsCount());
        // The purchases tab must show the stopped bid as its first row, with 手動停止, goods number
        // C2001 and its name.
        press(ads.findViewById(R.id.ao_goods_manager_navibthis_my_purchase), R.id.navibutton_rlayout);
        ListView bought = ads.findViewById(R.id.list);
        View row = bought.getChildAt(bought.getHeaderViewsCount());
        StringBuilder shown = new StringBuilder();
        texts(row, shown);
        assertTrue(shown.toString(), shown.toString().contains("手動停止") && shown.toString().contains("商品編號：C2001")
                && shown.toString().contains("MyCard 九五折"));
    }

    @Test
    public void bidForAnAdvertisingSlotTakesTheBalance() throws Exception {
        // A balance of 40 is below the 50 typed next, so the second submit, which has the right
        // password, must fail for money.
        server.state().userById(1005).balance = new BigDecimal(40);
        Activity list = menuEntry(0, GoodsManagerActivity_GoodsList.class);
        pressRowButton(list, "G1002", R.string.goods_manager_btn_bid);
        Activity buy = next(list, GoodsManagerActivity_AdvertisingBuy.class);
        type(buy, R.id.ad_buy_account_edit, "原神滿級帳號");
        type(buy, R.id.ad_buy_amount_edit, "50");
        press(buy, R.id.ad_buy_change_button);
        // This screen reads the pay password from the remark field: "wrong" gets 支付密碼錯誤, and
        // pay55555 passes that check.
        type(buy, R.id.ad_buy_remark_edit, "wrong");
        ((CheckBox) buy.findViewById(R.id.ad_buy_agreement_check)).setChecked(true);
        press(buy, R.id.ad_buy_submit_button);
        assertTrue(latestDialogText().contains("支付密碼錯誤"));
        type(buy, R.id.ad_buy_remark_edit, "pay55555");
        press(buy, R.id.ad_buy_submit_button);
        assertTrue(latestDialogText().contains("餘額不足"));
        // Neither refused submit created a bid, so only the existing one is there.
        assertEquals(1, server.state().bids.size());
        server.state().userById(1005).balance = new BigDecimal(20000);
        // With 20000 restored, the same form goes through: 20000 − 50 = 19950. The new G1002 bid
        // is first in the server's list.
        press(buy, R.id.ad_buy_submit_button);
        assertEquals(0, new BigDecimal(19950).compareTo(server.state().userById(1005).balance));
        assertEquals("G1002", server.state().bids.get(0).get("vcGoodsNo"));
    }

    @Test
    public void theBenefitAndAgreementPagesOpenFromTheirLinks() throws Exception {
        Activity ads = menuEntry(3, GoodsManagerActivity_AdvertisingList.class);
        // Both linked pages are checked only by finding their title string somewhere in the opened
        // window's text.
        press(ads, R.id.ao_goods_manager_bidding_benefit_text);
        StringBuilder benefit = new StringBuilder();
        texts(next(ads, GoodsManagerActivity_AdvertisingBenefit.class).getWindow().getDecorView(), benefit);
        assertTrue(benefit.toString().contains(ads.getString(R.string.goodsmanager_advertising_benefit_title)));
        press(ads, R.id.ao_goods_manager_buy_button);
        Activity buy = next(ads, GoodsManagerActivity_AdvertisingBuy.class);
        press(buy, R.id.ad_buy_agreement);
        StringBuilder agreement = new StringBuilder();
        texts(next(buy, GoodsManagerActivity_AdvertisingAgreement.class).getWindow().getDecorView(), agreement);
        assertTrue(agreement.toString().contains(buy.getString(R.string.goodsmanager_advertising_agreement_title)));
    }

    @Test
    public void raiseARunningBidTakesTheDifference() throws Exception {
        Activity ads = menuEntry(3, GoodsManagerActivity_AdvertisingList.class);
        ListView rows = ads.findViewById(R.id.bidding_record_list);
        View row = rows.getChildAt(rows.getHeaderViewsCount());
        // The first press opens the price input. 45 is above the running 30, so the second press
        // opens the change screen instead of a refusal.
        press(row, R.id.bid_btn);
        type((EditText) row.findViewById(R.id.input_edit_text), "45");
        press(row, R.id.bid_btn);
        Activity raise = next(ads, GoodsManagerActivity_AdvertisingAdd.class);
        // Submitting with the password field empty brings the too-short password dialog.
        press(raise, R.id.ao_bid_submit_button);
        assertTrue(latestDialogText().contains(raise.getString(R.string.goodsmanager_groceries_sales_tooshort_password)));
        type(raise, R.id.ao_goods_manager_change_bid_price_password_edit, "pay55555");
        press(raise, R.id.ao_bid_submit_button);
        assertEquals(45, server.state().bids.get(0).get("iBidPrice"));
        // Only the difference is taken: 45 − 30 = 15, so 20000 − 15 = 19985.
        assertEquals(0, new BigDecimal(19985).compareTo(server.state().userById(1005).balance));
    }
}
