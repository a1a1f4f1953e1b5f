package com.i7391.i7391App.goodsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_AdvertisingAdd;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_AdvertisingBuy;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_AdvertisingList;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Assign_Card_Package;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Assign_Game_Account;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Assign_Game_GameLeveling;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_CardPackageDetailList;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_CardPackageList;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_GoodsList;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_ReReleaseSell_Game_GameCurrency;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Refresh_Card_Package;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Refresh_Game_Account;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Refresh_Game_GameCurrency;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Refresh_Game_GameLeveling;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Refresh_Game_Gift_Recharge_Tools_MallTools_Other;
import com.i7391.i7391App.activity.message.goods.MyGoodsLeaveMessageDetailSellerActivity;
import com.i7391.i7391App.activity.message.goods.MyGoodsLeaveMessageListSellerActivity;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Goods-manager jobs of a seller, from the Me tab's goods-management entry (GoodsManagerActivity_Type) on. */
public class GoodsManagerJobsTest extends GoodsManagerScreens {
    @Test
    public void listMyGoodsAndTakeOneOffTheShelf() throws Exception {
        Activity list = menuEntry(0, GoodsManagerActivity_GoodsList.class);
        pressRowButton(list, "G1001", R.string.goods_manager_btn_take_down);
        assertEquals(1, goods("G1001").get("tiSellStatus"));
        StringBuilder shown = new StringBuilder();
        texts(list.findViewById(R.id.list), shown);
        assertTrue(shown.toString().contains("G1002") && !shown.toString().contains("G1001"));
    }

    @Test
    public void editACurrencyListing() throws Exception {
        Activity list = menuEntry(0, GoodsManagerActivity_GoodsList.class);
        pressRowButton(list, "G1001", R.string.goods_manager_btn_modify);
        Activity edit = next(list, GoodsManagerActivity_Refresh_Game_GameCurrency.class);
        type(edit, R.id.like_goods_name_edit, "");
        press(edit, R.id.be_on_sales_btn);
        assertTrue(latestDialogText().contains(edit.getString(R.string.fill_in_game_name)));
        type(edit, R.id.like_goods_name_edit, "天堂M 鑽石 特價");
        type(edit, R.id.like_money_edit, "450");
        press(edit, R.id.be_on_sales_btn);
        assertEquals(latestDialogText(), "天堂M 鑽石 特價", goods("G1001").get("ncGoodsName"));
        assertEquals(450.0, goods("G1001").get("dcPrice"));
    }

    @Test
    public void reReleaseASoldOutListing() throws Exception {
        Activity list = menuEntry(0, GoodsManagerActivity_GoodsList.class);
        press(list.findViewById(R.id.tab5), R.id.navibutton_rlayout);
        pressRowButton(list, "G1003", R.string.goods_manager_btn_republish);
        Activity form = next(list, GoodsManagerActivity_ReReleaseSell_Game_GameCurrency.class);
        type(form, R.id.like_num_search_edit, "");
        press(form, R.id.be_on_sales_btn);
        assertTrue(latestDialogText().contains(form.getString(R.string.please_fill_in_goods_nums)));
        type(form, R.id.like_num_search_edit, "4");
        press(form, R.id.be_on_sales_btn);
        Map<String, Object> added = server.state().goods.get(0);
        assertEquals("楓之谷 楓幣", added.get("ncGoodsName"));
        assertEquals(4, added.get("iRemainNums"));
        assertEquals(2, added.get("tiSellStatus"));
    }

