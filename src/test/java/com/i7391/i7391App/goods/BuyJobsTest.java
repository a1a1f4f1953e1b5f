/*
 * Drives the browse-and-buy flows by taps from the main screen and checks both the screens and the
 * server fake's state (goods, cart, orders, qaThreads, chargeCodes, smsInbox). The flows cover
 * searching, goods detail and its Q&A, the seller's other goods, the cart, ordering, payment and
 * goods assigned to the user. Most tests sign in first, then reach a shared starting point through
 * a helper. The helpers are buyNow (order made, pay-type screen), secondCheck (order made, device
 * mismatched), cart (two diamonds in the cart), assignedToMe and buyNowOrderScreen. lastOrder
 * reads the newest order those flows leave behind. Some tests change server state before the
 * screens load it, such as photos, threads, an extra card or the bound device, so the order of
 * these steps matters.
 */
package com.i7391.i7391App.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.MainActivity;
import com.i7391.i7391App.activity.goods.GoodsDetailFragmentActivity;
import com.i7391.i7391App.activity.goods.GoodsListActivity;
import com.i7391.i7391App.activity.goods.SearchActivity;
import com.i7391.i7391App.activity.goods.SellerGoodsListActivity;
import com.i7391.i7391App.activity.me.MyPleasureActivity;
import com.i7391.i7391App.activity.message.goods.GoodsMsgSendCardActivity;
import com.i7391.i7391App.activity.message.goods.MyGoodsLeaveMessageListSellerActivity;
import com.i7391.i7391App.activity.ordercreate.CreateOrderNewActivity;
import com.i7391.i7391App.activity.ordercreate.CreateOrderShoppingCartActivity;
import com.i7391.i7391App.activity.ordercreate.NewOrderPayNotSecureIpActivity;
import com.i7391.i7391App.activity.ordercreate.NewOrderPayPwdActivity;
import com.i7391.i7391App.activity.ordercreate.OrderPayTypeListActivity;
import com.i7391.i7391App.activity.ordercreate.PayResultActivity;
import com.i7391.i7391App.activity.ordercreate.SafetyCodePayActivity;
import com.i7391.i7391App.activity.ordercreate.SafetyCodePayOutTimeActivity;
import com.i7391.i7391App.activity.ordercreate.SafetyPhonePayActivity;
import com.i7391.i7391App.activity.ordercreate.ShoppingCartListActivity;
import com.i7391.i7391App.util.PrefsHelper;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;

/** Browse-and-buy jobs (search, goods detail, Q&A, cart, order, payment, goods assigned to me), each from the main screen by taps. */
public class BuyJobsTest extends BuyScreens {

    @Test
    public void searchGoodsByKeyword() throws Exception {
        // signIn is called with the user id alone here, and with a second flag in the appeal
        // tests.
        signIn(1001);
        MainActivity main = mainTab(R.id.btn_NaviHome);
        SearchActivity search = open(main, main.findViewById(R.id.home_fragment).findViewById(R.id.left_text));
        EditText input = search.findViewById(R.id.search_input);
        type(input, "鑽石");
        // Sends the keyboard's search action, since the search is run from the editor action
        // rather than a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        Activity list = next(search, GoodsListActivity.class);
        row(list.findViewById(R.id.listView_goods), "天堂M 鑽石");
        // Search history is stored under a key that carries the user id 1001, and it must be
        // non-empty after one search.
        assertTrue(((String) PrefsHelper.get(search, "SearchHistoryKey_1001", "")).length() > 0);
    }

    @Test
    public void browseAsAGuest() throws Exception {
        // No signIn is done here, so the detail is opened as a guest.
        Activity detail = diamond();
        assertTrue(shows(detail, "天堂M 鑽石") && shows(detail, "500 TWD"));
    }

