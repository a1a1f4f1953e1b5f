package com.i7391.i7391App.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.message.OtherScreens;

import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Json;

/** From the Me tab: reminder settings, feedback, the about page's update check (through 設定), and the blacklist. */
public class SettingScreensTest extends OtherScreens {

    /** Signed in, Me tab → 設定 → the row with this label. */
    private <T extends Activity> T setting(String label) throws Exception {
        signIn(1001);
        Activity settings = fromTab(R.id.btn_NaviSearch, "設定");
        assertTrue(settings instanceof SettingActivity);
        return open(settings, label);
    }

    /** Seller tab: turning the buyers'-questions reminder off and saving turns it off on the server, the others stay. */
    @Test
    public void reminderSwitchIsSavedForTheUser() throws Exception {
        NotificationSettingActivity settings = setting("訊息提醒");
        ListView rows = settings.findViewById(R.id.listView);
        assertEquals("當我刊登的賣場有買家進行提問，請通知我。", ((TextView) rows.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        tap(rows.getChildAt(0).findViewById(R.id.linearLayout));
        tap(settings, R.id.nextStepButton);
        Set<Integer> on = server.state().messageSettings.get(1001);
        assertFalse(on.contains(3));
        assertTrue(on.contains(20));
    }

    /** An empty question shows the app's message; a written one reaches the server. */
    @Test
    public void feedbackIsSent() throws Exception {
        SuggestionsActivity form = setting("問題回饋與建議");
        tap(form, R.id.suggestions_submit_button);
        assertTrue(dialogText().contains("請填寫問題與意見"));
        type(form, R.id.suggestions_question_input, "希望增加夜間模式");
        type(form, R.id.suggestions_contact_input, "0912345678");
        tap(form, R.id.suggestions_submit_button);
        waitFor(() -> !server.state().suggestions.isEmpty());
        assertEquals("希望增加夜間模式", server.state().suggestions.get(0).get("content"));
    }

    /** The server has a newer version: the badge shows and the check offers it. */
    @Test
    public void updateCheckOffersTheNewerVersion() throws Exception {
        AboutActivity about = setting("關於我們");
        assertEquals(View.VISIBLE, about.findViewById(R.id.text_update_badge).getVisibility());
        tap(about, R.id.ui_check_update);
        TextView info = ShadowDialog.getLatestDialog().findViewById(R.id.text_version_info);
        assertTrue(info.getText().toString().contains("每日簽到"));
    }

    /** Me tab as seller → 黑名單. */
    private static BlacklistActivity blacklist() throws Exception {
        com.i7391.i7391App.activity.MainActivity main = mainTab(R.id.btn_NaviSearch);
        tap(main.findViewById(R.id.ll_seller));
        return open(main, "黑名單");
    }

    /** User 1005 with the given number of entries added to his one: his blacklist, its second page pulled up. */
    private BlacklistActivity blacklistPulledUp(int added) throws Exception {
        signIn(1005);
        for (int i = 0; i < added; i++) {
            server.state().blacklist.add(Json.obj("user", 1005, "UserID", String.valueOf(2000 + i), "Reason", "多次未付款", "CreateTime", "2024-01-06 10:00:00"));
        }
        BlacklistActivity list = blacklist();
        pullUp(list.findViewById(R.id.refresh_list));
        return list;
    }

    /** Me tab → 黑名單 → add (an empty id shows the app's message) → the new entry; then remove the old one. */
    @Test
    public void blacklistAddAndRemove() throws Exception {
        signIn(1005);
        BlacklistActivity list = blacklist();
        BlacklistAddActivity add = open(list, list.findViewById(R.id.banner_text));
        tap(add, R.id.submit);
        assertTrue(dialogText().contains("用戶編號不能為空"));
        type(add, R.id.userId, "1001");
        type(add, R.id.blackReason, "多次未付款");
        tap(add, R.id.submit);
        waitFor(() -> server.state().blacklist.size() == 2);
        assertEquals("1001", server.state().blacklist.get(0).get("UserID"));

        list = blacklist();
        tap(rowWith(list, R.id.refresh_list, "1006").findViewById(R.id.text_delete));
        tap(inDialog(R.id.dialog_confirm));
        waitFor(() -> server.state().blacklist.size() == 1);
        for (Map<String, Object> b : server.state().blacklist) {
            assertEquals("1001", b.get("UserID"));
        }
    }

    /** A user id that is not a number (an account name) shows the app's message; the screen stays. */
    @Test
    public void blacklistIdThatIsNotANumberShowsTheMessage() throws Exception {
        signIn(1005);
        BlacklistActivity list = blacklist();
        BlacklistAddActivity add = open(list, list.findViewById(R.id.banner_text));
        type(add, R.id.userId, "seller01");
        type(add, R.id.blackReason, "多次未付款");
        tap(add, R.id.submit);
        assertTrue(dialogText().contains("用戶編號格式不正確"));
        assertEquals(1, server.state().blacklist.size());
    }

    /** 26 entries: page 2 pulled up, then the add screen opened and left: no entry shows twice. */
    @Test
    public void blacklistShowsEachEntryOnceAfterReturning() throws Exception {
        BlacklistActivity list = blacklistPulledUp(25);
        ListView rows = list.findViewById(R.id.refresh_list);
        assertEquals(26, rows.getCount() - rows.getFooterViewsCount());
        BlacklistAddActivity add = open(list, list.findViewById(R.id.banner_text));
        tap(add, R.id.notice_frame);
        new Instrumentation().callActivityOnPause(list);
        new Instrumentation().callActivityOnResume(list);
        settle();
        Set<String> shown = new java.util.HashSet<>();
        for (int i = 0; i < rows.getCount() - rows.getFooterViewsCount(); i++) {
            assertTrue(shown.add(((com.i7391.i7391App.model.BlacklistItem) rows.getItemAtPosition(i)).getUserID()));
        }
    }

    /** 45 entries, page 2 pulled up and the list scrolled to its last row; a short drag down, then a tap on that row loads no page. */
    @Test
    public void aTapOnTheLastBlacklistRowLoadsNoPage() throws Exception {
        BlacklistActivity list = blacklistPulledUp(44);
        ListView rows = list.findViewById(R.id.refresh_list);
        rows.setSelection(rows.getCount() - 1);
        idleFor(20);
        View last = rows.getChildAt(rows.getChildCount() - 1);
        float y = rows.getTop() + last.getTop() + last.getHeight() / 2f;
        finger(rows, y - 100, y - 50);
        finger(rows, y);
        assertEquals(40, rows.getCount() - rows.getFooterViewsCount());
    }

    /** A finger on the list: down at the first height, through the others, lifted at the last (one height is a tap). */
    private static void finger(ListView rows, float... ys) throws Exception {
        assertTrue("no finger can touch " + rows, rows.isShown() && rows.getHeight() > 0);
        View layout = (View) rows.getParent();
        float x = rows.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * ys.length, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
        settle();
    }
}
