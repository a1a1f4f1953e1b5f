/*
 * Drives each kind of assign screen (currency, items, leveling, account, card package) from a
 * seller's goods, fills its form and checks what the server stores for the offer. Every successful
 * submit is read as server.state().goods.get(0), so these tests rely on a new offer being placed
 * first in the goods list. Refusals are checked by a dialog text and, through
 * submitWithoutNewGoods, by the goods count staying the same. assignedList fetches one buyer's
 * assigned list over HTTP with that buyer's login token, which shows who can see an offer.
 */
package com.i7391.i7391App.goodsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.MainActivity;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Assign_Card_Package;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Assign_Game_Account;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Assign_Game_GameCurrency;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Assign_Game_GameLeveling;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Assign_Game_Recharge_Tools_MallTools_Other;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_GoodsList;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Type;
import com.i7391.i7391App.activity.message.goods.MyGoodsLeaveMessageDetailSellerActivity;
import com.i7391.i7391App.activity.message.goods.MyGoodsLeaveMessageListSellerActivity;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Success;
import com.i7391.i7391App.fragment.main.MeMenuItem;
import com.i7391.i7391App.util.PrefsHelper;

import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Offering goods of each kind to one buyer (from the warehouse tab or the seller Q&A), and the Me tab's way into goods management. */
public class GoodsManagerAssignJobsTest extends GoodsManagerScreens {
    @Test
    public void offerCurrencyToOneBuyerOnlyThatBuyerSees() throws Exception {
        // G1001 must lead to the currency assign form, as checked by the class passed in.
        Activity assign = assignFromWarehouse("G1001", GoodsManagerActivity_Assign_Game_GameCurrency.class);
        type(assign, R.id.et_price, "450");
        type(assign, R.id.et_goods_count, "2");
        // Price and count are filled but the buyer id is empty, so the first submit must stop at
        // goods_assign_user_empty.
        press(assign, R.id.btn_submit_form);
        assertTrue(latestDialogText(), latestDialogText().contains(assign.getString(R.string.goods_assign_user_empty)));
        type(assign, R.id.et_assign_user, "1001");
        press(assign, R.id.btn_submit_form);
        Map<String, Object> offered = server.state().goods.get(0);
        // The new offer keeps the source goods' name and its sale quantity of 1000, and takes the
        // typed price 450 and stock 2. Values compare as the Integer or Double boxed types stored
        // in the map, so 450.0 needs a Double there.
        assertEquals(1001, offered.get("iAssignUserId"));
        assertEquals("天堂M 鑽石", offered.get("ncGoodsName"));
        assertEquals(450.0, offered.get("dcPrice"));
        assertEquals(2, offered.get("iRemainNums"));
        assertEquals(1000.0, offered.get("mSaleQuantity"));
        // The screen started next carries the new goods number under KEY_GOODS_NO.
        assertEquals(offered.get("vcGoodsNo"), shadowOf(assign).getNextStartedActivity().getStringExtra("KEY_GOODS_NO"));
        // Only the chosen buyer 1001 finds the offer in their assigned list. Buyer 1002 does not.
        assertTrue(assignedList(1001).contains((String) offered.get("vcGoodsNo")));
        assertFalse(assignedList(1002).contains((String) offered.get("vcGoodsNo")));
    }

    @Test
    public void offerItemsToOneBuyerWhoMustExist() throws Exception {
        // The category field is set to "02" before the screen opens, and with it G1004 must lead
        // to the items assign form.
        goods("G1004").put("cGoodsCates", "02");
        Activity assign = assignFromWarehouse("G1004", GoodsManagerActivity_Assign_Game_Recharge_Tools_MallTools_Other.class);
        int goodsBefore = server.state().goods.size();
        // An empty form is refused first for its quantity.
        press(assign, R.id.btn_submit);
        assertTrue(latestDialogText(), latestDialogText().contains(assign.getString(R.string.goods_quantity_empty)));
        type(assign, R.id.edit_game_name, "英雄聯盟 稀有造型");
        type(assign, R.id.edit_price, "280");
        type(assign, R.id.edit_quantity, "3");
        // 9999 names no member in the server state, so the offer is refused and no goods is added.
        type(assign, R.id.edit_user_id, "9999");
        press(assign, R.id.btn_submit);
        assertTrue(latestDialogText(), latestDialogText().contains("指定的會員編號不存在"));
        assertEquals(goodsBefore, server.state().goods.size());
        type(assign, R.id.edit_user_id, "1002");
        press(assign, R.id.btn_submit);
        Map<String, Object> offered = server.state().goods.get(0);
        // With an existing buyer, the stored offer takes every typed field and keeps the category
        // set above. The success screen then gets the new goods number.
        assertEquals(1002, offered.get("iAssignUserId"));
        assertEquals("英雄聯盟 稀有造型", offered.get("ncGoodsName"));
        assertEquals("02", offered.get("cGoodsCates"));
        assertEquals(280.0, offered.get("dcPrice"));
        assertEquals(3, offered.get("iRemainNums"));
        Intent success = shadowOf(assign).getNextStartedActivity();
        assertEquals(ReleaseSellActivity_Success.class.getName(), success.getComponent().getClassName());
        assertEquals(offered.get("vcGoodsNo"), success.getStringExtra("KEY_GOODS_NO"));
    }