    @Test
    public void viewGoodsDetailWithItsQuestions() throws Exception {
        signIn(1001);
        Activity detail = diamond();
        // The title text is matched with a leading space, as the detail renders it; onScreen also
        // requires it to lie within the visible screen.
        assertTrue(onScreen(detail, shown(detail.getWindow().getDecorView(), " 天堂M 鑽石")));
        assertTrue(onScreen(detail, shown(detail.getWindow().getDecorView(), "500 TWD")));
        // The second tab holds the text checked below.
        tap(detail, R.id.tab2);
        assertTrue(shows(detail, "付款後24小時內移交。"));
    }

    /** A 1x1 JPEG as the release form sends photos (Base64). */
    static final String PHOTO = "/9j/4AAQSkZJRgABAQEASABIAAD/2wBDAP//////////////////////////////////////////////////////////////////////////////////////wgALCAABAAEBAREA/8QAFBABAAAAAAAAAAAAAAAAAAAAAP/aAAgBAQABPxA=";

    @Test
    public void viewAnAccountWithItsAttributesAndPhotos() throws Exception {
        signIn(1001);
        // Gives G1002 one photo before the detail loads, so the image container is shown.
        server.state().goods("G1002").put("goodsimg", java.util.Arrays.asList(PHOTO));
        // The home list row and the detail title differ in their leading spaces, and both are
        // matched exactly.
        Activity detail = detail(R.id.recycler_main_10_recommend, "原神 帳號", "   原神 帳號");
        assertTrue(detail.findViewById(R.id.image_container).isShown());
        assertTrue(shows(detail, "劍士"));
        // The account button opens a dialog listing the attributes, "劍士" among them.
        tap(detail, R.id.account_button);
        assertTrue(dialogText().contains("劍士"));
    }

    @Test
    public void addGoodsToCart() throws Exception {
        signIn(1001);
        tap(diamond(), R.id.cartButton);
        assertEquals(1, server.state().cart.size());
        // One tap adds one cart row with GoodsNum 1.
        assertEquals(1, server.state().cart.get(0).get("GoodsNum"));
    }

    @Test
    public void aBuyerOnTheSellersBlacklistCannotAddToTheCart() throws Exception {
        // User 1006 is expected to be refused: a dialog naming the blacklist appears and the cart
        // stays empty.
        signIn(1006);
        tap(diamond(), R.id.cartButton);
        assertTrue(dialogText().contains("黑名單"));
        assertTrue(server.state().cart.isEmpty());
    }

    @Test
    public void seeTheSellersOtherGoods() throws Exception {
        signIn(1001);
        Activity detail = diamond();
        Activity seller = open(detail, detail.findViewById(R.id.sellerGoodsButton));
        assertTrue(seller instanceof SellerGoodsListActivity);
        ListView rows = seller.findViewById(R.id.listView);
        row(rows, "天堂M 鑽石");
        // The filter popup is a separate window, so popup searches the window manager's views for
        // its list.
        tap(seller, R.id.rl_filter_favorite);
        click(shown(popup(seller, R.id.lv_filter), "帳號"));
        row(rows, "原神 帳號");
    }

    /** Detail -> buy now -> role and level -> the order is made; the pay-type screen. */
    Activity buyNow(Activity detail) throws Exception {
        Activity create = open(detail, detail.findViewById(R.id.buyNowButton));
        assertTrue(create instanceof CreateOrderNewActivity);
        // The first tap, with no role name, must be refused before any order is made.
        tap(create, R.id.btn_buy_now);
        assertTrue(dialogText().contains("請輸入角色名"));
        type(create, R.id.role_name, "勇者");
        type(create, R.id.level_rank, "50");
        tap(create, R.id.btn_buy_now);
        // A created order starts in state "01", which the payment tests expect to turn into "02".
        assertEquals("01", lastOrder().get("vcOrderState"));
        return next(create, OrderPayTypeListActivity.class);
    }

    Map<String, Object> lastOrder() {
        // The newest order is the last in the list; with no orders this throws
        // IndexOutOfBoundsException.
        return server.state().orders.get(server.state().orders.size() - 1);
    }

