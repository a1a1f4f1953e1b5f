/*
 * Drives the order screens through the UI: it signs in, opens an entry of the Me tab, taps an
 * order row's action buttons and dialogs, then reads the order's fields in server.state() to see
 * what the action did. Helpers inherited from OrderScreens and its base do the navigation: meEntry
 * opens an entry's screen, row and button find views by shown text, and next returns the activity
 * a screen started. Some tests first edit seeded orders or goods in server.state() so that a
 * button appears or an action is refused.
 */
package com.i7391.i7391App.orderhandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.MainActivity;
import com.i7391.i7391App.activity.orderhandle.OrderAppealCancleActivity;
import com.i7391.i7391App.activity.orderhandle.OrderCardActivity;
import com.i7391.i7391App.activity.orderhandle.OrderDetailActivity;
import com.i7391.i7391App.activity.orderhandle.OrderListActivity;
import com.i7391.i7391App.activity.orderhandle.OrderReceiveActivity;
import com.i7391.i7391App.activity.orderhandle.OrderReceiveResultActivity;
import com.i7391.i7391App.activity.orderhandleseller.OrderCardSellerActivity;
import com.i7391.i7391App.activity.orderhandleseller.OrderChangePriceActivity;
import com.i7391.i7391App.activity.orderhandleseller.OrderEvaluateBuyersActivity;
import com.i7391.i7391App.fragment.main.MeMenuItem;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Order jobs of buyer and seller, from the Me tab's order tiles (OrderListActivity) on, against the stand-in server. */
public class OrderJobsTest extends OrderScreens {
    /**
     * Numbers of seeded orders, one for each starting situation; they are also the text by which
     * rows are found.
     */
    static final String PAID = "20240101000001", UNPAID = "20240101000002", CARDS = "20240101000003", RECEIVED = "20240101000004";

    /**
     * Button labels are read from resources, so the tests follow the app's own strings.
     */
    private static String label(Activity a, int string) {
        return a.getString(string);
    }

    @Test
    public void sellerDeliversAPaidOrder() throws Exception {
        signIn(1005, true);
        // Entry 4 opens an OrderListActivity in which the PAID row shows; button throws an
        // AssertionError if no row or label matches.
        Activity list = meEntry(4);
        assertTrue(list instanceof OrderListActivity);
        tap(button(list, PAID, label(list, R.string.order_operation_handle_over_goods)));
        // Delivery asks for confirmation first; only dialog_confirm sends it, after which the
        // server holds state 03.
        tap(dialog().findViewById(R.id.dialog_confirm));
        assertEquals("03", order(PAID).get("vcOrderState"));
    }

    @Test
    public void buyerClosesAnUnpaidOrderWithAReason() throws Exception {
        signIn(1001, false);
        Activity list = meEntry(3);
        tap(button(list, UNPAID, label(list, R.string.order_operation_close_trade)));
        Activity cancel = next(list);
        assertTrue(cancel instanceof OrderAppealCancleActivity);
        // Finishing before a reason is picked does not submit; a dialog names the missing reason
        // instead.
        tap(cancel.findViewById(R.id.tv_finish));
        assertTrue(dialogText().contains(cancel.getString(R.string.order_ui_cancle_appeal_reason)));
        // Opens the reason picker; accepting it with its own tv_finish makes the later submit
        // store 不想買了 as ncCancelDesc.
        tap(cancel.findViewById(R.id.order_appeal_reason));
        tap(dialog().findViewById(R.id.tv_finish));
        tap(cancel.findViewById(R.id.tv_finish));
        assertEquals("04", order(UNPAID).get("vcOrderState"));
        assertEquals("不想買了", order(UNPAID).get("ncCancelDesc"));
    }

