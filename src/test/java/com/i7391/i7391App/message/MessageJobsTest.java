/*
 * Drives the messages part of the app by taps, starting from the main screen's user tab, against
 * the server state that the base screens set up. It covers the system, trade and notice lists,
 * customer service, and the messages on one order. The helper unread counts a user's unread
 * messages in the server's lists, so tests can check that opening, reading or sending changed
 * them. The helper thread walks from a trade message to its order and on to the order's message
 * screen. Several tests change the server's session or connection between steps and check what the
 * screens keep.
 */
package com.i7391.i7391App.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.MainActivity;
import com.i7391.i7391App.activity.message.msgcenter.CustomerServiceActivity;
import com.i7391.i7391App.activity.message.msgcenter.MessageOrderListActivity;
import com.i7391.i7391App.activity.message.msgcenter.MessageSystemListActivity;
import com.i7391.i7391App.activity.message.order.OrderMsgListNewActivity;
import com.i7391.i7391App.activity.message.order.OrderMsgSendActivity;
import com.i7391.i7391App.activity.message.order.OrderMsgSendCardActivity;
import com.i7391.i7391App.activity.orderhandle.OrderDetailActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The messages tab: its summary, the system and trade message lists, site notices, customer service, and an order's messages. */
public class MessageJobsTest extends OtherScreens {

    /**
     * Counts the messages of one user with no true bIsRead, so a missing or null flag counts as
     * unread; with two messages of user 1001, one read, the result is 1.
     */
    private int unread(java.util.List<Map<String, Object>> messages, int user) {
        int n = 0;
        for (Map<String, Object> m : messages) {
            // The user field is compared by equals with the boxed int, so it holds only when the
            // stored value is an Integer of the same number.
            n += m.get("user").equals(user) && !Boolean.TRUE.equals(m.get("bIsRead")) ? 1 : 0;
        }
        return n;
    }

    /** Messages tab → 交易消息 → the message → its order → the button to the other side (its label): the order's messages. */
    private Activity thread(int label) throws Exception {
        Activity list = fromTab(R.id.btn_NaviUser, "交易消息");
        tap(row(list, R.id.msg_list, 0).findViewById(R.id.message_list_item_container));
        // Tapping a trade message shows a dialog whose order link opens that order's detail
        // screen.
        Activity detail = open(list, dialog().findViewById(R.id.order));
        assertTrue(detail instanceof OrderDetailActivity);
        // The label chooses which of the order detail's buttons to press; buyer tests pass the
        // buyer's button that leads to the messages with the seller.
        return open(detail, detail.getString(label));
    }

    @Test
    public void aSystemMessageIsReadOnTheTabAndDeleted() throws Exception {
        signIn(1001);
        MainActivity main = mainTab(R.id.btn_NaviUser);
        assertTrue(shows(main, "您的訂單已付款成功。"));
        // Tapping the message on the tab marks it read on the server, and the dialog it opens
        // offers the delete used next.
        tap(row(main, R.id.list_system_news, 0).findViewById(R.id.lin_msgclick));
        assertEquals(0, unread(server.state().sysMessages, 1001));
        tap(inDialog(R.id.tv_delete));
        assertEquals(1, server.state().sysMessages.size());
    }

    @Test
    public void systemMessagesAreReadAllThenOneIsDeleted() throws Exception {
        signIn(1001);
        Activity list = fromTab(R.id.btn_NaviUser, "系統消息");
        // The banner's dialog confirms marking every system message as read in one step, checked
        // before one message is opened and deleted.
        tap(list.findViewById(R.id.banner_frame));
        tap(dialog().findViewById(R.id.dialog_confirm));
        assertEquals(0, unread(server.state().sysMessages, 1001));
        tap(row(list, R.id.listView1, 0).findViewById(R.id.layTitles));
        tap(dialog().findViewById(R.id.fabDeleteMessage));
        assertEquals(1, server.state().sysMessages.size());
    }

    @Test
    public void aSessionEndedElsewhereLeavesNoMessagesOnTheTab() throws Exception {
        signIn(1001);
        // The main screen is built through a controller rather than mainTab, so the test can
        // pause, stop and resume it like a user leaving and returning.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        settle();
        MainActivity main = screen.get();
        tap(main.findViewById(R.id.btn_NaviUser).findViewById(R.id.navibutton_rlayout));
        assertTrue(shows(main, "您的訂單已付款成功。"));
        // Signing 1001 in again on the server ends the session whose token this app holds.
        server.state().login(server.state().userById(1001));
        // The account signs in on another phone; the user leaves the app and comes back twice:
        // the first return learns that the session ended, the second shows the tab anew.
        for (int i = 0; i < 2; i++) {
            screen.pause().stop();
            screen.restart().start().resume();
            settle();
        }
        assertEquals("", ShopApplication.getAccessToken());
        assertFalse(shows(main, "您的訂單已付款成功。"));
    }

    /** Back on the system messages from another screen while the connection fails: the messages stay listed. */
    @Test
    public void systemMessagesStayWhenTheirReloadFails() throws Exception {
        signIn(1001);
        String text = "歡迎加入，祝您交易愉快。";
        // backOffline shows the list once, points the HTTP client at an address that refuses
        // connections, then brings the list back to the front.
        assertTrue(shows(backOffline(mainTab(R.id.btn_NaviUser), "系統消息", MessageSystemListActivity.class, text), text));
    }

    /** Back on the trade messages from another screen while the connection fails: the messages stay listed. */
    @Test
    public void tradeMessagesStayWhenTheirReloadFails() throws Exception {
        signIn(1001);
        String text = "賣家已發貨，請查收。";
        assertTrue(shows(backOffline(mainTab(R.id.btn_NaviUser), "交易消息", MessageOrderListActivity.class, text), text));
    }

