package com.i7391.i7391App.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.i7391.i7391App.JobTestBase;
import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.message.msgcenter.MessageOrderListActivity;
import com.i7391.i7391App.activity.message.msgcenter.MessageSystemListActivity;
import com.i7391.i7391App.activity.message.order.OrderMsgListNewActivity;
import com.i7391.i7391App.activity.message.order.OrderMsgSendActivity;
import com.i7391.i7391App.activity.message.order.OrderMsgSendCardActivity;
import com.i7391.i7391App.activity.message.sitenotice.SiteNoticeActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Trade messages between buyer and seller, the message centre's system and trade lists, site notices. */
public class MessageJobsTest extends JobTestBase {
    static final String PAID = "20240101000001";

    /** The order's message thread as the order list opens it. */
    private Activity thread(String orderNo) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderMsgListNewActivity.class);
        intent.putExtra("KEY_ORDER_ID", orderNo);
        intent.putExtra("KEY_SELLER_ID", 1005);
        intent.putExtra("KEY_BUYER_ID", 1001);
        intent.putExtra("KEY_GOODS_NAME", "天堂M 鑽石");
        intent.putExtra("KEY_GOODS_CATES", "01");
        return open(OrderMsgListNewActivity.class, intent);
    }

    private static View row(Activity a, int list, int i) {
        ListView rows = a.findViewById(list);
        return rows.getAdapter().getView(i, null, rows);
    }

    private int unread(int user) {
        int n = 0;
        for (Map<String, Object> m : server.state().orderMessages) {
            n += m.get("user").equals(user) && !Boolean.TRUE.equals(m.get("bIsRead")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void buyerSendsAFixedQuestionAndTheSellerReadsIt() throws Exception {
        signIn(1001, false);
        Activity thread = thread(PAID);
        tap(thread.findViewById(R.id.send_button));
        Activity card = next(thread);
        assertTrue(card instanceof OrderMsgSendCardActivity);
        tap(card.findViewById(R.id.button_send));
        assertTrue(dialogText().contains("請選擇要提交的留言内容"));
        tap(row(card, R.id.listView, 0).findViewById(R.id.layout_title));
        int before = unread(1005);
        tap(card.findViewById(R.id.button_send));
        assertEquals(before + 1, unread(1005));

        signIn(1005, true);
        thread = thread(PAID);
        assertTrue(shows(row(thread, R.id.list_view, 0), "請問什麼時候可以移交？"));
        assertEquals(true, server.state().tradeMessages.get(0).get("bIsRead"));
    }

    @Test
    public void freeTextMessageNeedsAText() throws Exception {
        server.state().rows("orderquestions").clear();
        signIn(1005, true);
        Activity thread = thread(PAID);
        tap(thread.findViewById(R.id.send_button));
        Activity send = next(thread);
        assertTrue(send instanceof OrderMsgSendActivity);
        tap(send.findViewById(R.id.submit_button));
        assertTrue(dialogText().contains("請輸入要提交的留言内容"));
        ((EditText) send.findViewById(R.id.input_edit)).setText("已移交，請查收");
        tap(send.findViewById(R.id.submit_button));
        assertEquals("已移交，請查收", server.state().tradeMessages.get(0).get("ncContent"));
        assertEquals(2, unread(1001));
    }

    @Test
    public void systemMessagesAreReadAllThenOneIsDeleted() throws Exception {
        signIn(1001, false);
        Activity list = open(MessageSystemListActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageSystemListActivity.class));
        tap(list.findViewById(R.id.banner_frame));
        tap(dialog().findViewById(R.id.dialog_confirm));
        for (Map<String, Object> m : server.state().sysMessages) {
            assertEquals(true, m.get("bIsRead"));
        }
        tap(row(list, R.id.listView1, 0).findViewById(R.id.layTitles));
        tap(dialog().findViewById(R.id.fabDeleteMessage));
        assertEquals(1, server.state().sysMessages.size());
    }

    @Test
    public void aTradeMessageIsReadFromTheList() throws Exception {
        signIn(1001, false);
        Activity list = open(MessageOrderListActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageOrderListActivity.class));
        tap(row(list, R.id.msg_list, 0).findViewById(R.id.message_list_item_container));
        assertEquals(0, unread(1001));
    }

    @Test
    public void siteNoticeOpensItsPage() throws Exception {
        Activity notices = open(SiteNoticeActivity.class, new Intent(RuntimeEnvironment.getApplication(), SiteNoticeActivity.class));
        tap(row(notices, R.id.lvSiteNotice, 0).findViewById(R.id.fl_outer));
        assertEquals("https://bbs.shop.example/notice/3", shadowOf(notices).getNextStartedActivity().getStringExtra("KEY_WEBVIEW_LOADURL"));
    }
}