    @Test
    public void sellerLowersThePriceOfAnUnpaidOrder() throws Exception {
        signIn(1005, true);
        Activity list = meEntry(3);
        tap(button(list, UNPAID, label(list, R.string.order_operation_change_price)));
        Activity change = next(list);
        assertTrue(change instanceof OrderChangePriceActivity);
        // 1500 is submitted first and leaves the state at 01, so that price is not accepted; 1000
        // then moves the state to 10 and is stored as changed_price.
        type((EditText) change.findViewById(R.id.order_handle_price_seller), "1500");
        tap(change.findViewById(R.id.order_handle_submit));
        assertEquals("01", order(UNPAID).get("vcOrderState"));
        type((EditText) change.findViewById(R.id.order_handle_price_seller), "1000");
        tap(change.findViewById(R.id.order_handle_submit));
        assertEquals("10", order(UNPAID).get("vcOrderState"));
        assertEquals(new BigDecimal("1000"), order(UNPAID).get("changed_price"));
    }

    @Test
    public void buyerAgreesToAChangedPrice() throws Exception {
        // Puts the order straight into the state the seller's price change leaves it in: state 10,
        // with the original and changed prices.
        Map<String, Object> o = order(UNPAID);
        o.put("vcOrderState", "10");
        o.put("original_price", o.get("dcPrice"));
        o.put("changed_price", new BigDecimal("1000"));
        signIn(1001, false);
        Activity list = meEntry(3);
        tap(button(list, UNPAID, label(list, R.string.order_operation_buyer_payment)));
        // The payment dialog shows the changed price; cancel_key is the control that accepts it,
        // after which dcPrice becomes 1000 and the state 11.
        assertTrue(dialogText().contains("1000"));
        tap(dialog().findViewById(R.id.cancel_key));
        assertEquals("11", o.get("vcOrderState"));
        assertEquals(new BigDecimal("1000"), o.get("dcPrice"));
    }

    /** The seeded card goods are delivered by hand (tiDeliverType 2): no cards to take; released for automatic delivery, the cards are there. */
    @Test
    public void buyerTakesTheCardsOfAutoDeliveredGoodsThenConfirmsReceiptAndRates() throws Exception {
        signIn(1001, false);
        Activity list = meEntry(5);
        assertTrue(!shows(row(list, R.id.order_list, CARDS), label(list, R.string.order_operation_take_card)));
        server.state().goods("C2001").put("tiDeliverType", 1);
        // meEntry is called again after the goods change, so the list is loaded anew and shows the
        // take-card button.
        list = meEntry(5);
        tap(button(list, CARDS, label(list, R.string.order_operation_take_card)));
        Activity cards = next(list);
        assertTrue(cards instanceof OrderCardActivity);
        assertTrue(shows(cards.findViewById(R.id.list_view), "MC0001"));
        // The list screen is still alive behind the card screen, so its buttons can be tapped
        // without going back.
        tap(button(list, CARDS, label(list, R.string.order_operation_receive_goods)));
        Activity receive = next(list);
        assertTrue(receive instanceof OrderReceiveActivity);
        // User 1005's balance is read before confirming, so the 300 credited on receipt can be
        // checked exactly.
        BigDecimal before = server.state().userById(1005).balance;
        // Submitting before cb_agree_terms is ticked only shows a notice; the second tap, after
        // ticking it, goes through.
        tap(receive.findViewById(R.id.bt_to_work));
        assertTrue(dialogText().contains("請確認收貨後再提交評論"));
        tap(receive.findViewById(R.id.cb_agree_terms));
        tap(receive.findViewById(R.id.bt_to_work));
        assertEquals(before.add(new BigDecimal("300")), server.state().userById(1005).balance);
        assertEquals(true, order(CARDS).get("bIsBuyerJudged"));
        assertTrue(shadowOf(receive).getNextStartedActivity().getComponent().getClassName().equals(OrderReceiveResultActivity.class.getName()));
    }

