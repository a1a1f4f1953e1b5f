package com.i7391.i7391App.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.MainActivity;
import com.i7391.i7391App.activity.message.goods.GoodsMsgDetailActivity;
import com.i7391.i7391App.activity.message.goods.GoodsMsgSendActivity;
import com.i7391.i7391App.activity.message.goods.GoodsMsgSendCardActivity;
import com.i7391.i7391App.activity.message.goods.GoodsMsgSendCardSellerActivity;
import com.i7391.i7391App.activity.message.goods.MyGoodsLeaveMessageDetailActivity;
import com.i7391.i7391App.activity.message.goods.MyGoodsLeaveMessageListActivity;
import com.i7391.i7391App.activity.message.goods.MyGoodsLeaveMessageListSellerActivity;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Assign_Game_GameCurrency;
import com.i7391.i7391App.activity.goodsmanager.GoodsManagerActivity_Assign_Game_GameLeveling;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Goods questions from the Me tab: the buyer asks again (a fixed question with a blank, or free text where the goods' category has none), the seller answers. */
public class QaJobsTest extends OtherScreens {

    @SuppressWarnings("unchecked")
    private String lastMessage(String goodsNo) {
        for (Map<String, Object> t : server.state().qaThreads) {
            if (t.get("vcGoodsNo").equals(goodsNo)) {
                List<Map<String, Object>> msgs = (List<Map<String, Object>>) t.get("msgs");
                return msgs.get(msgs.size() - 1).toString();
            }
        }
        return null;
    }

    /** Me tab → 我的提問 → the list tab with this label → the thread of the goods. */
    private Activity myQuestion(String listTab, String goodsName) throws Exception {
        signIn(1003);
        Activity list = fromTab(R.id.btn_NaviSearch, "我的提問(2)");
        click(withText(list.getWindow().getDecorView(), listTab));
        return open(list, rowWith(list, R.id.listView, goodsName).findViewById(R.id.cell_item_layout));
    }

    /** Me tab → 我的提問 → the list tab with this label → the thread of the goods → ask again. */
    private Activity askAgain(String listTab, String goodsName) throws Exception {
        Activity detail = myQuestion(listTab, goodsName);
        return open(detail, detail.findViewById(R.id.bottom_btn));
    }

    /** The seller signed in, on the seller side of the Me tab. */
    private MainActivity sellerSide(int seller) throws Exception {
        signIn(seller);
        MainActivity main = mainTab(R.id.btn_NaviSearch);
        tap(main.findViewById(R.id.ll_seller));
        return main;
    }

    /** Me tab → seller → 買家提問(1) → the question on his goods. */
    private Activity buyersQuestion(int seller) throws Exception {
        Activity list = open(sellerSide(seller), "買家提問(1)");
        return open(list, rowWith(list, R.id.listView, "請問帳號有綁定手機嗎？").findViewById(R.id.ll_contact));
    }

    /** The detail's button to answer with a template, the seller's template for the question picked and sent. */
    private void answerWithTemplate(Activity detail, int button) throws Exception {
        Activity answer = open(detail, detail.findViewById(button));
        assertTrue(answer instanceof GoodsMsgSendCardSellerActivity);
        tap(rowWith(answer, R.id.lv_goods_qq_seller, "帳號沒有綁定手機。").findViewById(R.id.ll_item_question_item));
        tap(answer.findViewById(R.id.btn_goods_qa_seller));
        assertTrue(lastMessage("G1002").contains("帳號沒有綁定手機。"));
    }

    @Test
    public void buyerAsksAFixedQuestionFillingItsBlank() throws Exception {
        Activity ask = askAgain("已回覆", "天堂M 鑽石");
        assertTrue(ask instanceof GoodsMsgSendCardActivity);
        tap(rowWith(ask, R.id.listView, "點前移交").findViewById(R.id.contentLayout));
        EditText blank = rowWith(ask, R.id.listView, "點前移交").findViewById(R.id.answerEdit);
        assertTrue(blank.isShown());
        type(blank, "23");
        tap(ask.findViewById(R.id.sendButton));
        assertTrue(lastMessage("G1001").contains("請問可以在23點前移交嗎？"));
        assertTrue(dialogText().contains("提問成功"));
    }

    @Test
    public void buyerWritesAQuestionWhereTheGoodsHaveNoFixedOnes() throws Exception {
        Activity ask = askAgain("已回覆", "MyCard 點數卡");
        assertTrue(ask instanceof GoodsMsgSendActivity);
        tap(ask.findViewById(R.id.sendButton));
        assertTrue(dialogText().contains("請輸入要提交的留言内容"));
        type(ask, R.id.contentEdit, "可以用超商付款嗎？");
        tap(ask.findViewById(R.id.sendButton));
        assertTrue(lastMessage("C2001").contains("可以用超商付款嗎？"));
    }

    @Test
    public void sellerAnswersWithHisOwnTemplate() throws Exception {
        answerWithTemplate(buyersQuestion(1005), R.id.btn_recommended_ask);
        assertEquals(1005, server.state().qaThreads.get(1).get("iReplyUserID"));
        assertTrue(dialogText().contains("回答成功"));
    }

    /** Me tab → seller → 買家提問(1) → the question → its reply button: the screen it starts. */
    private Intent replyFromDetail(int seller) throws Exception {
        Activity detail = buyersQuestion(seller);
        tap(detail.findViewById(R.id.text_user_reply).findViewById(R.id.navibutton_rlayout));
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertNotNull(dialogText(), started);
        return started;
    }

    /** The question is on the seller's leveling goods (category 05); he is a guarantee member. */
    @Test
    public void guaranteeMemberRepliesFromTheDetailOfAQuestionOnLevelingGoods() throws Exception {
        server.state().qaThreads.get(1).put("vcGoodsNo", "G1004");
        assertEquals(GoodsManagerActivity_Assign_Game_GameLeveling.class.getName(), replyFromDetail(1005).getComponent().getClassName());
    }

    /** A Hong Kong seller whose ID card is not verified replies from the detail, as his question list lets him. */
    @Test
    public void hongKongSellerRepliesFromTheDetailAsFromTheList() throws Exception {
        Map<String, Object> thread = server.state().qaThreads.get(1);
        thread.put("vcGoodsNo", "G2001");
        thread.put("iAskUserID", 1003);
        thread.put("iReplyUserID", 1002);
        thread.put("iLastUserID", 1003);
        assertEquals(GoodsManagerActivity_Assign_Game_GameCurrency.class.getName(), replyFromDetail(1002).getComponent().getClassName());
    }

    /** The member-centre question detail opened for the goods' seller: its bottom button, labelled reply, answers the question. */
    @Test
    public void sellerRepliesFromTheMemberCentreQuestionDetail() throws Exception {
        signIn(1005);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGoodsLeaveMessageDetailActivity.class);
        intent.putExtra("KEY_GOODS_CATES", "03");
        intent.putExtra("KEY_GOODS_NO", "G1002");
        intent.putExtra("KEY_GOODS_NAME", "原神 帳號");
        intent.putExtra("KEY_GOODS_LEAVE_MESSAGE_iID", 2);
        intent.putExtra("KEY_SELLER_ID", 1005);
        answerWithTemplate(open(MyGoodsLeaveMessageDetailActivity.class, intent), R.id.bottom_btn);
    }

    @Test
    public void myQuestionsStayWhenTheirReloadFails() throws Exception {
        signIn(1003);
        assertTrue(shows(backOffline(mainTab(R.id.btn_NaviSearch), "我的提問(2)", MyGoodsLeaveMessageListActivity.class, "天堂M 鑽石"), "天堂M 鑽石"));
    }

    @Test
    public void buyersQuestionsStayWhenTheirReloadFails() throws Exception {
        String question = "請問帳號有綁定手機嗎？";
        assertTrue(shows(backOffline(sellerSide(1005), "買家提問(1)", MyGoodsLeaveMessageListSellerActivity.class, question), question));
    }

    /** Copies of the thread with this index, each its own question thread. */
    private void copiesOfThread(int index, int copies) {
        for (int i = 0; i < copies; i++) {
            Map<String, Object> t = new java.util.HashMap<>(server.state().qaThreads.get(index));
            t.put("iID", 100 + i);
            server.state().qaThreads.add(t);
        }
    }

    @Test
    public void aFailedSecondPageOfMyQuestionsLoadsOnTheNextPull() throws Exception {
        copiesOfThread(0, 23);
        signIn(1003);
        assertEquals(25, rowsAfterAFailedPull(fromTab(R.id.btn_NaviSearch, "我的提問(25)").findViewById(R.id.listView)));
    }

    @Test
    public void aFailedSecondPageOfBuyersQuestionsLoadsOnTheNextPull() throws Exception {
        copiesOfThread(1, 24);
        assertEquals(25, rowsAfterAFailedPull(open(sellerSide(1005), "買家提問(25)").findViewById(R.id.listView)));
    }

    /** Copies of the thread's first message added to it, so that it holds this many messages. */
    @SuppressWarnings("unchecked")
    private void messagesInThread(int index, int count) {
        List<Map<String, Object>> msgs = (List<Map<String, Object>>) server.state().qaThreads.get(index).get("msgs");
        while (msgs.size() < count) {
            Map<String, Object> m = new java.util.HashMap<>(msgs.get(0));
            m.put("iID", 100 + msgs.size());
            msgs.add(m);
        }
    }

    @Test
    public void aFailedSecondPageOfMyQuestionsMessagesLoadsOnTheNextPull() throws Exception {
        messagesInThread(0, 25);
        assertEquals(25, rowsAfterAFailedPull(myQuestion("已回覆", "天堂M 鑽石").findViewById(R.id.goods_msg_detail_listview)));
    }

    @Test
    public void aFailedSecondPageOfABuyersQuestionMessagesLoadsOnTheNextPull() throws Exception {
        messagesInThread(1, 25);
        assertEquals(25, rowsAfterAFailedPull(buyersQuestion(1005).findViewById(R.id.listview)));
    }

    /** A goods' question thread as the goods detail's answers open it. */
    @Test
    public void aFailedSecondPageOfAQuestionThreadLoadsOnTheNextPull() throws Exception {
        messagesInThread(0, 25);
        signIn(1001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsMsgDetailActivity.class);
        intent.putExtra("KEY_Goods_msg_basicid", 1);
        intent.putExtra("KEY_ASK_ID", "10**3");
        assertEquals(25, rowsAfterAFailedPull(open(GoodsMsgDetailActivity.class, intent).findViewById(R.id.listview_finish)));
    }
}
