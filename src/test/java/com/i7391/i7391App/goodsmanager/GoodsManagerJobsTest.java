package com.i7391.i7391App.goodsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Type;
import com.i7391.i7391App.activity.message.goods.MyGoodsLeaveMessageDetailSellerActivity;
import com.i7391.i7391App.activity.message.goods.MyGoodsLeaveMessageListSellerActivity;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.util.PrefsHelper;
import com.lzy.okgo.OkGo;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;
import standin.server.User;

/** Goods-manager jobs of a seller, from the Me tab's goods-management entry (GoodsManagerActivity_Type) on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class GoodsManagerJobsTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer().start();
        System.setProperty(OkGo.SERVER_PROPERTY, server.baseUrl());
        User u = server.state().userById(1005);
        ShopApplication.setAccessToken(server.state().login(u));
        PrefsHelper.put(RuntimeEnvironment.getApplication(), "ACCESS_UID", u.id);
        PrefsHelper.put(RuntimeEnvironment.getApplication(), "CURRENCY_TYPE", u.type);
        ShopApplication.setSeller(true);
        UserInfor info = new UserInfor();
        info.setTiUserType(u.type);
        info.setbIsValidateIDCard(1);
        info.setbIsBailValid(1);
        ShopApplication.setUserInfor(info);
    }

    @After
    public void stopServer() {
        System.clearProperty(OkGo.SERVER_PROPERTY);
        server.stop();
    }

    /** Runs the main looper in 50 ms steps (list scrolling keeps posting frames) until no HTTP call is running or waiting. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (i > 2 && OkGo.getInstance().client().dispatcher().runningCallsCount() == 0
                    && OkGo.getInstance().client().dispatcher().queuedCallsCount() == 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return;
            }
            Thread.sleep(50);
        }
    }

    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return a;
    }

    /** The screen the activity started last, opened. */
    private static Activity next(Activity from, Class<?> expected) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    /** The goods-management menu as the Me tab opens it, then its entry of the given row. */
    private Activity menuEntry(int row, Class<?> expected) throws Exception {
        Activity menu = launch(new Intent(RuntimeEnvironment.getApplication(), GoodsManagerActivity_Type.class));
        ViewGroup list = menu.findViewById(R.id.activity_recycler_view_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        press(list.getChildAt(row), R.id.help_tools_frame_img);
        return next(menu, expected);
    }

    /** Presses the button with the given label in the row of the goods number. */
    private static void pressRowButton(Activity goodsList, String goodsNo, int label) throws Exception {
        ListView rows = goodsList.findViewById(R.id.list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (goodsNo.equals(((TextView) row.findViewById(R.id.tv_order_no)).getText().toString())) {
                for (int id : new int[]{R.id.btn0, R.id.btn1, R.id.btn2}) {
                    View button = row.findViewById(id);
                    TextView text = button.findViewById(R.id.orderbutton_tv);
                    if (button.getVisibility() == View.VISIBLE && goodsList.getString(label).equals(text.getText().toString())) {
                        press(button, R.id.navibutton_rlayout);
                        return;
                    }
                }
            }
        }
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts(rows.getChildAt(i), seen);
        }
        throw new AssertionError("no button " + goodsList.getString(label) + " for " + goodsNo + " among " + rows.getChildCount() + "/" + rows.getAdapter().getCount() + " " + rows.getHeight() + ": " + seen);
    }

    /** Presses a button as a person does: not within the app's fast-click guard of the press before. */
    private static void press(Activity a, int id) throws Exception {
        press(a.getWindow().getDecorView(), id);
    }

    private static void press(View root, int id) throws Exception {
        Thread.sleep(300);
        root.findViewById(id).performClick();
        settle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String latestDialogText() {
        StringBuilder sb = new StringBuilder();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder into) {
        if (v instanceof TextView) {
            into.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    /** The screen that the labelled button of a goods row opens from the goods list (after pressing the tab, if one is given). */
    private Activity fromRow(int tab, String goodsNo, int label, Class<?> expected) throws Exception {
        Activity list = menuEntry(0, GoodsManagerActivity_GoodsList.class);
        if (tab != 0) {
            press(list.findViewById(tab), R.id.navibutton_rlayout);
        }
        pressRowButton(list, goodsNo, label);
        return next(list, expected);
    }

    /** The assign screen that a warehouse goods' exclusive-offer menu opens from the goods list. */
    private Activity assignFromWarehouse(String goodsNo, Class<?> expected) throws Exception {
        goods(goodsNo).put("tiSellStatus", 1);
        Activity list = menuEntry(0, GoodsManagerActivity_GoodsList.class);
        press(list.findViewById(R.id.tab3), R.id.navibutton_rlayout);
        ListView rows = list.findViewById(R.id.list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView no = rows.getChildAt(i).findViewById(R.id.tv_order_no);
            if (no != null && goodsNo.equals(no.getText().toString())) {
                press(rows.getChildAt(i), R.id.conExclusive);
            }
        }
        press(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tv_content);
        return next(list, expected);
    }

    private Map<String, Object> goods(String no) {
        return server.state().goods(no);
    }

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