    @Test
    public void buyNowAndPayWithThePaymentPassword() throws Exception {
        signIn(1001);
        // An empty device string is set before ordering; secondCheck sets a different device,
        // which sends payment to the second-check screen instead.
        server.state().userById(1001).device = "";
        Activity payTypes = buyNow(diamond());
        Map<String, Object> o = lastOrder();
        Activity pwd = open(payTypes, payTypes.findViewById(R.id.btn_on_pay));
        assertTrue(pwd instanceof NewOrderPayPwdActivity);
        // A wrong password first must show the password error and leave the order unpaid.
        type(pwd, R.id.ll_pwd_edt, "wrong1");
        tap(pwd, R.id.bt_call_comfirm);
        assertTrue(dialogText().contains("支付密碼錯誤"));
        type(pwd, R.id.ll_pwd_edt, "pay11111");
        tap(pwd, R.id.bt_call_comfirm);
        assertEquals("02", o.get("vcOrderState"));
        // compareTo is used, so a balance of 4500 with any scale passes, where equals would also
        // compare scale.
        assertEquals(0, new BigDecimal("4500").compareTo(server.state().userById(1001).balance));
        // Payment lowers the stock of G1001, expected to be 9 afterwards.
        assertEquals(9, server.state().goods("G1001").get("iRemainNums"));
        assertTrue(next(pwd) instanceof PayResultActivity);
    }

    /** A new order, paid from a device the account is not bound to: the second-check screen. */
    Activity secondCheck(int uid) throws Exception {
        signIn(uid);
        Activity payTypes = buyNow(diamond());
        // The device is changed only after buyNow, so making the order is untouched and only the
        // pay step sees the mismatch.
        server.state().userById(uid).device = "another phone";
        return open(payTypes, payTypes.findViewById(R.id.btn_on_pay));
    }

    @Test
    public void payFromAnotherDeviceWithAnSmsCode() throws Exception {
        Activity choose = secondCheck(1001);
        assertTrue(choose instanceof NewOrderPayNotSecureIpActivity);
        Activity sms = open(choose, choose.findViewById(R.id.cellphone_msg_button));
        assertTrue(sms instanceof SafetyCodePayActivity);
        // Asking for the code makes the server fake keep it in chargeCodes under the user id,
        // where the test reads it.
        tap(sms, R.id.send_code_text);
        type(sms, R.id.edit_code, server.state().chargeCodes.get(1001));
        type(sms, R.id.edit_password, "pay11111");
        tap(sms, R.id.confirm_button);
        assertEquals("02", lastOrder().get("vcOrderState"));
    }

    @Test
    public void payAfterAPhoneCheck() throws Exception {
        Activity choose = secondCheck(1001);
        Activity phone = open(choose, choose.findViewById(R.id.phone_verify_button));
        assertTrue(phone instanceof SafetyPhonePayActivity);
        // The phone check must report success before the code is typed.
        tap(phone, R.id.phone_verify_submit);
        assertTrue(shows(phone, "電話驗證成功"));
        type(phone, R.id.phone_verify_input_text, server.state().chargeCodes.get(1001));
        tap(phone, R.id.safety_top_up_confirm_button);
        assertEquals("02", lastOrder().get("vcOrderState"));
    }

    @Test
    public void payWithACodeTextedFromThePhoneWhenNoSmsCame() throws Exception {
        Activity choose = secondCheck(1002);
        Activity sms = open(choose, choose.findViewById(R.id.cellphone_msg_button));
        Activity noSms = open(sms, sms.findViewById(R.id.payOutTime_text));
        assertTrue(noSms instanceof SafetyCodePayOutTimeActivity);
        String tip = ((TextView) noSms.findViewById(R.id.payOutTime_tip_text)).getText().toString();
        // (?s) lets .* cross line breaks, so the digits after "簡訊：" are kept wherever they sit in
        // the tip; if that text is absent, replaceAll returns the whole tip.
        String code = tip.replaceAll("(?s).*簡訊：(\\d+).*", "$1");
        tap(noSms, R.id.resend_button);
        // Resending before any SMS is in the inbox must leave the order unpaid.
        assertEquals("01", lastOrder().get("vcOrderState"));
        // Records the code in smsInbox, as if texted from the phone; the second resend then finds
        // it.
        server.state().smsInbox.put("61234567", code);
        tap(noSms, R.id.resend_button);
        type(noSms, R.id.edit_password, "pay22222");
        tap(noSms, R.id.confirm_button);
        assertEquals("02", lastOrder().get("vcOrderState"));
    }