    @Test
    public void offerAWarehouseGoodsToOneBuyer() throws Exception {
        Activity list = menuEntry(0, GoodsManagerActivity_GoodsList.class);
        // The tab3 button switches the list to the tab whose first row is used here. That row's
        // conExclusive button opens a popup whose tv_content entry leads to the leveling assign
        // form.
        press(list.findViewById(R.id.tab3), R.id.navibutton_rlayout);
        ListView rows = list.findViewById(R.id.list);
        press(rows.getChildAt(rows.getHeaderViewsCount()), R.id.conExclusive);
        press(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tv_content);
        Activity assign = next(list, GoodsManagerActivity_Assign_Game_GameLeveling.class);
        type(assign, R.id.et_price_rmb, "420");
        type(assign, R.id.et_count, "1");
        // An empty buyer id must be refused with txt_nothaveassignid.
        type(assign, R.id.et_goodshallowuserid, "");
        press(assign, R.id.btn_setup7);
        assertTrue(latestDialogText(), latestDialogText().contains(assign.getString(R.string.txt_nothaveassignid)));
        type(assign, R.id.et_goodshallowuserid, "1001");
        press(assign, R.id.btn_setup7);
        Map<String, Object> offered = server.state().goods.get(0);
        assertEquals(1001, offered.get("iAssignUserId"));
        // The offer keeps the first row's name, 英雄聯盟 代練, and takes the typed price as a Double.
        assertEquals("英雄聯盟 代練", offered.get("ncGoodsName"));
        assertEquals(420.0, offered.get("dcPrice"));
    }

    @Test
    public void offerLevelingToABuyerIdThatIsNoNumberIsRefused() throws Exception {
        Activity assign = assignFromWarehouse("G1004", GoodsManagerActivity_Assign_Game_GameLeveling.class);
        // A buyer id with letters adds no goods. For this form the only other check is that the
        // screen is still open.
        submitWithoutNewGoods(assign, R.id.btn_setup7,
                new int[] {R.id.et_price_rmb, R.id.et_count, R.id.et_goodshallowuserid}, "420", "1", "buyer1001");
        assertFalse(assign.isFinishing());
    }

    @Test
    public void offerCurrencyToABuyerIdThatIsNoNumberIsRefused() throws Exception {
        Activity assign = assignFromWarehouse("G1001", GoodsManagerActivity_Assign_Game_GameCurrency.class);
        submitWithoutNewGoods(assign, R.id.btn_submit_form,
                new int[] {R.id.et_price, R.id.et_goods_count, R.id.et_assign_user}, "450", "2", "buyer1001");
        assertTrue(latestDialogText(), latestDialogText().contains(assign.getString(R.string.goods_assign_user_invalid)));
    }

    @Test
    public void offerItemsToABuyerIdThatIsNoNumberIsRefused() throws Exception {
        goods("G1004").put("cGoodsCates", "02");
        Activity assign = assignFromWarehouse("G1004", GoodsManagerActivity_Assign_Game_Recharge_Tools_MallTools_Other.class);
        submitWithoutNewGoods(assign, R.id.btn_submit,
                new int[] {R.id.edit_game_name, R.id.edit_price, R.id.edit_quantity, R.id.edit_user_id}, "英雄聯盟 稀有造型", "280", "3", "buyer1002");
        assertTrue(latestDialogText(), latestDialogText().contains(assign.getString(R.string.goods_assign_user_invalid)));
    }

    @Test
    public void offerCardsToABuyerIdThatIsNoNumberIsRefused() throws Exception {
        // The card form has only quantity and buyer id, so two texts go with two fields.
        Activity assign = assignFromWarehouse("C2001", GoodsManagerActivity_Assign_Card_Package.class);
        submitWithoutNewGoods(assign, R.id.submitButton,
                new int[] {R.id.quantityEdit, R.id.assignUserIdEdit}, "2", "buyer1001");
        assertTrue(latestDialogText(), latestDialogText().contains(assign.getString(R.string.goods_assign_user_invalid)));
    }

    @Test
    public void offerAnAccountToOneBuyer() throws Exception {
        Activity assign = assignFromWarehouse("G1002", GoodsManagerActivity_Assign_Game_Account.class);
        // On the account form, the field named for quantity takes the buyer id. Left empty, it
        // brings shop_80_quantity_none_tip, and 1001 becomes iAssignUserId.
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
        // Two cards go to buyer 1001 as the new offer's remaining stock.
        press(assign, R.id.submitButton);
        Map<String, Object> offered = server.state().goods.get(0);
        assertEquals(1001, offered.get("iAssignUserId"));
        assertEquals(2, offered.get("iRemainNums"));
    }

    /** Types the texts into the assign screen's fields and presses submit: no goods is added. */
    private void submitWithoutNewGoods(Activity assign, int submit, int[] fields, String... texts) throws Exception {
        // The goods count is taken before typing, so anything the typing or the submit adds shows
        // as a difference.
        int goodsBefore = server.state().goods.size();
        // Fields and texts pair by index. texts needs at least as many entries as fields, or
        // texts[i] throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i++) {
            type(assign, fields[i], texts[i]);
        }
        press(assign, submit);
        assertEquals(goodsBefore, server.state().goods.size());
    }

    /** The buyer's assigned-goods list as the server answers it. */
    private String assignedList(int buyer) throws Exception {
        // The buyer logs in on the server state to get a token. The \A delimiter makes next()
        // return the whole body at once, and an empty body would throw NoSuchElementException.
        String token = server.state().login(server.state().userById(buyer));
        try (Scanner in = new Scanner(new URL(server.baseUrl() + "/api/usercenter/assignlist/20-1?access_token=" + token).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
