/*
 * Drives the seller's goods list and its edit screens, then checks the result in three places: the
 * stored goods in server.state(), the text shown in the list, and what buyer 1001 gets from the
 * server's HTTP API. To set up a case, tests change stored goods fields (stock, status, expiry,
 * category) directly before opening a screen. Card stock is checked through its own list and
 * detail screens.
 */
package com.i7391.i7391App.goodsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_CardPackageDetailList;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_CardPackageList;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_GoodsList;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Refresh_Card_Package;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Refresh_Game_Account;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Refresh_Game_GameCurrency;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Refresh_Game_GameLeveling;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Refresh_Game_Gift_Recharge_Tools_MallTools_Other;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.server.State;

/** The goods list's jobs of a seller: shelf on and off, restock, delete, edit of each kind; card stock. */
public class GoodsManagerJobsTest extends GoodsManagerScreens {
    @Test
    public void listMyGoodsAndTakeOneOffTheShelf() throws Exception {
        // Buyer 1001 sees G1001 in the search first, so its absence at the end comes from the
        // take-down.
        assertTrue(buyerSees(SEARCH_ALL).contains("G1001"));
        Activity list = menuEntry(0, GoodsManagerActivity_GoodsList.class);
        pressRowButton(list, "G1001", R.string.goods_manager_btn_take_down);
        // Taking down sets tiSellStatus to 1. The row leaves the list while G1002 stays, and the
        // goods detail API still answers with status 1.
        assertEquals(1, goods("G1001").get("tiSellStatus"));
        StringBuilder shown = new StringBuilder();
        texts(list.findViewById(R.id.list), shown);
        assertTrue(shown.toString().contains("G1002") && !shown.toString().contains("G1001"));
        assertFalse(buyerSees(SEARCH_ALL).contains("G1001"));
        assertTrue(buyerSees("/api/goods/G1001/1").contains("\"tiSellStatus\":1"));
    }

    @Test
    public void putAWarehouseGoodsOnTheShelf() throws Exception {
        // With no stock, the shelf button is refused and the goods stays hidden from buyers.
        goods("G1004").put("iRemainNums", 0);
        Activity list = menuEntry(0, GoodsManagerActivity_GoodsList.class);
        press(list.findViewById(R.id.tab3), R.id.navibutton_rlayout);
        pressRowButton(list, "G1004", R.string.goods_manager_btn_shelf);
        assertTrue(latestDialogText(), latestDialogText().contains("商品庫存不足，無法上架"));
        assertFalse(buyerSees(SEARCH_ALL).contains("G1004"));
        // Raising stock to 3 lets the same button go through. The status becomes 2, the row leaves
        // this tab and the search shows G1004.
        goods("G1004").put("iRemainNums", 3);
        pressRowButton(list, "G1004", R.string.goods_manager_btn_shelf);
        assertEquals(2, goods("G1004").get("tiSellStatus"));
        assertFalse(listText(list).contains("G1004"));
        assertTrue(buyerSees(SEARCH_ALL).contains("G1004"));
    }

    @Test
    public void restockAnExpiredGoods() throws Exception {
        // An overdue date in the past makes the list show 已過期.
        goods("G1001").put("dOverdue", "2020-01-01 00:00:00");
        Activity list = menuEntry(0, GoodsManagerActivity_GoodsList.class);
        assertTrue(listText(list).contains("已過期"));
        pressRowButton(list, "G1001", R.string.goods_manager_btn_restock);
        // Restock moves dOverdue after now. This string compare matches time order only while
        // State.now() writes the same fixed-width, year-first layout.
        assertTrue(((String) goods("G1001").get("dOverdue")).compareTo(State.now()) > 0);
        assertTrue(listText(list).contains("G1001") && !listText(list).contains("已過期"));
    }

    @Test
    public void deleteAWarehouseGoodsAfterConfirming() throws Exception {
        Activity list = menuEntry(0, GoodsManagerActivity_GoodsList.class);
        press(list.findViewById(R.id.tab3), R.id.navibutton_rlayout);
        pressRowButton(list, "G1004", R.string.goods_manager_btn_delete);
        assertTrue(latestDialogText().contains("您確認要刪除該商品嗎？"));
        // The delete waits for the dialog's confirm button. Only after it is G1004 gone from the
        // server and from the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        settle();
        assertNull(goods("G1004"));
        assertFalse(listText(list).contains("G1004"));
    }

