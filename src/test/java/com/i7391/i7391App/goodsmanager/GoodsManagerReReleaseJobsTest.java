/*
 * Runs the seller's re-release of sold-out goods through the real screens for accounts, point
 * cards, items, leveling and game currency, and checks what the server records. Most tests call
 * reRelease, which marks a seeded goods as sold out and opens its form from the goods list. The
 * test then types into the form and submits, and releasedAndShown reads back the listing the
 * server added. Card tests go through addCard and typeInDialog, which drive the card dialog that
 * is on screen at that moment. The checks show a re-release adds a new listing and leaves the
 * sold-out goods as it was.
 */
package com.i7391.i7391App.goodsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_GoodsList;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_ReReleaseSell_Card_Package;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_ReReleaseSell_Game_Account;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_ReReleaseSell_Game_GameCurrency;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_ReReleaseSell_Game_GameLeveling;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_ReReleaseSell_Game_Gift_Recharge_Tools_MallTools_Other;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Success;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Re-releasing a sold-out listing of each kind (account, point card, items, leveling), from the goods list's sold-out tab. */
public class GoodsManagerReReleaseJobsTest extends GoodsManagerScreens {
    /** The sold-out goods' re-release screen, opened by its row's republish button. */
    private Activity reRelease(String goodsNo, Class<?> expected) throws Exception {
        // Status 4 with no units left puts the goods under the sold-out tab (tab5), where its row
        // offers the republish button that fromRow looks for by label.
        goods(goodsNo).put("tiSellStatus", 4);
        goods(goodsNo).put("iRemainNums", 0);
        return fromRow(R.id.tab5, goodsNo, R.string.goods_manager_btn_republish, expected);
    }

    /** The success screen was started for the server's newest listing. */
    private Map<String, Object> releasedAndShown(Activity form) {
        // Relies on the server state putting the listing it just added first in its goods list,
        // ahead of the seeded ones.
        Map<String, Object> added = server.state().goods.get(0);
        Intent success = shadowOf(form).getNextStartedActivity();
        assertEquals(ReleaseSellActivity_Success.class.getName(), success.getComponent().getClassName());
        assertEquals(added.get("vcGoodsNo"), success.getStringExtra("KEY_GOODS_NO"));
        // Status 2 is what every re-release here expects of the new listing; the sold-out source
        // keeps its own status.
        assertEquals(2, added.get("tiSellStatus"));
        return added;
    }

    @Test
    public void reReleaseAnAccountListing() throws Exception {
        Activity form = reRelease("G1002", GoodsManagerActivity_ReReleaseSell_Game_Account.class);
        // Clearing the name first shows that an empty name stops the submit with a dialog before
        // any request adds a listing.
        type(form, R.id.et_goods_name, "");
        press(form, R.id.btn_submit_form);
        assertTrue(latestDialogText().contains(form.getString(R.string.goods_name_empty)));
        type(form, R.id.et_goods_name, "原神 滿級帳號 再售");
        type(form, R.id.et_price, "1300");
        press(form, R.id.btn_submit_form);
        Map<String, Object> added = releasedAndShown(form);
        assertEquals("原神 滿級帳號 再售", added.get("ncGoodsName"));
        assertEquals(1300.0, added.get("dcPrice"));
        // One unit is recorded although no stock field was typed, and the account name below comes
        // from the source goods G1002, not from the form.
        assertEquals(1, added.get("iRemainNums"));
        assertEquals("gs_player01", added.get("accountname"));
    }

