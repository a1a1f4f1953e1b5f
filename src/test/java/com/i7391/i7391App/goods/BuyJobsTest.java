package com.i7391.i7391App.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.JobTestBase;
import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.goods.GoodsDetailFragmentActivity;
import com.i7391.i7391App.activity.goods.GoodsListActivity;
import com.i7391.i7391App.activity.goods.SearchActivity;
import com.i7391.i7391App.activity.goods.SellerGoodsListActivity;
import com.i7391.i7391App.activity.me.MyPleasureActivity;
import com.i7391.i7391App.activity.message.goods.GoodsMsgSendCardActivity;
import com.i7391.i7391App.activity.message.goods.GoodsMsgSendSellerActivity;
import com.i7391.i7391App.activity.message.goods.MyGoodsLeaveMessageListActivity;
import com.i7391.i7391App.activity.message.goods.MyGoodsLeaveMessageListSellerActivity;
import com.i7391.i7391App.activity.ordercreate.CreateOrderShoppingCartActivity;
import com.i7391.i7391App.activity.ordercreate.CreateOrderNewActivity;
import com.i7391.i7391App.activity.ordercreate.NewOrderPayNotSecureIpActivity;
import com.i7391.i7391App.activity.ordercreate.NewOrderPayPwdActivity;
import com.i7391.i7391App.activity.ordercreate.OrderPayTypeListActivity;
import com.i7391.i7391App.activity.ordercreate.PayResultActivity;
import com.i7391.i7391App.activity.ordercreate.SafetyCardPayActivity;
import com.i7391.i7391App.activity.ordercreate.SafetyCodePayActivity;
import com.i7391.i7391App.activity.ordercreate.SafetyCodePayOutTimeActivity;
import com.i7391.i7391App.activity.ordercreate.SafetyPhonePayActivity;
import com.i7391.i7391App.activity.ordercreate.ShoppingCartListActivity;
import com.i7391.i7391App.model.UserInfor;
import com.i7391.i7391App.util.PrefsHelper;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.server.BuyArea;

/** Browse-and-buy jobs (search, goods detail, Q&A, cart, order, payment, goods assigned to me) against the stand-in server. */
public class BuyJobsTest extends JobTestBase {

    /** The user as the login screen leaves him, his secret card validated. */
    @Override
    protected UserInfor signIn(int uid) {
        UserInfor info = super.signIn(uid);
        info.setbIsValidateSecretCard(true);
        return info;
    }

