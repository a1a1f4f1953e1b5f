package com.i7391.i7391App.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.register.AccountScreens;
import com.i7391.i7391App.model.UserInfor;

import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Reminder settings, feedback, the about page's update check, and the blacklist. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingScreensTest extends AccountScreens {

    /** A session of the user, with the user centre's info as the Me tab keeps it. */
    private void signIn(String name) throws Exception {
        ShopApplication.setAccessToken(server.state().login(server.state().userByName(name)));
        try (Scanner in = new Scanner(new URL(server.baseUrl() + "/api/usercenter?access_token="
                + ShopApplication.getAccessToken()).openStream(), "UTF-8")) {
            ShopApplication.setUserInfor(new UserInfor(new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("data").toString()));
        }
    }

    /** Seller tab: turning the buyers'-questions reminder off and saving turns it off on the server, the others stay. */
    @Test
    public void reminderSwitchIsSavedForTheUser() throws Exception {
        signIn("twuser");
        NotificationSettingActivity settings = open(NotificationSettingActivity.class, new Intent());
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
        SuggestionsActivity form = open(SuggestionsActivity.class, new Intent());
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
        AboutActivity about = open(AboutActivity.class, new Intent());
        assertEquals(View.VISIBLE, about.findViewById(R.id.text_update_badge).getVisibility());
        tap(about, R.id.ui_check_update);
        TextView info = ShadowDialog.getLatestDialog().findViewById(R.id.text_version_info);
        assertTrue(info.getText().toString().contains("每日簽到"));
    }

    /** List → add (an empty id shows the app's message) → the new entry; then remove the old one. */
    @Test
    public void blacklistAddAndRemove() throws Exception {
        signIn("seller");
        BlacklistActivity list = open(BlacklistActivity.class, new Intent());
        tap(list, R.id.banner_text);
        BlacklistAddActivity add = next(list, BlacklistAddActivity.class);
        tap(add, R.id.submit);
        assertTrue(dialogText().contains("用戶編號不能為空"));
        type(add, R.id.userId, "1001");
        type(add, R.id.blackReason, "多次未付款");
        tap(add, R.id.submit);
        waitFor(() -> server.state().blacklist.size() == 2);
        assertEquals("1001", server.state().blacklist.get(0).get("UserID"));

        list = open(BlacklistActivity.class, new Intent());
        ListView rows = list.findViewById(R.id.refresh_list);
        assertEquals("1006", ((TextView) rows.getChildAt(1).findViewById(R.id.user_id)).getText().toString());
        tap(rows.getChildAt(1).findViewById(R.id.text_delete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        waitFor(() -> server.state().blacklist.size() == 1);
        for (Map<String, Object> b : server.state().blacklist) {
            assertEquals("1001", b.get("UserID"));
        }
    }
}