    @Test
    public void reReleaseACardListingWithNewCards() throws Exception {
        Activity form = reRelease("C2001", GoodsManagerActivity_ReReleaseSell_Card_Package.class);
        // Adding the same number and password twice is accepted by the dialog; the duplicate is
        // only caught on submit, and the message counts rows from 1.
        addCard(form, "MC1001", "pw1001");
        addCard(form, "MC1001", "pw1001");
        press(form, R.id.activity_cardpackage_submitbtn);
        assertTrue(latestDialogText().contains("第1行卡密與第2行重複"));
        ListView cards = form.findViewById(R.id.activity_cardpackage_card_listview);
        // Child 1 is the second card row as laid out on screen, the duplicate, whose edit button
        // reopens the card dialog for typeInDialog to overwrite.
        press(cards.getChildAt(1), R.id.item_card_edit);
        typeInDialog("MC1002", "pw1002");
        type(form, R.id.activity_cardpackage_price_input, "140");
        press(form, R.id.activity_cardpackage_submitbtn);
        Map<String, Object> added = releasedAndShown(form);
        // The name was never typed, so it is taken over from the source goods C2001.
        assertEquals("MyCard 點數卡", added.get("ncGoodsName"));
        assertEquals(140.0, added.get("dcPrice"));
        // Stock equals the number of cards left after the edit, here 2, not a typed count.
        assertEquals(2, added.get("iRemainNums"));
        // Cards keep the order they were added in, printed by the map's own toString.
        assertEquals("[{cardno=MC1001, cardpwd=pw1001}, {cardno=MC1002, cardpwd=pw1002}]", String.valueOf(added.get("cards")));
    }