    static Intent to(Class<?> type, String key, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (key != null) {
            intent.putExtra(key, (String) value);
        }
        return intent;
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, 20000);
    }

    @Test
    public void searchGoodsByKeyword() throws Exception {
        signIn(1001);
        SearchActivity search = open(SearchActivity.class, to(SearchActivity.class, null, null));
        EditText input = search.findViewById(R.id.search_input);
        input.setText("鑽石");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        Activity list = next(search);
        assertTrue(list instanceof GoodsListActivity);
        ListView rows = list.findViewById(R.id.listView_goods);
        layout(rows);
        assertTrue(shows(rows, "天堂M 鑽石"));
        assertTrue(((String) PrefsHelper.get(search, "SearchHistoryKey_1001", "")).length() > 0);
    }

    @Test
    public void addGoodsToCart() throws Exception {
        signIn(1001);
        Activity detail = open(GoodsDetailFragmentActivity.class, to(GoodsDetailFragmentActivity.class, "KEY_GOODS_NO", "G1001"));
        assertTrue(shows(detail, "天堂M 鑽石"));
        tap(detail.findViewById(R.id.cartButton));
        assertEquals(1, server.state().cart.size());
        assertEquals(1, server.state().cart.get(0).get("GoodsNum"));
    }

    static final String UNPAID = "20240101000002";

    /** The payment screen of an order, as the order screens open it. */
    Activity payTypes(String orderNo) throws Exception {
        return open(OrderPayTypeListActivity.class, to(OrderPayTypeListActivity.class, "KEY_ORDER_ID", orderNo));
    }

    @Test
    public void seeTheSellersOtherGoods() throws Exception {
        signIn(1001);
        Activity detail = open(GoodsDetailFragmentActivity.class, to(GoodsDetailFragmentActivity.class, "KEY_GOODS_NO", "G1001"));
        tap(detail.findViewById(R.id.sellerGoodsButton));
        Activity seller = next(detail);
        assertTrue(seller instanceof SellerGoodsListActivity);
        ListView rows = seller.findViewById(R.id.listView);
        layout(rows);
        assertTrue(shows(rows, "天堂M 鑽石"));
    }

    @Test
    public void buyNowAndPayWithThePaymentPassword() throws Exception {
        signIn(1001);
        server.state().userById(1001).device = "";
        Activity detail = open(GoodsDetailFragmentActivity.class, to(GoodsDetailFragmentActivity.class, "KEY_GOODS_NO", "G1001"));
        tap(detail.findViewById(R.id.buyNowButton));
        Activity create = next(detail);
        assertTrue(create instanceof CreateOrderNewActivity);
        tap(create.findViewById(R.id.btn_buy_now));
        assertTrue(dialogText().contains("請輸入角色名"));
        ((EditText) create.findViewById(R.id.role_name)).setText("勇者");
        ((EditText) create.findViewById(R.id.level_rank)).setText("50");
        int orders = server.state().orders.size();
        tap(create.findViewById(R.id.btn_buy_now));
        assertEquals(orders + 1, server.state().orders.size());
        Map<String, Object> o = server.state().orders.get(orders);
        assertEquals("01", o.get("vcOrderState"));
        Activity payTypes = next(create);
        assertTrue(payTypes instanceof OrderPayTypeListActivity);
        tap(payTypes.findViewById(R.id.btn_on_pay));
        Activity pwd = next(payTypes);
        assertTrue(pwd instanceof NewOrderPayPwdActivity);
        ((EditText) pwd.findViewById(R.id.ll_pwd_edt)).setText("wrong1");
        tap(pwd.findViewById(R.id.bt_call_comfirm));
        assertTrue(dialogText().contains("支付密碼錯誤"));
        ((EditText) pwd.findViewById(R.id.ll_pwd_edt)).setText("pay11111");
        tap(pwd.findViewById(R.id.bt_call_comfirm));
        assertEquals("02", o.get("vcOrderState"));
        assertEquals(0, new BigDecimal("4500").compareTo(server.state().userById(1001).balance));
        assertEquals(9, server.state().goods("G1001").get("iRemainNums"));
        assertTrue(next(pwd) instanceof PayResultActivity);
    }

    @Test
    public void payFromAnotherDeviceWithTheSafetyCard() throws Exception {
        signIn(1001);
        Activity choose = secondCheck();
        tap(choose.findViewById(R.id.safety_card_pay_button));
        Activity card = next(choose);
        assertTrue(card instanceof SafetyCardPayActivity);
        String[] cells = server.state().cardChallenges.get(1001);
        ((EditText) card.findViewById(R.id.ll_scardcode_1_edt)).setText(BuyArea.cardCell(1001, cells[0]));
        ((EditText) card.findViewById(R.id.ll_scardcode_2_edt)).setText(BuyArea.cardCell(1001, cells[1]));
        ((EditText) card.findViewById(R.id.ll_ciphervalue_edt)).setText("pay11111");
        tap(card.findViewById(R.id.bt_comfirm));
        assertEquals("02", order(UNPAID).get("vcOrderState"));
        assertEquals(0, server.state().goods("G1002").get("iRemainNums"));
    }

    @Test
    public void payFromAnotherDeviceWithAnSmsCode() throws Exception {
        signIn(1001);
        Activity choose = secondCheck();
        tap(choose.findViewById(R.id.cellphone_msg_button));
        Activity sms = next(choose);
        assertTrue(sms instanceof SafetyCodePayActivity);
        tap(sms.findViewById(R.id.send_code_text));
        ((EditText) sms.findViewById(R.id.edit_code)).setText(server.state().chargeCodes.get(1001));
        ((EditText) sms.findViewById(R.id.edit_password)).setText("pay11111");
        tap(sms.findViewById(R.id.confirm_button));
        assertEquals("02", order(UNPAID).get("vcOrderState"));
    }

    @Test
    public void askTheSellerAFixedQuestion() throws Exception {
        signIn(1001);
        Activity detail = open(GoodsDetailFragmentActivity.class, to(GoodsDetailFragmentActivity.class, "KEY_GOODS_NO", "G1001"));
        tap(detail.findViewById(R.id.favoriteButton));
        Activity ask = next(detail);
        assertTrue(ask instanceof GoodsMsgSendCardActivity);
        tap(ask.findViewById(R.id.sendButton));
        assertTrue(dialogText().contains("請選擇要提交的留言内容"));
        ListView rows = ask.findViewById(R.id.listView);
        layout(rows);
        tap(rows.getChildAt(0).findViewById(R.id.contentLayout));
        tap(ask.findViewById(R.id.sendButton));
        Map<String, Object> thread = server.state().qaThreads.get(server.state().qaThreads.size() - 1);
        assertEquals(1001, thread.get("iAskUserID"));
        assertEquals(1005, thread.get("iReplyUserID"));
        assertTrue(server.state().qaThreads.toString().contains("請問還有庫存嗎？"));
    }

    @Test
    public void changeTheQuantityInTheCart() throws Exception {
        signIn(1001);
        server.state().cart.add(new java.util.HashMap<String, Object>(Map.of("user", 1001, "vcGoodsNo", "G1001", "GoodsNum", 1)));
        Activity cart = open(ShoppingCartListActivity.class, to(ShoppingCartListActivity.class, null, null));
        ListView rows = cart.findViewById(R.id.list);
        layout(rows);
        tap(rows.getChildAt(0).findViewById(R.id.increment));
        assertEquals(2, server.state().cart.get(0).get("GoodsNum"));
    }

    @Test
    public void refuseGoodsASellerAssignedToMe() throws Exception {
        signIn(1001);
        Activity pleasure = open(MyPleasureActivity.class, to(MyPleasureActivity.class, null, null));
        ListView rows = pleasure.findViewById(R.id.list_view);
        layout(rows);
        assertTrue(shows(rows, "原神 創世結晶"));
        tap(rows.getChildAt(0).findViewById(R.id.pleasure_del_btn));
        tap(dialog().findViewById(R.id.dialog_confirm));
        assertEquals(0, server.state().goods("G2001").get("iAssignUserId"));
    }

    /** Question thread 2 of the seed: buyer 1002 asks about G1002, not answered yet. */
    private Map<String, Object> thread2() {
        return server.state().qaThreads.get(1);
    }

    @Test
    public void sellerHidesAndPostponesAQuestion() throws Exception {
        signIn(1005);
        Activity list = open(MyGoodsLeaveMessageListSellerActivity.class, to(MyGoodsLeaveMessageListSellerActivity.class, null, null));
        ListView rows = list.findViewById(R.id.listView);
        layout(rows);
        assertTrue(shows(rows, "請問帳號有綁定手機嗎？"));
        tap(rows.getChildAt(0).findViewById(R.id.otb3).findViewById(R.id.navibutton_rlayout));
        tap(dialog().findViewById(R.id.dialog_cancel));
        assertEquals(true, thread2().get("bIsHidden"));
        layout(rows);
        tap(rows.getChildAt(0).findViewById(R.id.otb4).findViewById(R.id.navibutton_rlayout));
        assertEquals(true, thread2().get("bIsNotAnswer"));
    }

    @Test
    public void sellerAnswersAQuestionAndTheBuyerSeesIt() throws Exception {
        signIn(1005);
        Intent intent = to(GoodsMsgSendSellerActivity.class, "KEY_GOODS_NO", "G1002");
        intent.putExtra("KEY_SELLER_ID", 1005).putExtra("KEY_BUYER_ID", 1002).putExtra("KEY_Goods_msg_basicid", 2);
        Activity answer = open(GoodsMsgSendSellerActivity.class, intent);
        tap(answer.findViewById(R.id.btn_goods_qa_seller));
        assertTrue(dialogText().contains("請輸入要回答的留言内容"));
        ((EditText) answer.findViewById(R.id.et_goods_qa_seller_content)).setText("有綁定手機");
        tap(answer.findViewById(R.id.btn_goods_qa_seller));
        assertTrue(thread2().get("msgs").toString().contains("有綁定手機"));
        signIn(1002);
        Activity mine = open(MyGoodsLeaveMessageListActivity.class, to(MyGoodsLeaveMessageListActivity.class, null, null));
        ListView rows = mine.findViewById(R.id.listView);
        layout(rows);
        assertTrue(shows(rows, "有綁定手機"));
    }

    @Test
    public void orderFromTheCart() throws Exception {
        signIn(1001);
        server.state().cart.add(new java.util.HashMap<String, Object>(Map.of("user", 1001, "vcGoodsNo", "G1001", "GoodsNum", 2)));
        Activity cart = open(ShoppingCartListActivity.class, to(ShoppingCartListActivity.class, null, null));
        ListView rows = cart.findViewById(R.id.list);
        layout(rows);
        tap(rows.getChildAt(0).findViewById(R.id.order_handle).findViewById(R.id.navibutton_rlayout));
        Activity create = next(cart);
        assertTrue(create instanceof CreateOrderShoppingCartActivity);
        ((EditText) create.findViewById(R.id.activity_create_order_player_role_info_input)).setText("勇者");
        ((EditText) create.findViewById(R.id.activity_create_order_player_server_range_input)).setText("50");
        int orders = server.state().orders.size();
        tap(create.findViewById(R.id.activity_create_order_buy_now));
        assertEquals(orders + 1, server.state().orders.size());
        assertEquals(2, server.state().orders.get(orders).get("iBuyNums"));
        assertTrue(server.state().cart.isEmpty());
        assertTrue(next(create) instanceof OrderPayTypeListActivity);
    }

    /** The second-check screen of an unpaid order when the user pays from an unknown device. */
    Activity secondCheck() throws Exception {
        server.state().userById(1001).device = "another phone";
        Activity payTypes = payTypes(UNPAID);
        tap(payTypes.findViewById(R.id.btn_on_pay));
        Activity choose = next(payTypes);
        assertTrue(choose instanceof NewOrderPayNotSecureIpActivity);
        return choose;
    }

    @Test
    public void payAfterAPhoneCheck() throws Exception {
        signIn(1001);
        Activity choose = secondCheck();
        tap(choose.findViewById(R.id.phone_verify_button));
        Activity phone = next(choose);
        assertTrue(phone instanceof SafetyPhonePayActivity);
        tap(phone.findViewById(R.id.phone_verify_submit));
        assertTrue(shows(phone, "電話驗證成功"));
        ((EditText) phone.findViewById(R.id.phone_verify_input_text)).setText(server.state().chargeCodes.get(1001));
        tap(phone.findViewById(R.id.safety_top_up_confirm_button));
        assertEquals("02", order(UNPAID).get("vcOrderState"));
    }

    @Test
    public void payWithACodeTextedFromThePhoneWhenNoSmsCame() throws Exception {
        signIn(1001);
        Activity choose = secondCheck();
        tap(choose.findViewById(R.id.cellphone_msg_button));
        Activity sms = next(choose);
        tap(sms.findViewById(R.id.payOutTime_text));
        Activity noSms = next(sms);
        assertTrue(noSms instanceof SafetyCodePayOutTimeActivity);
        String tip = ((TextView) noSms.findViewById(R.id.payOutTime_tip_text)).getText().toString();
        String code = tip.replaceAll("(?s).*簡訊：(\\d+).*", "$1");
        tap(noSms.findViewById(R.id.resend_button));
        assertEquals("01", order(UNPAID).get("vcOrderState"));
        server.state().smsInbox.put("0912345678", code);
        tap(noSms.findViewById(R.id.resend_button));
        ((EditText) noSms.findViewById(R.id.edit_password)).setText("pay11111");
        tap(noSms.findViewById(R.id.confirm_button));
        assertEquals("02", order(UNPAID).get("vcOrderState"));
    }

    @Test
    public void openGoodsASellerAssignedToMe() throws Exception {
        signIn(1001);
        Activity pleasure = open(MyPleasureActivity.class, to(MyPleasureActivity.class, null, null));
        ListView rows = pleasure.findViewById(R.id.list_view);
        layout(rows);
        tap(rows.getChildAt(0).findViewById(R.id.pleasure_buy_btn));
        Activity detail = next(pleasure);
        assertTrue(detail instanceof GoodsDetailFragmentActivity);
        assertTrue(shows(detail, "原神 創世結晶"));
    }

    @Test
    public void viewGoodsDetailWithItsQuestions() throws Exception {
        signIn(1001);
        Activity detail = open(GoodsDetailFragmentActivity.class, to(GoodsDetailFragmentActivity.class, "KEY_GOODS_NO", "G1001"));
        assertTrue(shows(detail, "500 TWD"));
        tap(detail.findViewById(R.id.tab2));
        layout(detail.getWindow().getDecorView());
        assertTrue(shows(detail, "付款後24小時內移交。"));
    }

    /** The list of the filter popup the screen shows. */
    static ListView popupList(Activity a) {
        ListView found = null;
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(a.getWindowManager())).getViews()) {
            found = found != null ? found : (ListView) v.findViewById(R.id.listView_filter);
        }
        return found;
    }

    @Test
    public void filterAGameListByServer() throws Exception {
        signIn(1001);
        Intent intent = to(GoodsListActivity.class, "KEY_GOODSTYPE_SHOW_LIST", "game").putExtra("GOODS_CARD_OR_GAME_DETAIL_ID", 101);
        Activity list = open(GoodsListActivity.class, intent);
        tap(list.findViewById(R.id.rl_goods_server));
        ListView servers = popupList(list);
        layout(servers);
        tap(servers.getChildAt(servers.getChildCount() - 1).findViewById(R.id.pop_list_item));
        assertTrue(shows(list, "伺服器1"));
        ListView rows = list.findViewById(R.id.listView_goods);
        layout(rows);
        assertTrue(shows(rows, "天堂M 鑽石"));
    }

    @Test
    public void filterACardListByCardPoints() throws Exception {
        signIn(1001);
        Map<String, Object> card300 = new java.util.HashMap<>(server.state().goods("C2001"));
        card300.putAll(Map.of("vcGoodsNo", "C2002", "ncGoodsName", "MyCard 儲值卡", "iServerId", 300, "iCardPointsId", 300, "vcServerName", "300點"));
        server.state().goods.add(card300);
        Intent intent = to(GoodsListActivity.class, "KEY_GOODSTYPE_SHOW_LIST", "card").putExtra("GOODS_CARD_OR_GAME_DETAIL_ID", 201);
        Activity list = open(GoodsListActivity.class, intent);
        ListView rows = list.findViewById(R.id.listView_goods);
        layout(rows);
        assertTrue(shows(rows, "150點") && shows(rows, "MyCard 儲值卡"));
        tap(list.findViewById(R.id.rl_goods_card));
        ListView points = popupList(list);
        layout(points);
        tap(points.getChildAt(points.getChildCount() - 1).findViewById(R.id.pop_list_item));
        assertTrue(shows(list, "300點"));
        layout(rows);
        assertTrue(shows(rows, "MyCard 儲值卡"));
        assertFalse(shows(rows, "150點"));
    }
}