    /** Copies of the message with this index added to the messages, each its own message. */
    private static void copiesOfMessage(java.util.List<Map<String, Object>> messages, int index, int copies) {
        for (int i = 0; i < copies; i++) {
            // Each copy is a fresh map with its own iMsgID from 100 up, so the copies are distinct
            // messages and the source is untouched.
            Map<String, Object> m = new java.util.HashMap<>(messages.get(index));
            m.put("iMsgID", 100 + i);
            messages.add(m);
        }
    }

    /** 25 system messages: pulling up for the second page fails once, the next pull shows it. */
    @Test
    public void aFailedSecondPageOfSystemMessagesLoadsOnTheNextPull() throws Exception {
        // Copies of the message at index 1 for 23 more rows; the assertion expects 25 rows, so two
        // system messages of user 1001 must be seeded.
        copiesOfMessage(server.state().sysMessages, 1, 23);
        signIn(1001);
        assertEquals(25, rowsAfterAFailedPull(fromTab(R.id.btn_NaviUser, "系統消息").findViewById(R.id.listView1)));
    }

    /** 25 trade messages: pulling up for the second page fails once, the next pull shows it. */
    @Test
    public void aFailedSecondPageOfTradeMessagesLoadsOnTheNextPull() throws Exception {
        // Copies of the first trade message for 24 more rows, so the one seeded message plus the
        // copies gives the 25 rows expected.
        copiesOfMessage(server.state().orderMessages, 0, 24);
        signIn(1001);
        assertEquals(25, rowsAfterAFailedPull(fromTab(R.id.btn_NaviUser, "交易消息").findViewById(R.id.msg_list)));
    }

    @Test
    public void aTradeMessageIsReadFromTheList() throws Exception {
        signIn(1001);
        Activity list = fromTab(R.id.btn_NaviUser, "交易消息");
        tap(row(list, R.id.msg_list, 0).findViewById(R.id.message_list_item_container));
        // Opening a message from the list, without the main tab's summary, is enough to mark it
        // read on the server.
        assertEquals(0, unread(server.state().orderMessages, 1001));
    }

    /** Signed in on another phone meanwhile: the trade message list asks to sign in again. */
    @Test
    public void aTradeMessageListAfterASignInElsewhereAsksToSignInAgain() throws Exception {
        signIn(1001);
        MainActivity main = mainTab(R.id.btn_NaviUser);
        // The session ends after the tab is shown, so the failure only appears when the trade list
        // asks the server.
        server.state().login(server.state().userById(1001));
        open(main, "交易消息");
        assertTrue(dialogTexts().contains("登入失效"));
    }

    @Test
    public void siteNoticeOpensItsPage() throws Exception {
        Activity notices = fromTab(R.id.btn_NaviUser, "站內公告");
        tap(row(notices, R.id.lvSiteNotice, 0).findViewById(R.id.fl_outer));
        // A notice row starts a screen that is handed the notice's address in the
        // KEY_WEBVIEW_LOADURL extra.
        assertEquals("https://bbs.shop.example/notice/3", shadowOf(notices).getNextStartedActivity().getStringExtra("KEY_WEBVIEW_LOADURL"));
    }

    @Test
    public void customerServiceOpensFromTheTabTitle() throws Exception {
        MainActivity main = mainTab(R.id.btn_NaviUser);
        Activity chat = open(main, main.getString(R.string.title_kefu));
        assertTrue(chat instanceof CustomerServiceActivity);
    }

    @Test
    public void buyerSendsAFixedQuestionThatReachesTheSeller() throws Exception {
        signIn(1001);
        Activity thread = thread(R.string.str_order_detail_btn_handle_buyer_0);
        // With fixed questions on the server, the send button opens the screen for picking one,
        // not a free-text screen.
        Activity card = open(thread, thread.findViewById(R.id.send_button));
        assertTrue(card instanceof OrderMsgSendCardActivity);
        tap(card.findViewById(R.id.button_send));
        // Sending with nothing picked is refused with a dialog, before the picked question below
        // is sent.
        assertTrue(dialogText().contains("請選擇要提交的留言内容"));
        tap(row(card, R.id.listView, 0).findViewById(R.id.layout_title));
        // The seller 1005 is counted before and after, so the sent question is shown to arrive as
        // one new unread message for him.
        int before = unread(server.state().orderMessages, 1005);
        tap(card.findViewById(R.id.button_send));
        assertEquals(before + 1, unread(server.state().orderMessages, 1005));

        signIn(1005);
        assertTrue(shows(fromTab(R.id.btn_NaviUser, "交易消息"), "請問什麼時候可以移交？"));
    }

    @Test
    public void freeTextMessageNeedsAText() throws Exception {
        // With no fixed order questions the same send button opens the free-text screen instead of
        // the pick screen.
        server.state().rows("orderquestions").clear();
        signIn(1001);
        Activity thread = thread(R.string.str_order_detail_btn_handle_buyer_0);
        Activity send = open(thread, thread.findViewById(R.id.send_button));
        assertTrue(send instanceof OrderMsgSendActivity);
        tap(send.findViewById(R.id.submit_button));
        assertTrue(dialogText().contains("請輸入要提交的留言内容"));
        type((EditText) send.findViewById(R.id.input_edit), "請問何時移交");
        tap(send.findViewById(R.id.submit_button));
        // The newest trade message is expected first in the server's list.
        assertEquals("請問何時移交", server.state().tradeMessages.get(0).get("ncContent"));
        assertEquals(OrderMsgListNewActivity.class, thread.getClass());
    }
}