    @Test
    public void aCardDeletedBeforeTheReReleaseIsNotOnSale() throws Exception {
        Activity form = reRelease("C2001", GoodsManagerActivity_ReReleaseSell_Card_Package.class);
        addCard(form, "MC1001", "pw1001");
        addCard(form, "MC1002", "pw1002");
        addCard(form, "MC1003", "pw1003");
        ListView cards = form.findViewById(R.id.activity_cardpackage_card_listview);
        press(cards.getChildAt(1), R.id.item_card_edit);
        // In the second card's edit dialog, the button with id dialog_carddelete_cancel removes
        // that card, so MC1002 is missing from the released cards below.
        press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_carddelete_cancel);
        type(form, R.id.activity_cardpackage_price_input, "140");
        press(form, R.id.activity_cardpackage_submitbtn);
        Map<String, Object> added = releasedAndShown(form);
        assertEquals("[{cardno=MC1001, cardpwd=pw1001}, {cardno=MC1003, cardpwd=pw1003}]", String.valueOf(added.get("cards")));
        assertEquals(2, added.get("iRemainNums"));
    }

    @Test
    public void reReleaseAnItemsListing() throws Exception {
        // The category is set before the form opens so that G1004 is offered the items form rather
        // than the one its seeded category would pick.
        goods("G1004").put("cGoodsCates", "02");
        Activity form = reRelease("G1004", GoodsManagerActivity_ReReleaseSell_Game_Gift_Recharge_Tools_MallTools_Other.class);
        press(form, R.id.goodsmanager_rl_bottomBtn);
        // the screen's own message for an empty stock field
        assertTrue(latestDialogText(), latestDialogText().contains(form.getString(2131624096)));
        type(form, R.id.release_goods_name_input, "天堂M 稀有道具");
        type(form, R.id.goodsmanager_r_goods_price, "280");
        type(form, R.id.goodsmanager_r_stock_input, "2");
        press(form, R.id.goodsmanager_rl_bottomBtn);
        Map<String, Object> added = releasedAndShown(form);
        assertEquals("天堂M 稀有道具", added.get("ncGoodsName"));
        assertEquals(280.0, added.get("dcPrice"));
        assertEquals(2, added.get("iRemainNums"));
        assertEquals("02", added.get("cGoodsCates"));
        // The source goods stays sold out (status 4); the re-release added a separate listing.
        assertEquals(4, goods("G1004").get("tiSellStatus"));
    }

    @Test
    public void reReleaseALevelingListing() throws Exception {
        Activity form = reRelease("G1004", GoodsManagerActivity_ReReleaseSell_Game_GameLeveling.class);
        press(form, R.id.id_next_btn);
        // An empty leveling form is refused with the release_fav_count_label_hint1 text before any
        // request.
        assertTrue(latestDialogText(), latestDialogText().contains(form.getString(R.string.release_fav_count_label_hint1)));
        type(form, R.id.id_goods_title_inputs, "英雄聯盟 代練 鑽石");
        type(form, R.id.id_price_input_digit, "350");
        type(form, R.id.id_sell_count_input, "3");
        press(form, R.id.id_next_btn);
        Map<String, Object> added = releasedAndShown(form);
        assertEquals("英雄聯盟 代練 鑽石", added.get("ncGoodsName"));
        assertEquals(350.0, added.get("dcPrice"));
        assertEquals(3, added.get("iRemainNums"));
        // The new listing keeps the category of G1004, which reRelease left unchanged here.
        assertEquals("05", added.get("cGoodsCates"));
    }

    @Test
    public void aReReleaseBeyondTheReleaseLimitIsRefused() throws Exception {
        // A sell limit of 1 for seller 1005, together with the extra on-sale copy below, leaves no
        // room for another listing.
        Map<String, String> limit = new HashMap<>();
        limit.put("user", "1005");
        limit.put("limit", "1");
        server.state().rows("selllimits").add(limit);
        // The copy is a new map, so renaming it to C2002 does not rename C2001 itself.
        Map<String, Object> onSale = new LinkedHashMap<>(goods("C2001"));
        onSale.put("vcGoodsNo", "C2002");
        server.state().goods.add(onSale);
        int listings = server.state().goods.size();
        Activity form = reRelease("C2001", GoodsManagerActivity_ReReleaseSell_Card_Package.class);
        // Submitting with no cards still yields the limit message, so the limit refusal is what
        // the user sees for this form.
        press(form, R.id.activity_cardpackage_submitbtn);
        assertTrue(latestDialogText().contains(form.getString(R.string.strReleaseSellLimitComplete)));
        // The count taken before opening the form shows that the refusal added no listing.
        assertEquals(listings, server.state().goods.size());
    }

    @Test
    public void reReleaseASoldOutListing() throws Exception {
        // The tab and row are pressed by hand, and G1003 is not altered first, so it must already
        // sit in the sold-out tab with a republish button.
        Activity list = menuEntry(0, GoodsManagerActivity_GoodsList.class);
        press(list.findViewById(R.id.tab5), R.id.navibutton_rlayout);
        pressRowButton(list, "G1003", R.string.goods_manager_btn_republish);
        Activity form = next(list, GoodsManagerActivity_ReReleaseSell_Game_GameCurrency.class);
        type(form, R.id.like_num_search_edit, "");
        press(form, R.id.be_on_sales_btn);
        assertTrue(latestDialogText().contains(form.getString(R.string.please_fill_in_goods_nums)));
        type(form, R.id.like_num_search_edit, "4");
        press(form, R.id.be_on_sales_btn);
        // No success screen is checked here; only the listing the server added first is read.
        Map<String, Object> added = server.state().goods.get(0);
        assertEquals("楓之谷 楓幣", added.get("ncGoodsName"));
        assertEquals(4, added.get("iRemainNums"));
        assertEquals(2, added.get("tiSellStatus"));
    }

    /**
     * Must be called with the card form in front: it opens a new card dialog and fills that one.
     */
    private static void addCard(Activity form, String number, String password) throws Exception {
        press(form, R.id.activity_cardpackage_add_goods);
        typeInDialog(number, password);
    }

    /** Types card number and password into the card dialog and confirms. */
    private static void typeInDialog(String number, String password) throws Exception {
        // Takes whichever dialog was shown last, so it works only right after the add or edit
        // button opened the card dialog.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type((EditText) dialog.findViewById(R.id.dialog_carddelete_name_input), number);
        type((EditText) dialog.findViewById(R.id.dialog_carddelete_mcode_input), password);
        press(dialog, R.id.dialog_carddelete_confirm);
    }
}