    @Test
    public void deleteCardGoodsWithStockNeedsAReason() throws Exception {
        // C2001 is given status 1 before the list opens, and its delete then asks for a reason in
        // a dialog.
        goods("C2001").put("tiSellStatus", 1);
        Activity list = menuEntry(0, GoodsManagerActivity_GoodsList.class);
        press(list.findViewById(R.id.tab3), R.id.navibutton_rlayout);
        pressRowButton(list, "C2001", R.string.goods_manager_btn_delete);
        View reason = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // OK with the reason empty shows goods_delete_reason_empty inside the dialog and keeps the
        // goods.
        press(reason, R.id.btn_ok);
        TextView message = reason.findViewById(R.id.tv_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(list.getString(R.string.goods_delete_reason_empty), message.getText().toString());
        assertNotNull(goods("C2001"));
        // Once a reason is typed, the same OK deletes C2001.
        type((EditText) reason.findViewById(R.id.et_input), "卡號有誤");
        press(reason, R.id.btn_ok);
        assertNull(goods("C2001"));
        assertFalse(listText(list).contains("C2001"));
    }

    /** A buyer's search over all goods on sale (every filter "any", keyword empty, 50 a page). */
    private static final String SEARCH_ALL = "/api/search/GoodSearch/0-0-0-0-0-0-0-0-0-0-0-0-1--50-1";

    /** What the server answers buyer 1001 on the path. */
    private String buyerSees(String path) throws Exception {
        // Logs buyer 1001 in on each call. The \A delimiter makes next() return the whole body,
        // and an empty body would throw NoSuchElementException.
        String token = server.state().login(server.state().userById(1001));
        try (Scanner in = new Scanner(new URL(server.baseUrl() + path + "?access_token=" + token).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * Joins the texts under the list view, so a goods number missing from the result means its row
     * is not on the current tab.
     */
    private static String listText(Activity list) {
        StringBuilder shown = new StringBuilder();
        texts(list.findViewById(R.id.list), shown);
        return shown.toString();
    }

    @Test
    public void editACurrencyListing() throws Exception {
        Activity list = menuEntry(0, GoodsManagerActivity_GoodsList.class);
        pressRowButton(list, "G1001", R.string.goods_manager_btn_modify);
        Activity edit = next(list, GoodsManagerActivity_Refresh_Game_GameCurrency.class);
        // An empty name is refused with fill_in_game_name.
        type(edit, R.id.like_goods_name_edit, "");
        press(edit, R.id.be_on_sales_btn);
        assertTrue(latestDialogText().contains(edit.getString(R.string.fill_in_game_name)));
        type(edit, R.id.like_goods_name_edit, "天堂M 鑽石 特價");
        type(edit, R.id.like_money_edit, "450");
        press(edit, R.id.be_on_sales_btn);
        // The dialog text is the failure message, so a refused save shows the screen's own reason.
        assertEquals(latestDialogText(), "天堂M 鑽石 特價", goods("G1001").get("ncGoodsName"));
        assertEquals(450.0, goods("G1001").get("dcPrice"));
    }

    @Test
    public void seeCardStockAndItsDetail() throws Exception {
        Activity cards = menuEntry(2, GoodsManagerActivity_CardPackageList.class);
        ListView rows = cards.findViewById(R.id.listView);
        // The first card row's count reads （5）, in full-width brackets. Tapping its background
        // opens the detail list.
        assertEquals("（5）", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
        press(rows.getChildAt(0), R.id.iv_bg);
        Activity detail = next(cards, GoodsManagerActivity_CardPackageDetailList.class);
        assertNotNull(detail);
        assertTrue(!detail.isFinishing());
    }

    @Test
    public void editAnAccountListing() throws Exception {
        // fromRow gets 0 as its first argument when G1002 and C2001 are edited, and R.id.tab3 when
        // G1004 is edited.
        Activity edit = fromRow(0, "G1002", R.string.goods_manager_btn_modify, GoodsManagerActivity_Refresh_Game_Account.class);
        // An empty price is refused with price_error_empty. The typed price is then stored as a
        // Double.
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
    public void editAnItemsListing() throws Exception {
        // With category "02", G1004's modify button must open the items edit form. The leveling
        // tests below open their form from the same row without setting it.
        goods("G1004").put("cGoodsCates", "02");
        Activity edit = fromRow(R.id.tab3, "G1004", R.string.goods_manager_btn_modify, GoodsManagerActivity_Refresh_Game_Gift_Recharge_Tools_MallTools_Other.class);
        type(edit, R.id.edit_goods_name, "天堂M 稀有道具");
        type(edit, R.id.edit_price, "280");
        press(edit, R.id.update_button);
        assertEquals("天堂M 稀有道具", goods("G1004").get("ncGoodsName"));
        assertEquals(280.0, goods("G1004").get("dcPrice"));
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

    @Test
    public void editALevelingListingKeepsTheTypedStock() throws Exception {
        Activity edit = fromRow(R.id.tab3, "G1004", R.string.goods_manager_btn_modify, GoodsManagerActivity_Refresh_Game_GameLeveling.class);
        // Only the stock field is typed. The saved iRemainNums must be the typed 7, and the dialog
        // text is shown if it is not.
        type(edit, R.id.activity_goods_manager_refresh_qty_input, "7");
        press(edit, R.id.activity_goods_manager_refresh_submit);
        assertEquals(dialogText(), 7, goods("G1004").get("iRemainNums"));
    }
}