    @Test
    public void sellerRatesTheBuyerOfAReceivedOrder() throws Exception {
        signIn(1005, true);
        // Entry 11 lists the RECEIVED order with a rate-buyer button; submitting the form
        // untouched is enough to reach state 06 with bIsSellerJudged set.
        Activity list = meEntry(11);
        tap(button(list, RECEIVED, label(list, R.string.order_operation_rating_buyer)));
        Activity rate = next(list);
        assertTrue(rate instanceof OrderEvaluateBuyersActivity);
        tap(rate.findViewById(R.id.btnSubmit));
        assertEquals("06", order(RECEIVED).get("vcOrderState"));
        assertEquals(true, order(RECEIVED).get("bIsSellerJudged"));
    }

    @Test
    public void sellerCorrectsACardNumberTheBuyerTook() throws Exception {
        // Both flags are set directly on the server data, automatic delivery and cards already
        // taken, which is the case where the view-card button shows.
        server.state().goods("C2001").put("tiDeliverType", 1);
        order(CARDS).put("bIsTakedCardInfo", true);
        signIn(1005, true);
        Activity list = meEntry(5);
        tap(button(list, CARDS, label(list, R.string.order_operation_view_card)));
        Activity card = next(list);
        assertTrue(card instanceof OrderCardSellerActivity);
        // The card row holds its own edit action, input field and save action, so all three are
        // found through this row.
        View row = row(card, R.id.main_lv_card_password, "MC0001");
        tap(row.findViewById(R.id.nee_tv_action_text));
        type((EditText) row.findViewById(R.id.nee_et_input), "MC0009");
        tap(row.findViewById(R.id.nee_tv_action_text_save));
        // cards is a list of maps on the order; the first entry's cardno holds the saved number.
        assertEquals("MC0009", ((Map<?, ?>) ((List<?>) order(CARDS).get("cards")).get(0)).get("cardno"));
    }

    @Test
    public void buyerAsksToCancelAndTheSellerAgrees() throws Exception {
        signIn(1001, false);
        Activity list = meEntry(4);
        tap(button(list, PAID, label(list, R.string.order_operation_apply_cancel)));
        Activity cancel = next(list);
        tap(cancel.findViewById(R.id.order_appeal_reason));
        tap(dialog().findViewById(R.id.tv_finish));
        tap(cancel.findViewById(R.id.tv_finish));
        assertEquals(true, order(PAID).get("bIsReferCancel"));
        // The cancel screen goes to the main screen 1.1 s after its success dialog, finishing the screens open then.
        idleFor(1100);

        // The session changes to user 1005; user 1001's balance is read first, so the refund of
        // 500 after agreeing can be checked exactly.
        signIn(1005, true);
        BigDecimal before = server.state().userById(1001).balance;
        list = meEntry(4);
        tap(button(list, PAID, label(list, R.string.order_operation_agree_cancel)));
        tap(dialog().findViewById(R.id.dialog_confirm));
        assertEquals("09", order(PAID).get("vcOrderState"));
        assertEquals(before.add(new BigDecimal("500")), server.state().userById(1001).balance);
    }

    /** The Me tab counts and lists what its tiles name: 取消中 the order whose cancellation is asked, 已完成 the finished one, the seller's 待評價 the received one. */
    @Test
    public void meTilesCountAndListTheirOrders() throws Exception {
        // A pending cancellation with tiCancelRole 2 is what the tile counts; with 1, as in
        // sellerRefusesACancelRequest, the refuse button shows instead.
        order(PAID).put("bIsReferCancel", true);
        order(PAID).put("tiCancelRole", 2);
        signIn(1001, false);
        MainActivity main = mainTab(R.id.btn_NaviSearch);
        // A tile's label is its MeMenuItem name followed by the count in parentheses.
        assertTrue(shows(main.findViewById(R.id.rv_order), new MeMenuItem(6, 13, main).getNameStr() + "(1)"));
        // row throws if the order is not in the list, so these two lines assert which orders each
        // entry lists.
        row(meEntry(6), R.id.order_list, PAID);
        row(meEntry(8), R.id.order_list, "20240101000005");
        signIn(1005, true);
        main = mainTab(R.id.btn_NaviSearch);
        assertTrue(shows(main.findViewById(R.id.rv_order), new MeMenuItem(11, 13, main).getNameStr() + "(1)"));
    }

