/*
 * Drives each sell form from start to finish under Robolectric and checks the goods that
 * server.state() stores afterwards. The helpers build on one another. hub() opens the sell entry
 * from the Me tab. gameWithCategory and packageScreen walk the pickers through clickRow, and
 * cardForm and manualPackageForm reach the form screens. Each test signs in first, because which
 * entries the hub offers and what the server accepts depend on the signed-in user. A test then
 * types into a form, submits it, and reads the stored listing back through newestGoods. The server
 * state is shared across steps, so the refusal checks compare the goods count before and after a
 * submit.
 */
package com.i7391.i7391App.sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.goods.GoodsDetailFragmentActivity;
import com.i7391.i7391App.activity.image.PickPhotoActivity;
import com.i7391.i7391App.activity.image.PickPhotoTest;
import com.i7391.i7391App.activity.image.utils.PhotoItem2;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Card;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Card_Package_Auto;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Card_Professional;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Game;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Game_Account;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Game_GameLeveling;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Package;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Package_Manual;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_SellectPackage;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Game_GameCurrency;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Game_Gift_Recharge_Tools_MallTools_Other;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_SellectCard;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_SellectGame;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Success;
import com.i7391.i7391App.activity.sell.ReleaseSellActivity_Type;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Releasing goods for sale, from the Me tab's sell entry (ReleaseSellActivity_Type) to the success page. */
public class ReleaseSellJobsTest extends SellScreens {

    private void login(int id) {
        signIn(id);
    }

    /** The sell hub, from the Me tab's sell cell. */
    private static Activity hub() throws Exception {
        // Item 103 is the sell cell of the Me tab menu, as SellScreens.meCell documents. The class
        // assertion fails at once if the cell opened any other screen, before a later step fails
        // on a missing view.
        Activity hub = meCell(103);
        assertEquals(ReleaseSellActivity_Type.class, hub.getClass());
        return hub;
    }

    /** Taps clickId in the row whose textId shows text; a RecyclerView scrolled row by row. */
    private static void clickRow(View list, int textId, String text, int clickId) throws Exception {
        // A RecyclerView only has views for the rows on screen, so its row count comes from the
        // adapter and each position is scrolled into view in turn. Any other container gets a
        // single pass over its current children. For example, an adapter with 12 items gives 12
        // passes, and each pass scans whatever children are laid out after that scroll.
        int rowCount = list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount() : 1;
        // Gathers the texts seen on every pass, so a miss reports all visible rows across all
        // scroll positions, not just the last screen.
        StringBuilder shown = new StringBuilder();
        for (int position = 0; position < rowCount; position++) {
            if (list instanceof RecyclerView) {
                ((RecyclerView) list).scrollToPosition(position);
            }
            // idle() runs after each scroll and before the children are read, so the children
            // scanned belong to the scrolled position.
            idle();
            ViewGroup rows = (ViewGroup) list;
            for (int i = 0; i < rows.getChildCount(); i++) {
                // Children without the label view give null and are skipped, so header rows or
                // other row types don't end the search.
                TextView label = rows.getChildAt(i).findViewById(textId);
                if (label != null && text.equals(label.getText().toString())) {
                    // The tap goes to the clickId view inside the matched row, not to the row
                    // itself. For the pickers here that view is the row's root, click-area or buy
                    // layout.
                    tap(rows.getChildAt(i).findViewById(clickId));
                    return;
                }
            }
            shown.append(shownTexts(list));
        }
        // Reached only when no pass found the text. The message lists every text that was shown,
        // to help find wording changes.
        throw new AssertionError("no row " + text + " in " + shown);
    }

    /** Presses the button and checks that the app answers with its message. */
    private static void assertMessage(Activity a, int button, String message) throws Exception {
        // Uses containment rather than equality, so the expected message may sit inside a longer
        // dialog text. The full dialog text also serves as the failure message.
        tap(a, button);
        assertTrue(dialogText(), dialogText().contains(message));
    }