    @Test
    public void openTheQuestionsToAskTheSeller() throws Exception {
        signIn(1001);
        Activity detail = diamond();
        tap(detail, R.id.tab2);
        // On the Q&A tab the favoriteButton id opens the ask-the-seller screen.
        Activity ask = open(detail, detail.findViewById(R.id.favoriteButton));
        assertTrue(ask instanceof GoodsMsgSendCardActivity);
        tap(ask, R.id.sendButton);
        // Sending with nothing chosen is refused.
        assertTrue(dialogText().contains("請選擇要提交的留言内容"));
        row(ask.findViewById(R.id.listView), "請問還有庫存嗎？");
    }

    /** 25 questions on 天堂M 鑽石: page 2 pulled up on the Q&A tab, then back to the detail from another screen; no row twice. */
    @Test
    public void returningToTheQuestionsShowsEachQuestionOnce() throws Exception {
        signIn(1001);
        Map<String, Object> thread = server.state().qaThreads.get(0);
        // Adds 24 copies of thread 0 with iIDs 100 to 123, for 25 threads in all.
        for (int i = 0; i < 24; i++) {
            Map<String, Object> t = new java.util.HashMap<>(thread);
            t.put("iID", 100 + i);
            server.state().qaThreads.add(t);
        }
        Activity list = homeList(R.id.recycler_main_10_hot_game, "天堂M");
        click(shown(row(list.findViewById(R.id.listView_goods), " 天堂M 鑽石"), " 天堂M 鑽石"));
        // The detail is built from the intent the list started, through an ActivityController, so
        // the test can drive its lifecycle later.
        org.robolectric.android.controller.ActivityController<GoodsDetailFragmentActivity> screen = org.robolectric.Robolectric
                .buildActivity(GoodsDetailFragmentActivity.class, org.robolectric.Shadows.shadowOf(list).getNextStartedActivity()).setup();
        settle();
        Activity detail = screen.get();
        tap(detail, R.id.tab2);
        ListView rows = detail.findViewById(R.id.containerLayout).findViewById(R.id.lv_pull_refresh_list);
        // Footers are excluded from the count; the first page holds 20 rows and the pull-up loads
        // the remaining 5.
        assertEquals(20, rows.getCount() - rows.getFooterViewsCount());
        pullUp(rows);
        assertEquals(25, rows.getCount() - rows.getFooterViewsCount());
        // Stopping and restarting the detail reloads it; the count must stay 25, so no page is
        // appended twice.
        screen.pause().stop();
        screen.restart().start().resume();
        settle();
        assertEquals(25, rows.getCount() - rows.getFooterViewsCount());
    }

    /** Two 天堂M 鑽石 in the cart (added on its detail), then the cart from the detail's cart icon. */
    Activity cart() throws Exception {
        signIn(1001);
        Activity detail = diamond();
        // Two taps put GoodsNum 2 on one cart row, which later tests rely on (3 after one
        // increment, iBuyNums 2).
        tap(detail, R.id.cartButton);
        tap(detail, R.id.cartButton);
        Activity cart = open(detail, detail.findViewById(R.id.right_icon));
        assertTrue(cart instanceof ShoppingCartListActivity);
        return cart;
    }