    @Test
    public void sellerRefusesACancelRequest() throws Exception {
        order(PAID).put("bIsReferCancel", true);
        order(PAID).put("tiCancelRole", 1);
        signIn(1005, true);
        Activity list = meEntry(4);
        tap(button(list, PAID, label(list, R.string.order_operation_refuse_cancel)));
        tap(dialog().findViewById(R.id.dialog_confirm));
        assertEquals(false, order(PAID).get("bIsReferCancel"));
        assertEquals(false, order(PAID).get("bIsCanCancelOrder"));
        assertEquals("02", order(PAID).get("vcOrderState"));
    }

    @Test
    public void buyerOpensAnOrderAndItsTradeSnapshot() throws Exception {
        signIn(1001, false);
        Activity list = meEntry(4);
        tap(row(list, R.id.order_list, PAID).findViewById(R.id.order_action_content));
        Activity detail = next(list);
        assertTrue(detail instanceof OrderDetailActivity);
        assertTrue(shows(detail, PAID));
        assertTrue(shows(detail, detail.getString(R.string.str_order_detail_btn_handle_buyer_1)));
        tap(detail.findViewById(R.id.fl_goods_info));
        Activity snapshot = next(detail);
        assertTrue(shows(snapshot.findViewById(R.id.goods_name_text), "天堂M 鑽石"));
    }

    @Test
    public void anActionTheOrderNoLongerAllowsIsRefused() throws Exception {
        signIn(1005, true);
        Activity list = meEntry(4);
        // The button is found while the order still allows delivery; only the server's copy is
        // then changed, so the screen offers an action the server now refuses.
        View deliver = button(list, PAID, label(list, R.string.order_operation_handle_over_goods));
        order(PAID).put("vcOrderState", "09");
        tap(deliver);
        tap(dialog().findViewById(R.id.dialog_confirm));
        boolean refused = false;
        // Any shown dialog may carry the refusal text, so all of them are searched.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            refused |= shows(d.getWindow().getDecorView(), "訂單目前的狀態不能進行此操作");
        }
        assertTrue(refused);
        assertEquals("09", order(PAID).get("vcOrderState"));
    }

    /** With more paid orders than a page holds, the second page pulled up stays once in the list after an order is opened and the list shown again. */
    @Test
    public void sellerOpensAnOrderOfTheSecondPageAndComesBack() throws Exception {
        // i runs from 10 to 30, adding 21 copies of PAID with new numbers; with PAID itself, entry
        // 4 then lists 22 orders.
        for (int i = 10; i < 31; i++) {
            Map<String, Object> copy = new HashMap<>(order(PAID));
            copy.put("vcOrderNo", "202401020000" + i);
            server.state().orders.add(copy);
        }
        signIn(1005, true);
        Activity list = meEntry(4);
        ListView rows = list.findViewById(R.id.order_list);
        assertEquals(20, orders(rows));
        pullUp(rows);
        // Pulling up loads the second page: 22 rows, that is 20 plus 2.
        assertEquals(22, orders(rows));
        tap(row(list, R.id.order_list, PAID).findViewById(R.id.order_action_content));
        // Pausing, finishing the detail screen and resuming stand for going back to the list;
        // after that the list is reloaded to its first page of 20, and the second page is not
        // appended again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
        next(list).finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        settle();
        assertEquals(20, orders(rows));
    }

    private static int orders(ListView rows) {
        Adapter a = rows.getAdapter();
        // With header or footer views the adapter is a HeaderViewListAdapter, whose count includes
        // them; the wrapped adapter counts only the orders.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }
}