    /** The game screen of a game from the sell hub's recent list, with its first server and the category of the label chosen. */
    private Activity gameWithCategory(String game, int category) throws Exception {
        Activity hub = hub();
        // Every game test starts from the game entry and picks the game from the recent list, not
        // the search box.
        tap(hub, R.id.text_sell_game);
        Activity pick = next(hub, ReleaseSellActivity_SellectGame.class);
        clickRow(pick.findViewById(R.id.lately_recycler), R.id.game_name_tv, game, R.id.root_layout);
        Activity gameScreen = next(pick, ReleaseSellActivity_Game.class);
        // Opens the server picker. Pressing its next button without changing anything keeps the
        // first server, which is why the account test later expects the first server's name.
        tap(gameScreen, R.id.tv_game_server);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_to_next).performClick();
        // The category row is matched by the string of the category resource, so the test follows
        // the app's own wording for each category.
        clickRow(gameScreen.findViewById(R.id.lv_game_type), R.id.tv_sell_game_type_name, gameScreen.getString(category), R.id.ll_click_area);
        // This tap only starts the form activity. Callers pass the returned game screen to next()
        // with the form class they expect, or read the started intent themselves.
        tap(gameScreen, R.id.btn_to_next);
        return gameScreen;
    }

    /** The card screen of the point card picked in the list, its first price chosen, then the form it opens. */
    private static Activity cardForm(Activity pick, int list, int name, int row, Class<?> form) throws Exception {
        // Every card test picks the same card name. The list, name and row ids are parameters
        // because the recent list and the goods list use different row layouts.
        clickRow(pick.findViewById(list), name, "MyCard 點數卡", row);
        Activity card = next(pick, ReleaseSellActivity_Card.class);
        tap(card, R.id.select_price);
        // Confirms the price dialog as it opens, which keeps its first price.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        tap(card, R.id.btnSubmit);
        // The form that opens depends on the seller. In these tests user 1005 gets the
        // automatic-delivery form and user 1007 gets the professional form.
        return next(card, form);
    }

    /** A card number and password added in the dialog the form's button opens. */
    private static void addCard(Activity form, int button, String cardNo, String password) throws Exception {
        tap(form, button);
        // The dialog is taken as the latest one shown, so the tap on button must have opened it.
        // Otherwise the fields would be looked up in an older dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        type((EditText) dialog.findViewById(R.id.dialog_add_card_cardno_edit), cardNo);
        type((EditText) dialog.findViewById(R.id.dialog_add_card_cardpwd_edit), password);
        // The password may be an empty string. The package test adds a code with only its number
        // this way.
        tap(dialog.findViewById(R.id.dialog_add_card_add_button));
    }

    /** The package screen of the game package picked under the tag T, its first points chosen. */
    private static Activity packageScreen() throws Exception {
        Activity hub = hub();
        // Goes through the package entry of the hub, then narrows the package list by tag before
        // picking the package.
        tap(hub, R.id.text_sell_package);
        Activity pick = next(hub, ReleaseSellActivity_SellectPackage.class);
        ListView tags = pick.findViewById(R.id.rv_tags);
        // The tag list is clicked at the index of "T" within the tag_names array. The test
        // therefore follows the array's order rather than a fixed position, and a view of null is
        // passed because only the position matters here.
        tags.performItemClick(null, java.util.Arrays.asList(pick.getResources().getStringArray(R.array.tag_names)).indexOf("T"), 0);
        // settle() runs after the tag click, so the goods list searched next is the one filtered
        // by that tag.
        settle();
        clickRow(pick.findViewById(R.id.rv_goods), R.id.te_goods_name, "天堂M 新手禮包", R.id.buy_card);
        Activity pack = next(pick, ReleaseSellActivity_Package.class);
        tap(pack, R.id.tv_card_points);
        // Confirms the points dialog with its first choice, leaving the package screen ready for
        // either delivery mode.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).performClick();
        return pack;
    }

    /** The form for sending the package's codes by hand, from the package screen. */
    private static Activity manualPackageForm(Activity pack) throws Exception {
        // tv_mode_02 switches the package screen to delivery by hand. Without it btn_next leads to
        // the automatic form, as releaseGamePackageAutomaticallyAndByHand shows.
        tap(pack, R.id.tv_mode_02);
        tap(pack, R.id.btn_next);
        return next(pack, ReleaseSellActivity_Package_Manual.class);
    }

    /** Types the texts into the form's fields and presses the button: the app answers with its message and no goods is added. */
    private void assertRefusedWithoutNewGoods(Activity form, int button, String message, int[] fields, String... texts) throws Exception {
        // The count is taken before typing, so any goods stored between the typing and the submit
        // would also show up as a changed size.
        int goodsBefore = server.state().goods.size();
        // fields and texts are paired by index, so texts must hold at least fields.length values
        // or the loop throws.
        for (int i = 0; i < fields.length; i++) {
            type(form, fields[i], texts[i]);
        }
        assertMessage(form, button, message);
        // An unchanged count proves the refusal happened before anything reached the server's
        // goods.
        assertEquals(goodsBefore, server.state().goods.size());
    }

    /**
     * Relies on the server keeping the newest listing at index 0. After a refused submit this
     * would return an older listing, which is why the refusal checks compare counts instead.
     */
    private Map<String, Object> newestGoods() {
        return server.state().goods.get(0);
    }

    @Test
    public void sellHubChecksWhoMaySell() throws Exception {
        // Not verified: the way to the verification replaces the sell entries.
        login(1002);
        Activity hub = hub();
        // For the unverified user the bottom hint is hidden, while the verification button is
        // reachable.
        assertEquals(View.GONE, hub.findViewById(R.id.ui_bottom_hint).getVisibility());
        tap(hub, R.id.btn_vaild_identity);
        // Only checks that the started class name contains "Verification", so the exact
        // verification screen is left open.
        assertTrue(shadowOf(hub).getNextStartedActivity().getComponent().getClassName().contains("Verification"));
        // Verified without the card permission: point cards are refused.
        login(1001);
        hub = hub();
        // For user 1001 the normal sell block is gone, yet the card button still answers, with the
        // refusal dialog instead of a new screen.
        assertEquals(View.GONE, hub.findViewById(R.id.ui_sell_nromal).getVisibility());
        assertMessage(hub, R.id.text_sell_card, "點數卡只有特定簽約會員才可販售");
        // A contracted seller goes on to the point cards with the server's card permission.
        login(1005);
        hub = hub();
        tap(hub, R.id.text_sell_card);
        // The picker is only started here, not launched, so its intent extras can be read
        // directly.
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(ReleaseSellActivity_SellectCard.class.getName(), intent.getComponent().getClassName());
        // getIntExtra returns the default 0 when the extra is missing, so reading 1 shows the hub
        // passed the server's card permission on to the picker.
        assertEquals(1, intent.getIntExtra("KEY_CARD_SALE_POWER", 0));
    }

    @Test
    public void releaseGameCurrencyAndOpenIt() throws Exception {
        login(1005);
        Activity form = next(gameWithCategory("天堂M", R.string.release_sell_game_goods_game_coin), ReleaseSellActivity_Game_GameCurrency.class);
        // Submitting the untouched form first shows that the app refuses it with the
        // limit_goods_title message before any field is filled.
        assertMessage(form, R.id.btnNext, form.getString(R.string.limit_goods_title));
        type(form, R.id.et_Remark1, "天堂M 鑽石 大量");
        type(form, R.id.et_userPrice, "300");
        type(form, R.id.et_Volume, "500");
        type(form, R.id.et_stock, "4");
        type(form, R.id.et_remark, "線上交易");
        tap(form, R.id.btnNext);
        Activity success = next(form, ReleaseSellActivity_Success.class);
        Map<String, Object> g = newestGoods();
        assertEquals("天堂M 鑽石 大量", g.get("ncGoodsName"));
        // "01" is the category code stored for the game-currency category chosen on the game
        // screen.
        assertEquals("01", g.get("cGoodsCates"));
        // The price comes back as a Double and the stock as an Integer. assertEquals on Objects
        // compares with equals, so 300.0 matches but an int 300 would not.
        assertEquals(300.0, g.get("dcPrice"));
        assertEquals(4, g.get("iRemainNums"));
        assertEquals(2, g.get("tiSellStatus"));
        // The success page leads to the new goods' detail.
        tap(success, R.id.detailButton);
        Intent detail = shadowOf(success).getNextStartedActivity();
        assertEquals(GoodsDetailFragmentActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the goods number that the server assigned, which ties the
        // success page to the listing just stored.
        assertEquals(g.get("vcGoodsNo"), detail.getStringExtra("KEY_GOODS_NO"));
    }

    @Test
    public void releaseItemsWithinTheReleaseLimit() throws Exception {
        // twuser may have one listing per game and category on sale.
        login(1001);
        Activity hub = hub();
        tap(hub, R.id.text_sell_game);
        Activity pick = next(hub, ReleaseSellActivity_SellectGame.class);
        // Unlike gameWithCategory, this finds the game by typing into the search view and picking
        // from the search results.
        type(pick, R.id.searchView, "天堂");
        settle();
        clickRow(pick.findViewById(R.id.search_result_list), R.id.search_name_txv, "天堂M", R.id.search_root_layout);
        Activity gameScreen = next(pick, ReleaseSellActivity_Game.class);
        tap(gameScreen, R.id.tv_game_server);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_to_next).performClick();
        clickRow(gameScreen.findViewById(R.id.lv_game_type), R.id.tv_sell_game_type_name, gameScreen.getString(R.string.release_sell_game_goods_game_tools), R.id.ll_click_area);
        tap(gameScreen, R.id.btn_to_next);
        // The form intent is kept so that the same form can be launched a second time below for
        // the limit check.
        Intent formIntent = shadowOf(gameScreen).getNextStartedActivity();
        Activity form = launch(formIntent);
        assertEquals(ReleaseSellActivity_Game_Gift_Recharge_Tools_MallTools_Other.class, form.getClass());
        // An empty name is the first mistake the form names.
        assertMessage(form, R.id.goodsmanager_rl_bottomBtn, form.getString(R.string.goods_name_empty));
        type(form, R.id.release_goods_name_input, "天堂M 強化卷軸");
        type(form, R.id.goodsmanager_r_goods_price, "120");
        type(form, R.id.goodsmanager_r_stock_input, "3");
        type(form, R.id.release_goods_desc_input, "角色內交易");
        tap(form, R.id.goodsmanager_rl_bottomBtn);
        next(form, ReleaseSellActivity_Success.class);
        // "02" is stored for the item category chosen above, and the seller id is the signed-in
        // user 1001.
        assertEquals("02", newestGoods().get("cGoodsCates"));
        assertEquals(1001, newestGoods().get("iSellerUserID"));
        // A second listing of the kind is beyond the limit the server counts.
        int count = server.state().goods.size();
        // Relaunching the saved intent gives a fresh form for the same game, server and category.
        // Only the name differs from the first listing.
        Activity again = launch(formIntent);
        type(again, R.id.release_goods_name_input, "天堂M 祝福卷軸");
        type(again, R.id.goodsmanager_r_goods_price, "120");
        type(again, R.id.goodsmanager_r_stock_input, "3");
        type(again, R.id.release_goods_desc_input, "角色內交易");
        assertMessage(again, R.id.goodsmanager_rl_bottomBtn, again.getString(R.string.release_limit_reached));
        assertEquals(count, server.state().goods.size());
    }

    @Test
    public void releasePointCardsForAutomaticDelivery() throws Exception {
        login(1005);
        Activity hub = hub();
        tap(hub, R.id.text_sell_card);
        Activity pick = next(hub, ReleaseSellActivity_SellectCard.class);
        // User 1005 picks the card from the recent list and, as cardForm's last argument expects,
        // reaches the automatic-delivery form.
        Activity form = cardForm(pick, R.id.xrv_rs_lately, R.id.sl_lately_name, R.id.sl_lately_layout, ReleaseSellActivity_Card_Package_Auto.class);
        type(form, R.id.activity_cardpackage_goodsname_input, "MyCard 150點 自動發卡");
        type(form, R.id.activity_cardpackage_price_input, "140");
        // With a name and a price typed but no card added, the submit is refused with the add-card
        // prompt.
        assertMessage(form, R.id.activity_cardpackage_submitbtn, "請添加卡密");
        addCard(form, R.id.activity_cardpackage_add_goods, "MC123456789", "PW987654");
        type(form, R.id.activity_cardpackage_desc_input, "付款後自動發卡");
        tap(form, R.id.activity_cardpackage_submitbtn);
        next(form, ReleaseSellActivity_Success.class);
        Map<String, Object> g = newestGoods();
        assertEquals("04", g.get("cGoodsCates"));
        assertEquals(201, g.get("iCardCatesId"));
        assertEquals(150, g.get("iCardPointsId"));
        assertEquals(140.0, g.get("dcPrice"));
        // This form has no stock field. The stored stock of 1 matches the single card added
        // through the dialog.
        assertEquals(1, g.get("iRemainNums"));
        // The stored cards list holds one map per card, and its first entry carries the number
        // typed into the dialog.
        assertEquals("MC123456789", ((Map<?, ?>) ((List<?>) g.get("cards")).get(0)).get("cardno"));
    }

    @Test
    public void releaseProfessionalPointCards() throws Exception {
        // cardpro's card-sale power 8 leaves only the point cards and opens the professional form.
        login(1007);
        Activity hub = hub();
        // With only card sales allowed, the game entry stays on the hub but is disabled.
        assertEquals(false, hub.findViewById(R.id.text_sell_game).isEnabled());
        tap(hub, R.id.text_sell_card);
        Activity pick = next(hub, ReleaseSellActivity_SellectCard.class);
        // User 1007 picks from the goods list, whose rows use other ids than the recent list, and
        // reaches the professional form.
        Activity form = cardForm(pick, R.id.xrv_rs_goods, R.id.item_sl_goods_name, R.id.item_sl_goods_layout, ReleaseSellActivity_Card_Professional.class);
        // The empty professional form is refused first with the empty-title prompt.
        assertMessage(form, R.id.activity_releasesell_cardpwd_submit_button, form.getString(R.string.prompt_title_empty));
        type(form, R.id.activity_releasesell_cardpwd_title_edit, "MyCard 150點 專業賣家");
        type(form, R.id.activity_releasesell_cardpwd_price_edit, "145");
        type(form, R.id.activity_releasesell_cardpwd_min_price_edit, "140");
        type(form, R.id.activity_releasesell_cardpwd_max_price_edit, "145");
        type(form, R.id.activity_releasesell_cardpwd_convert_edit, "140");
        addCard(form, R.id.comon_add_card_button, "MC555666777", "PW111222");
        type(form, R.id.activity_releasesell_cardpwd_remark_edit, "付款後自動發卡");
        tap(form, R.id.activity_releasesell_cardpwd_submit_button);
        next(form, ReleaseSellActivity_Success.class);
        Map<String, Object> g = newestGoods();
        assertEquals(1007, g.get("iSellerUserID"));
        assertEquals("04", g.get("cGoodsCates"));
        // The stored price is the one typed in the price field, 145, not the 140 typed in the min
        // and convert fields.
        assertEquals(145.0, g.get("dcPrice"));
        assertEquals(150, g.get("iCardPointsId"));
        assertEquals("MC555666777", ((Map<?, ?>) ((List<?>) g.get("cards")).get(0)).get("cardno"));
    }

    @Test
    public void professionalPointCardsCountOnlyTheCardsLeftAfterADelete() throws Exception {
        login(1007);
        Activity hub = hub();
        tap(hub, R.id.text_sell_card);
        Activity pick = next(hub, ReleaseSellActivity_SellectCard.class);
        Activity form = cardForm(pick, R.id.xrv_rs_goods, R.id.item_sl_goods_name, R.id.item_sl_goods_layout, ReleaseSellActivity_Card_Professional.class);
        type(form, R.id.activity_releasesell_cardpwd_title_edit, "MyCard 150點 專業賣家");
        type(form, R.id.activity_releasesell_cardpwd_price_edit, "145");
        type(form, R.id.activity_releasesell_cardpwd_min_price_edit, "140");
        type(form, R.id.activity_releasesell_cardpwd_max_price_edit, "145");
        type(form, R.id.activity_releasesell_cardpwd_convert_edit, "140");
        addCard(form, R.id.comon_add_card_button, "MC555666777", "PW111222");
        // Two cards are added and the second is then removed. The count of one checked below shows
        // the removed card is left out of both the cards list and the stock.
        addCard(form, R.id.comon_add_card_button, "MC888999000", "PW333444");
        // the second card's edit icon -> its dialog's delete button
        ListView cards = form.findViewById(R.id.activity_releasesell_cardpwd_listview);
        // getChildAt(1) is the second row as laid out, which here is the second card added.
        tap(cards.getChildAt(1).findViewById(R.id.item_cardpwdlist_imageview));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_add_card_cancel_button));
        type(form, R.id.activity_releasesell_cardpwd_remark_edit, "付款後自動發卡");
        tap(form, R.id.activity_releasesell_cardpwd_submit_button);
        next(form, ReleaseSellActivity_Success.class);
        assertEquals(1, ((List<?>) newestGoods().get("cards")).size());
        assertEquals(1, newestGoods().get("iRemainNums"));
    }

    @Test
    public void releaseGameAccountWithAPhoto() throws Exception {
        login(1005);
        // A real 20 by 20 JPEG at quality 90 is written to the cache directory, so the path handed
        // to the form points at a file that can be decoded.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "role.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Sets the single row that PickPhotoTest.Images serves, then registers that provider under
        // the MediaStore authority. Media queries made by the app then find this photo.
        PickPhotoTest.Images.rows = new Object[][] {{photo.getPath(), "1", "Camera", "role.jpg"}};
        Robolectric.buildContentProvider(PickPhotoTest.Images.class).create(MediaStore.AUTHORITY);
        // The camera and storage permissions are granted up front, so the photo flow is not
        // stopped by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity form = next(gameWithCategory("原神", R.string.release_sell_game_goods_count), ReleaseSellActivity_Game_Account.class);
        // The empty account form is refused first with the title hint.
        assertMessage(form, R.id.submitButton, form.getString(R.string.release_sell_title_hint));
        type(form, R.id.titleEdit, "原神 滿級帳號");
        type(form, R.id.priceEdit, "2500");
        type(form, R.id.accountNameEdit, "traveler01");
        type(form, R.id.roleNameEdit, "旅行者");
        type(form, R.id.levelEdit, "60");
        type(form, R.id.jobEdit, "劍士");
        type(form, R.id.descriptionEdit, "含五星角色");
        // the photo cell -> the album -> the album screen answers with the photo picked
        tap(((RecyclerView) form.findViewById(R.id.imageRecycler)).getChildAt(0).findViewById(R.id.imageView));
        tap(dialog().findViewById(R.id.photo_album_label));
        // The album screen is only started for a result. The test never runs it and instead feeds
        // back the result it would return.
        Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(PickPhotoActivity.class.getName(), album.getComponent().getClassName());
        PhotoItem2 picked = new PhotoItem2();
        picked.setPath(photo.getPath());
        // The result carries a list of PhotoItem2 under EXTRA_IMAGE_LIST_SELECT. Only the path is
        // set, and it points at the file written above.
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("EXTRA_IMAGE_LIST_SELECT", new ArrayList<>(Arrays.asList(picked))));
        // settle() lets the form take in the returned photo before the submit.
        settle();
        tap(form, R.id.submitButton);
        next(form, ReleaseSellActivity_Success.class);
        assertEquals("03", newestGoods().get("cGoodsCates"));
        assertEquals("原神 滿級帳號", newestGoods().get("ncGoodsName"));
        // The server name comes from the first server kept in gameWithCategory, not from any field
        // typed on this form.
        assertEquals("亞洲服", newestGoods().get("vcServerName"));
        assertEquals("traveler01", newestGoods().get("accountname"));
        assertEquals("劍士", newestGoods().get("profession"));
        // A single stored image confirms the picked photo was sent along with the listing.
        assertEquals(1, ((List<?>) newestGoods().get("goodsimg")).size());
    }

    @Test
    public void releaseGameLeveling() throws Exception {
        login(1005);
        Activity form = next(gameWithCategory("英雄聯盟", R.string.release_sell_game_goods_agent), ReleaseSellActivity_Game_GameLeveling.class);
        // The empty leveling form is refused with the declarenumber hint.
        assertMessage(form, R.id.btn_submit_release_sell, form.getString(R.string.declarenumber_hint_message));
        type(form, R.id.et_ramrk_release_sell_gameleveling, "英雄聯盟 代練上鑽石");
        type(form, R.id.et_price_release_sell_gameleveling, "900");
        type(form, R.id.et_quantity_release_sell_gameleveling, "2");
        type(form, R.id.et_description_release_sell_gameleveling, "三天內完成");
        tap(form, R.id.btn_submit_release_sell);
        next(form, ReleaseSellActivity_Success.class);
        // "05" is the category code stored for the leveling category, and the price comes back as
        // 900.0.
        assertEquals("05", newestGoods().get("cGoodsCates"));
        assertEquals(900.0, newestGoods().get("dcPrice"));
    }

    @Test
    public void gameCurrencyStockBeyondTheIntRangeIsRefused() throws Exception {
        login(1005);
        Activity form = next(gameWithCategory("天堂M", R.string.release_sell_game_goods_game_coin), ReleaseSellActivity_Game_GameCurrency.class);
        // 99999999999 is above Integer.MAX_VALUE (2147483647), so an int cannot hold it. The
        // currency form has to answer with error_goods_stock_low and store nothing.
        assertRefusedWithoutNewGoods(form, R.id.btnNext, form.getString(R.string.error_goods_stock_low),
                new int[] {R.id.et_Remark1, R.id.et_userPrice, R.id.et_Volume, R.id.et_stock, R.id.et_remark},
                "天堂M 鑽石 大量", "300", "500", "99999999999", "線上交易");
    }

    @Test
    public void itemsStockBeyondTheIntRangeIsRefused() throws Exception {
        login(1005);
        Activity form = next(gameWithCategory("天堂M", R.string.release_sell_game_goods_game_tools), ReleaseSellActivity_Game_Gift_Recharge_Tools_MallTools_Other.class);
        // The same out-of-range stock on the item form gets that form's own message,
        // goods_quantity_invalid.
        assertRefusedWithoutNewGoods(form, R.id.goodsmanager_rl_bottomBtn, form.getString(R.string.goods_quantity_invalid),
                new int[] {R.id.release_goods_name_input, R.id.goodsmanager_r_goods_price, R.id.goodsmanager_r_stock_input, R.id.release_goods_desc_input},
                "天堂M 強化卷軸", "120", "99999999999", "角色內交易");
    }

    @Test
    public void packageByHandQuantityBeyondTheIntRangeIsRefused() throws Exception {
        login(1005);
        Activity form = manualPackageForm(packageScreen());
        // On the by-hand package form the too-large quantity gets the quantity-zero hint, and no
        // goods is added.
        assertRefusedWithoutNewGoods(form, R.id.bt_publish_pack_sale, form.getString(R.string.release_sale_hint_quantity_zero),
                new int[] {R.id.et_pack_sale_titleinfo, R.id.et_packinfo_sale_priceinfo, R.id.et_pack_sale_quantity, R.id.et_pack_sale_description},
                "天堂M 新手禮包 序號", "80", "99999999999", "付款後手動發送序號");
    }

    @Test
    public void gameLevelingQuantityBeyondTheIntRangeIsRefused() throws Exception {
        login(1005);
        Activity form = next(gameWithCategory("英雄聯盟", R.string.release_sell_game_goods_agent), ReleaseSellActivity_Game_GameLeveling.class);
        // On the leveling form the too-large quantity gets goodsnumber_hint_message, and no goods
        // is added.
        assertRefusedWithoutNewGoods(form, R.id.btn_submit_release_sell, form.getString(R.string.goodsnumber_hint_message),
                new int[] {R.id.et_ramrk_release_sell_gameleveling, R.id.et_price_release_sell_gameleveling, R.id.et_quantity_release_sell_gameleveling, R.id.et_description_release_sell_gameleveling},
                "英雄聯盟 代練上鑽石", "900", "99999999999", "三天內完成");
    }

    @Test
    public void gameLevelingFormWithoutAStoredUserCloses() throws Exception {
        login(1005);
        Activity gameScreen = gameWithCategory("英雄聯盟", R.string.release_sell_game_goods_agent);
        // The form intent is captured from the game screen rather than launched, so the stored
        // user can be cleared before the form is created.
        Intent intent = shadowOf(gameScreen).getNextStartedActivity();
        ShopApplication.setUserInfor(null);
        Activity form = Robolectric.buildActivity(ReleaseSellActivity_Game_GameLeveling.class, intent).setup().get();
        // setup() takes the form through create, start and resume. Being finishing right after
        // shows the form closes itself when no user is stored.
        assertTrue(form.isFinishing());
    }

    @Test
    public void releaseGamePackageAutomaticallyAndByHand() throws Exception {
        login(1005);
        Activity pack = packageScreen();
        // Automatic delivery: the codes are entered on the form and sent one by one.
        tap(pack, R.id.btn_next);
        Activity auto = next(pack, ReleaseSellActivity_Card_Package_Auto.class);
        type(auto, R.id.activity_cardpackage_goodsname_input, "天堂M 新手禮包 自動發送");
        type(auto, R.id.activity_cardpackage_price_input, "75");
        // The password is left empty. The code alone is enough for the listing to be stored with a
        // stock of 1.
        addCard(auto, R.id.activity_cardpackage_add_goods, "TTM-0001", "");
        type(auto, R.id.activity_cardpackage_desc_input, "付款後自動發送序號");
        tap(auto, R.id.activity_cardpackage_submitbtn);
        next(auto, ReleaseSellActivity_Success.class);
        // "09" is the category code stored for packages, and it is the same for both delivery
        // modes.
        assertEquals("09", newestGoods().get("cGoodsCates"));
        assertEquals(75.0, newestGoods().get("dcPrice"));
        assertEquals(1, newestGoods().get("iRemainNums"));
        // By hand: the seller sends each code himself.
        Activity form = manualPackageForm(pack);
        type(form, R.id.et_pack_sale_titleinfo, "天堂M 新手禮包 序號");
        // A price of 0 is refused with release_things_price_min, then 80 is accepted on the same
        // form.
        type(form, R.id.et_packinfo_sale_priceinfo, "0");
        assertMessage(form, R.id.bt_publish_pack_sale, form.getString(R.string.release_things_price_min));
        type(form, R.id.et_packinfo_sale_priceinfo, "80");
        type(form, R.id.et_pack_sale_quantity, "5");
        type(form, R.id.et_pack_sale_description, "付款後手動發送序號");
        tap(form, R.id.bt_publish_pack_sale);
        next(form, ReleaseSellActivity_Success.class);
        assertEquals("09", newestGoods().get("cGoodsCates"));
        assertEquals(301, newestGoods().get("iCardCatesId"));
        // By hand, the stock comes from the quantity typed, 5, unlike the automatic form, where it
        // follows the number of codes added.
        assertEquals(5, newestGoods().get("iRemainNums"));
    }
}