    @Test
    public void changeTheQuantityInTheCart() throws Exception {
        Activity cart = cart();
        tap(row(cart.findViewById(R.id.list), "天堂M 鑽石").findViewById(R.id.increment));
        assertEquals(3, server.state().cart.get(0).get("GoodsNum"));
    }

    @Test
    public void deleteGoodsFromTheCart() throws Exception {
        Activity cart = cart();
        // The 編輯 button switches the cart to edit mode, where rows can be selected for deletion.
        tap(shown(cart.getWindow().getDecorView(), "編輯"));
        tap(row(cart.findViewById(R.id.list), "天堂M 鑽石").findViewById(R.id.select));
        tap(cart, R.id.delete);
        assertTrue(server.state().cart.isEmpty());
    }

    @Test
    public void orderFromTheCart() throws Exception {
        Activity cart = cart();
        View handle = row(cart.findViewById(R.id.list), "天堂M 鑽石").findViewById(R.id.order_handle);
        Activity create = open(cart, handle.findViewById(R.id.navibutton_rlayout));
        assertTrue(create instanceof CreateOrderShoppingCartActivity);
        type(create, R.id.activity_create_order_player_role_info_input, "勇者");
        type(create, R.id.activity_create_order_player_server_range_input, "50");
        // Order count taken before the tap, so exactly one new order is expected, at index orders.
        int orders = server.state().orders.size();
        tap(create, R.id.activity_create_order_buy_now);
        assertEquals(orders + 1, server.state().orders.size());
        assertEquals(2, server.state().orders.get(orders).get("iBuyNums"));
        // Ordering from the cart removes the row from the cart.
        assertTrue(server.state().cart.isEmpty());
        assertTrue(next(create) instanceof OrderPayTypeListActivity);
    }

    /** Two 天堂M 鑽石 of 500 TWD ordered from the cart: one more makes the total 1500, one less again 1000. */
    @Test
    public void theOrderTotalFollowsTheQuantityChangedOnTheCartOrder() throws Exception {
        Activity cart = cart();
        View handle = row(cart.findViewById(R.id.list), "天堂M 鑽石").findViewById(R.id.order_handle);
        Activity create = open(cart, handle.findViewById(R.id.navibutton_rlayout));
        TextView total = create.findViewById(R.id.activity_create_order_game_card_claim_total_alt);
        // Two at 500 TWD gives 1000; the increase button also updates the stored cart row to 3
        // (1500), and the decrease button brings the total back to 1000.
        assertEquals("1000", total.getText().toString());
        tap(create, R.id.activity_game_card_claim_item_increase_button);
        assertEquals(3, server.state().cart.get(0).get("GoodsNum"));
        assertEquals("1500", total.getText().toString());
        tap(create, R.id.activity_game_card_claim_item_decrease_button);
        assertEquals("1000", total.getText().toString());
    }

    /** Goods assigned to me: the Me tab's 向往購 entry. */
    Activity assignedToMe() throws Exception {
        signIn(1001);
        MainActivity main = mainTab(R.id.btn_NaviSearch);
        // The entry is found by its text 向往購 inside the search fragment of the Me tab.
        Activity pleasure = open(main, shown(main.findViewById(R.id.search_fragment), "向往購"));
        assertTrue(pleasure instanceof MyPleasureActivity);
        return pleasure;
    }

    @Test
    public void refuseGoodsASellerAssignedToMe() throws Exception {
        Activity pleasure = assignedToMe();
        tap(row(pleasure.findViewById(R.id.list_view), "原神 創世結晶").findViewById(R.id.pleasure_del_btn));
        // The confirm button in the dialog is needed; refusing sets iAssignUserId of G2001 to 0.
        tap(dialog().findViewById(R.id.dialog_confirm));
        assertEquals(0, server.state().goods("G2001").get("iAssignUserId"));
    }