    @Test
    public void seeCardStockAndItsDetail() throws Exception {
        Activity cards = menuEntry(2, GoodsManagerActivity_CardPackageList.class);
        ListView rows = cards.findViewById(R.id.listView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 4000);
        assertEquals("（5）", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
        press(rows.getChildAt(0), R.id.iv_bg);
        Activity detail = next(cards, GoodsManagerActivity_CardPackageDetailList.class);
        assertNotNull(detail);
        assertTrue(!detail.isFinishing());
    }

    @Test
    public void bidForAnAdvertisingSlotTakesTheBalance() throws Exception {
        Activity list = menuEntry(0, GoodsManagerActivity_GoodsList.class);
        pressRowButton(list, "G1002", R.string.goods_manager_btn_bid);
        Activity buy = next(list, GoodsManagerActivity_AdvertisingBuy.class);
        type(buy, R.id.ad_buy_account_edit, "原神滿級帳號");
        type(buy, R.id.ad_buy_amount_edit, "50");
        press(buy, R.id.ad_buy_change_button);
        type(buy, R.id.ad_buy_remark_edit, "wrong");
        ((android.widget.CheckBox) buy.findViewById(R.id.ad_buy_agreement_check)).setChecked(true);
        press(buy, R.id.ad_buy_submit_button);
        assertEquals(1, server.state().bids.size());
        type(buy, R.id.ad_buy_remark_edit, "pay55555");
        press(buy, R.id.ad_buy_submit_button);
        assertEquals(0, new BigDecimal(19950).compareTo(server.state().userById(1005).balance));
        assertEquals("G1002", server.state().bids.get(0).get("vcGoodsNo"));
    }

    @Test
    public void offerAWarehouseGoodsToOneBuyer() throws Exception {
        Activity list = menuEntry(0, GoodsManagerActivity_GoodsList.class);
        press(list.findViewById(R.id.tab3), R.id.navibutton_rlayout);
        ListView rows = list.findViewById(R.id.list);
        press(rows.getChildAt(rows.getHeaderViewsCount()), R.id.conExclusive);
        press(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tv_content);
        Activity assign = next(list, GoodsManagerActivity_Assign_Game_GameLeveling.class);
        type(assign, R.id.et_count, "1");
        type(assign, R.id.et_goodshallowuserid, "");
        press(assign, R.id.btn_setup7);
        assertTrue(latestDialogText(), latestDialogText().contains(assign.getString(R.string.txt_nothaveassignid)));
        type(assign, R.id.et_goodshallowuserid, "1001");
        press(assign, R.id.btn_setup7);
        Map<String, Object> offered = server.state().goods.get(0);
        assertEquals(1001, offered.get("iAssignUserId"));
        assertEquals("英雄聯盟 代練", offered.get("ncGoodsName"));
    }

    @Test
    public void stopARunningBidGivesTheMoneyBack() throws Exception {
        Activity ads = menuEntry(3, GoodsManagerActivity_AdvertisingList.class);
        ListView rows = ads.findViewById(R.id.bidding_record_list);
        press(rows.getChildAt(rows.getHeaderViewsCount()), R.id.stop_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        settle();
        assertEquals(3, server.state().bids.get(0).get("tiBidStatus"));
        assertEquals(0, new BigDecimal(20030).compareTo(server.state().userById(1005).balance));
    }

    @Test
    public void raiseARunningBidTakesTheDifference() throws Exception {
        Activity ads = menuEntry(3, GoodsManagerActivity_AdvertisingList.class);
        ListView rows = ads.findViewById(R.id.bidding_record_list);
        View row = rows.getChildAt(rows.getHeaderViewsCount());
        press(row, R.id.bid_btn);
        ((EditText) row.findViewById(R.id.input_edit_text)).setText("45");
        press(row, R.id.bid_btn);
        Activity raise = next(ads, GoodsManagerActivity_AdvertisingAdd.class);
        press(raise, R.id.ao_bid_submit_button);
        assertTrue(latestDialogText().contains(raise.getString(R.string.goodsmanager_groceries_sales_tooshort_password)));
        type(raise, R.id.ao_goods_manager_change_bid_price_password_edit, "pay55555");
        press(raise, R.id.ao_bid_submit_button);
        assertEquals(45, server.state().bids.get(0).get("iBidPrice"));
        assertEquals(0, new BigDecimal(19985).compareTo(server.state().userById(1005).balance));
    }

    @Test
    public void editAnAccountListing() throws Exception {
        Activity edit = fromRow(0, "G1002", R.string.goods_manager_btn_modify, GoodsManagerActivity_Refresh_Game_Account.class);
        type(edit, R.id.activity_goods_manager_refresh_price_input, "");
        press(edit, R.id.activity_goods_manager_refresh_submit);
        assertTrue(latestDialogText().contains(edit.getString(R.string.price_error_empty)));
        type(edit, R.id.activity_goods_manager_refresh_price_input, "1100");
        press(edit, R.id.activity_goods_manager_refresh_submit);
        assertEquals(1100.0, goods("G1002").get("dcPrice"));
    }

    @Test
    public void editACardListing() throws Exception {
        Activity edit = fromRow(0, "C2001", R.string.goods_manager_btn_modify, GoodsManagerActivity_Refresh_Card_Package.class);
        type(edit, R.id.inp_sell_goods_name_2, "MyCard 150點 九折");
        type(edit, R.id.inp_sell_desc, "自動發卡，秒到");
        press(edit, R.id.btn_next);
        assertEquals("MyCard 150點 九折", goods("C2001").get("ncGoodsName"));
        assertEquals("自動發卡，秒到", goods("C2001").get("ncGoodsDesc"));
    }

    @Test
    public void offerAnAccountToOneBuyer() throws Exception {
        Activity assign = assignFromWarehouse("G1002", GoodsManagerActivity_Assign_Game_Account.class);
        type(assign, R.id.accountSubGoodsOnSaleQuantity, "");
        press(assign, R.id.accountSubGoodsOnSaleBtn);
        assertTrue(latestDialogText(), latestDialogText().contains(assign.getString(R.string.shop_80_quantity_none_tip)));
        type(assign, R.id.accountSubGoodsOnSaleQuantity, "1001");
        press(assign, R.id.accountSubGoodsOnSaleBtn);
        Map<String, Object> offered = server.state().goods.get(0);
        assertEquals(1001, offered.get("iAssignUserId"));
        assertEquals("原神 帳號", offered.get("ncGoodsName"));
    }

    @Test
    public void offerCardsToOneBuyer() throws Exception {
        Activity assign = assignFromWarehouse("C2001", GoodsManagerActivity_Assign_Card_Package.class);
        type(assign, R.id.quantityEdit, "2");
        type(assign, R.id.assignUserIdEdit, "1001");
        press(assign, R.id.submitButton);
        Map<String, Object> offered = server.state().goods.get(0);
        assertEquals(1001, offered.get("iAssignUserId"));
        assertEquals(2, offered.get("iRemainNums"));
    }

    @Test
    public void editAnItemsListing() throws Exception {
        goods("G1004").put("cGoodsCates", "02");
        Activity edit = fromRow(R.id.tab3, "G1004", R.string.goods_manager_btn_modify, GoodsManagerActivity_Refresh_Game_Gift_Recharge_Tools_MallTools_Other.class);
        type(edit, R.id.edit_goods_name, "天堂M 稀有道具");
        type(edit, R.id.edit_price, "280");
        press(edit, R.id.update_button);
        assertEquals("天堂M 稀有道具", goods("G1004").get("ncGoodsName"));
        assertEquals(280.0, goods("G1004").get("dcPrice"));
    }

    @Test
    public void offerTheAskedGoodsFromTheSellerQuestions() throws Exception {
        ShopApplication.loadUserInfor().setiUserID(1005);
        Activity questions = launch(new Intent(RuntimeEnvironment.getApplication(), MyGoodsLeaveMessageListSellerActivity.class));
        ListView rows = questions.findViewById(R.id.listView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 4000);
        press(rows.getChildAt(0), R.id.ll_contact);
        Activity detail = next(questions, MyGoodsLeaveMessageDetailSellerActivity.class);
        press(detail.findViewById(R.id.text_user_reply), R.id.navibutton_rlayout);
        Activity assign = next(detail, GoodsManagerActivity_Assign_Game_Account.class);
        type(assign, R.id.accountSubGoodsOnSaleQuantity, "1002");
        press(assign, R.id.accountSubGoodsOnSaleBtn);
        assertEquals(1002, server.state().goods.get(0).get("iAssignUserId"));
    }

    @Test
    public void editALevelingListing() throws Exception {
        Activity edit = fromRow(R.id.tab3, "G1004", R.string.goods_manager_btn_modify, GoodsManagerActivity_Refresh_Game_GameLeveling.class);
        type(edit, R.id.activity_goods_manager_refresh_price_input, "");
        press(edit, R.id.activity_goods_manager_refresh_submit);
        assertTrue(latestDialogText().contains(edit.getString(R.string.price_error_empty)));
        type(edit, R.id.activity_goods_manager_refresh_price_input, "350");
        press(edit, R.id.activity_goods_manager_refresh_submit);
        assertEquals(350.0, goods("G1004").get("dcPrice"));
    }
}
