package com.i7391.i7391App.orderhandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.i7391.i7391App.JobTestBase;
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
import com.i7391.i7391App.util.PrefsHelper;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Order jobs of buyer and seller, from the Me tab's order grid (OrderListActivity) on, against the stand-in server. */
public class OrderJobsTest extends JobTestBase {
    static final String PAID = "20240101000001", UNPAID = "20240101000002", CARDS = "20240101000003", RECEIVED = "20240101000004";

    /** Opens the order list as the Me tab's grid item does. */
    private Activity orderList(int gridItem) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class);
        intent.putExtra("KEY_ORDER_CUSTOMTYPE", gridItem);
        return open(OrderListActivity.class, intent);
    }

    /** The main screen's Me tab → the tile of the order grid (the list as orderList gives it). */
    private Activity orderListFromMeTab(int gridItem) throws Exception {
        PrefsHelper.put(RuntimeEnvironment.getApplication(), "whatfragment", 4);
        Activity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        RecyclerView grid = main.findViewById(R.id.rv_order);
        String name = new MeMenuItem(gridItem, 13, main).getNameStr();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (shows(grid.getChildAt(i), name)) {
                tap(grid.getChildAt(i).findViewById(R.id.ll_menu_item));
                return next(main);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** The action button (1-3) of the list row of the order. */
    private static View button(Activity list, String orderNo, int n) {
        ListView rows = list.findViewById(R.id.order_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (shows(row, orderNo)) {
                int id = n == 1 ? R.id.operation_first_button : n == 2 ? R.id.operation_second_button : R.id.operation_third_button;
                return row.findViewById(id).findViewById(R.id.navibutton_rlayout);
            }
        }
        throw new AssertionError("no row of order " + orderNo);
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void sellerDeliversAPaidOrder() throws Exception {
        signIn(1005, true);
        Activity list = orderListFromMeTab(4);
        assertTrue(list instanceof OrderListActivity);
        tap(button(list, PAID, 3));
        tap(dialog().findViewById(R.id.dialog_confirm));
        assertEquals("03", order(PAID).get("vcOrderState"));
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void buyerClosesAnUnpaidOrderWithAReason() throws Exception {
        signIn(1001, false);
        Activity list = orderListFromMeTab(3);
        tap(button(list, UNPAID, 1));
        Activity cancel = next(list);
        assertTrue(cancel instanceof OrderAppealCancleActivity);
        tap(cancel.findViewById(R.id.tv_finish));
        assertTrue(dialogText().contains(cancel.getString(R.string.order_ui_cancle_appeal_reason)));
        tap(cancel.findViewById(R.id.order_appeal_reason));
        tap(dialog().findViewById(R.id.tv_finish));
        tap(cancel.findViewById(R.id.tv_finish));
        assertEquals("04", order(UNPAID).get("vcOrderState"));
        assertEquals("不想買了", order(UNPAID).get("ncCancelDesc"));
    }

    @Test
    public void sellerLowersThePriceOfAnUnpaidOrder() throws Exception {
        signIn(1005, true);
        Activity list = orderList(3);
        tap(button(list, UNPAID, 1));
        Activity change = next(list);
        assertTrue(change instanceof OrderChangePriceActivity);
        ((EditText) change.findViewById(R.id.order_handle_price_seller)).setText("1500");
        tap(change.findViewById(R.id.order_handle_submit));
        assertEquals("01", order(UNPAID).get("vcOrderState"));
        ((EditText) change.findViewById(R.id.order_handle_price_seller)).setText("1000");
        tap(change.findViewById(R.id.order_handle_submit));
        assertEquals("10", order(UNPAID).get("vcOrderState"));
        assertEquals(new BigDecimal("1000"), order(UNPAID).get("changed_price"));
    }

    @Test
    public void buyerAgreesToAChangedPrice() throws Exception {
        Map<String, Object> o = order(UNPAID);
        o.put("vcOrderState", "10");
        o.put("original_price", o.get("dcPrice"));
        o.put("changed_price", new BigDecimal("1000"));
        signIn(1001, false);
        Activity list = orderList(7);
        tap(button(list, UNPAID, 2));
        assertTrue(dialogText().contains("1000"));
        tap(dialog().findViewById(R.id.cancel_key));
        assertEquals("11", o.get("vcOrderState"));
        assertEquals(new BigDecimal("1000"), o.get("dcPrice"));
    }

    @Test
    public void buyerTakesTheCardsThenConfirmsReceiptAndRates() throws Exception {
        signIn(1001, false);
        Activity list = orderList(5);
        tap(button(list, CARDS, 2));
        Activity cards = next(list);
        assertTrue(cards instanceof OrderCardActivity);
        assertTrue(shows(cards.findViewById(R.id.list_view), "MC0001"));
        tap(button(list, CARDS, 3));
        Activity receive = next(list);
        assertTrue(receive instanceof OrderReceiveActivity);
        BigDecimal before = server.state().userById(1005).balance;
        tap(receive.findViewById(R.id.bt_to_work));
        assertTrue(dialogText().contains("請確認收貨後再提交評論"));
        ((CheckBox) receive.findViewById(R.id.cb_agree_terms)).setChecked(true);
        tap(receive.findViewById(R.id.bt_to_work));
        assertEquals(before.add(new BigDecimal("300")), server.state().userById(1005).balance);
        assertEquals(true, order(CARDS).get("bIsBuyerJudged"));
        assertTrue(shadowOf(receive).getNextStartedActivity().getComponent().getClassName().equals(OrderReceiveResultActivity.class.getName()));
    }

    @Test
    public void sellerRatesTheBuyerOfAReceivedOrder() throws Exception {
        signIn(1005, true);
        Activity list = orderList(11);
        tap(button(list, RECEIVED, 3));
        Activity rate = next(list);
        assertTrue(rate instanceof OrderEvaluateBuyersActivity);
        tap(rate.findViewById(R.id.btnSubmit));
        assertEquals("06", order(RECEIVED).get("vcOrderState"));
        assertEquals(true, order(RECEIVED).get("bIsSellerJudged"));
    }

    @Test
    public void sellerCorrectsACardNumber() throws Exception {
        signIn(1005, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCardSellerActivity.class);
        intent.putExtra("KEY_ORDER_ID", CARDS);
        intent.putExtra("KEY_Seller_can_change_card", true);
        Activity card = open(OrderCardSellerActivity.class, intent);
        ListView rows = card.findViewById(R.id.main_lv_card_password);
        View row = rows.getAdapter().getView(0, null, rows);
        tap(row.findViewById(R.id.nee_tv_action_text));
        ((EditText) row.findViewById(R.id.nee_et_input)).setText("MC0009");
        tap(row.findViewById(R.id.nee_tv_action_text_save));
        assertEquals("MC0009", ((Map<?, ?>) ((List<?>) order(CARDS).get("cards")).get(0)).get("cardno"));
    }

    @Test
    public void buyerAsksToCancelAndTheSellerAgrees() throws Exception {
        signIn(1001, false);
        Activity list = orderList(4);
        tap(button(list, PAID, 1));
        Activity cancel = next(list);
        tap(cancel.findViewById(R.id.order_appeal_reason));
        tap(dialog().findViewById(R.id.tv_finish));
        tap(cancel.findViewById(R.id.tv_finish));
        assertEquals(true, order(PAID).get("bIsReferCancel"));
        // The cancel screen goes to the main screen 1.1 s after its success dialog, finishing the screens open then.
        idleFor(1100);

        signIn(1005, true);
        BigDecimal before = server.state().userById(1001).balance;
        list = orderList(4);
        tap(button(list, PAID, 2));
        tap(dialog().findViewById(R.id.dialog_confirm));
        assertEquals("09", order(PAID).get("vcOrderState"));
        assertEquals(before.add(new BigDecimal("500")), server.state().userById(1001).balance);
    }

    @Test
    public void sellerRefusesACancelRequest() throws Exception {
        order(PAID).put("bIsReferCancel", true);
        order(PAID).put("tiCancelRole", 1);
        signIn(1005, true);
        Activity list = orderList(4);
        tap(button(list, PAID, 1));
        tap(dialog().findViewById(R.id.dialog_confirm));
        assertEquals(false, order(PAID).get("bIsReferCancel"));
        assertEquals(false, order(PAID).get("bIsCanCancelOrder"));
        assertEquals("02", order(PAID).get("vcOrderState"));
    }

    @Test
    public void buyerOpensAnOrderAndItsTradeSnapshot() throws Exception {
        signIn(1001, false);
        Activity list = orderList(4);
        ListView rows = list.findViewById(R.id.order_list);
        View content = rows.getAdapter().getView(0, null, rows).findViewById(R.id.order_action_content);
        tap(content);
        Activity detail = next(list);
        assertTrue(detail instanceof OrderDetailActivity);
        assertTrue(shows(detail, PAID));
        tap(detail.findViewById(R.id.fl_goods_info));
        Activity snapshot = next(detail);
        assertTrue(shows(snapshot.findViewById(R.id.goods_name_text), "天堂M 鑽石"));
    }

    @Test
    public void anActionTheOrderNoLongerAllowsIsRefused() throws Exception {
        signIn(1005, true);
        Activity list = orderList(4);
        View deliver = button(list, PAID, 3);
        order(PAID).put("vcOrderState", "09");
        tap(deliver);
        tap(dialog().findViewById(R.id.dialog_confirm));
        boolean refused = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            refused |= shows(d.getWindow().getDecorView(), "訂單目前的狀態不能進行此操作");
        }
        assertTrue(refused);
        assertEquals("09", order(PAID).get("vcOrderState"));
    }
}