    @Test
    public void openGoodsASellerAssignedToMe() throws Exception {
        Activity pleasure = assignedToMe();
        Activity detail = open(pleasure, row(pleasure.findViewById(R.id.list_view), "原神 創世結晶").findViewById(R.id.pleasure_buy_btn));
        assertTrue(detail instanceof GoodsDetailFragmentActivity);
        assertTrue(shows(detail, "原神 創世結晶"));
    }

    @Test
    public void sellerHidesAndPostponesAQuestion() throws Exception {
        signIn(1005, true);
        MainActivity main = mainTab(R.id.btn_NaviSearch);
        // The entry text carries the count of open questions, (1) for user 1005.
        Activity list = open(main, shown(main.findViewById(R.id.search_fragment), "買家提問(1)"));
        assertTrue(list instanceof MyGoodsLeaveMessageListSellerActivity);
        ListView rows = list.findViewById(R.id.listView);
        tap(row(rows, "請問帳號有綁定手機嗎？").findViewById(R.id.otb3).findViewById(R.id.navibutton_rlayout));
        // The dialog is dismissed with cancel, yet the stored thread at index 1 is expected to be
        // hidden.
        tap(dialog().findViewById(R.id.dialog_cancel));
        assertEquals(true, server.state().qaThreads.get(1).get("bIsHidden"));
        tap(row(rows, "請問帳號有綁定手機嗎？").findViewById(R.id.otb4).findViewById(R.id.navibutton_rlayout));
        // The otb4 button then marks the same thread bIsNotAnswer.
        assertEquals(true, server.state().qaThreads.get(1).get("bIsNotAnswer"));
    }

    /** The list of the filter popup the screen shows. */
    static ListView popup(Activity a, int listId) {
        ListView found = null;
        // Popups are separate windows, so every view held by the shadow window manager is
        // searched.
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(a.getWindowManager())).getViews()) {
            // Keeps the first match; returns null when no window holds the list.
            found = found != null ? found : (ListView) v.findViewById(listId);
        }
        return found;
    }

    @Test
    public void filterAGameListByServerAndType() throws Exception {
        signIn(1001);
        Activity list = homeList(R.id.recycler_main_10_recommend, "原神 帳號");
        ListView rows = list.findViewById(R.id.listView_goods);
        tap(list, R.id.rl_goods_server);
        click(shown(popup(list, R.id.listView_filter), "亞洲服"));
        assertTrue(shows(list, "亞洲服"));
        row(rows, "原神 帳號");
        tap(list, R.id.rl_goods_type);
        click(shown(popup(list, R.id.listView_filter), "帳號"));
        row(rows, "原神 帳號");
        assertFalse(shows(rows, "原神 創世結晶"));
    }

    @Test
    public void filterACardListByCardPoints() throws Exception {
        signIn(1001);
        // Copies C2001 into a mutable map and overrides its ids and names to make a second card,
        // C2002, at 300 points; Map.of only supplies the overrides.
        Map<String, Object> card300 = new java.util.HashMap<>(server.state().goods("C2001"));
        card300.putAll(Map.of("vcGoodsNo", "C2002", "ncGoodsName", "MyCard 儲值卡", "iServerId", 300, "iCardPointsId", 300, "vcServerName", "300點"));
        server.state().goods.add(card300);
        Activity list = homeList(R.id.recycler_main_10_hot_cards, "MyCard 點數卡");
        ListView rows = list.findViewById(R.id.listView_goods);
        row(rows, "MyCard 點數卡");
        tap(list, R.id.rl_goods_card);
        click(shown(popup(list, R.id.listView_filter), "300點"));
        assertTrue(shows(list, "300點"));
        row(rows, "MyCard 儲值卡");
        // After filtering to 300點 the 300-point card shows and no 150點 row remains.
        assertFalse(shows(rows, "150點"));
    }

    /** The point-card tab: its pager swiped to the second page, then the first page's tab tapped; the pager goes back to it. */
    @Test
    public void aCardTabTappedAfterASwipeShowsItsPage() throws Exception {
        MainActivity main = mainTab(R.id.btn_NaviShopCar);
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.card_index_viewpager);
        assertTrue(pager.isShown() && pager.getWidth() > 0);
        // Builds a drag by hand, with no signIn: down at 90% of the width, 8 moves of 10% of the
        // width 20 ms apart, and up at 200 ms at 10% of the width.
        long t = android.os.SystemClock.uptimeMillis();
        float right = pager.getWidth() * 0.9f, y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, right, y, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, right - pager.getWidth() * 0.1f * i, y, 0));
        }
        // The left drag of 80% of the width must move the pager to page 1.
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, right - pager.getWidth() * 0.8f, y, 0));
        settle();
        assertEquals(1, pager.getCurrentItem());
        // Tapping the first tab must bring the pager back to page 0, which shows that the tabs
        // follow a swipe.
        tap(main.findViewById(R.id.index_0).findViewById(R.id.navibutton_rlayout));
        assertEquals(0, pager.getCurrentItem());
    }

    /** User 1001 signed in, 天堂M 鑽石's detail → buy now: the order screen, nothing typed yet. */
    private Activity buyNowOrderScreen() throws Exception {
        signIn(1001);
        Activity detail = diamond();
        return open(detail, detail.findViewById(R.id.buyNowButton));
    }

    /** Buy now, three 天堂M 鑽石 chosen, the screen left and shown again (its detail reloads): the order is for the count whose total is shown. */
    @Test
    public void buyNowOrdersTheCountWhoseTotalIsShownAfterTheScreenReturns() throws Exception {
        Activity create = buyNowOrderScreen();
        // Two taps on plus from the default count give 3, shown as a total of 1500.
        tap(create, R.id.plus_btn);
        tap(create, R.id.plus_btn);
        TextView total = create.findViewById(R.id.total_number);
        assertEquals("1500", total.getText().toString());
        // Pausing and resuming reloads the detail; the order must then be for the count matching
        // the total shown, total = 500 × iBuyNums.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(create);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(create);
        settle();
        type(create, R.id.role_name, "勇者");
        type(create, R.id.level_rank, "50");
        tap(create, R.id.btn_buy_now);
        assertEquals(total.getText().toString(), "" + 500 * (Integer) lastOrder().get("iBuyNums"));
    }

    /** Buy now with a role memo holding "&": the order keeps the memo as typed. */
    @Test
    public void aRoleMemoWithAnAmpersandReachesTheOrderWhole() throws Exception {
        Activity create = buyNowOrderScreen();
        type(create, R.id.role_name, "勇者");
        type(create, R.id.level_rank, "50");
        // The memo holds "&"; the stored order must keep it whole, not cut at the ampersand.
        type(create, R.id.role_description, "晚上8點後&週末皆可");
        tap(create, R.id.btn_buy_now);
        assertEquals("晚上8點後&週末皆可", lastOrder().get("ncAccountRoleMemo"));
    }

    /** The goods detail's Q&A fragments, made as the framework makes each fragment it restores (the phone turned, the process restored): without arguments. */
    @Test
    public void goodsDetailAnswerFragmentsCanBeMadeAsTheFrameworkRestoresThem() {
        Class<?>[] fragments = {com.i7391.i7391App.fragment.goodsdetail.GoodsDetailFragment2_2.class,
                com.i7391.i7391App.fragment.goodsdetail.GoodsDetailFragment2_1.class,
                com.i7391.i7391App.fragment.goodsdetail.GoodsDetailAllAnswerFragment.class,
                com.i7391.i7391App.fragment.goodsdetail.GoodsDetailMyAnswerFragment.class};
        for (Class<?> fragment : fragments) {
            // Fragment.instantiate uses the no-argument constructor, as the framework does on
            // restore; a fragment lacking one makes it throw and fail the test.
            assertTrue(fragment.isInstance(android.support.v4.app.Fragment.instantiate(org.robolectric.RuntimeEnvironment.getApplication(), fragment.getName())));
        }
    }
}
