package com.i7391.i7391App.activity.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.MainActivity;
import com.i7391.i7391App.message.OtherScreens;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/** Promotions from the home tile: browse (also logged out), like and join, my codes, search with history, and the join rules. */
public class PromotionTest extends OtherScreens {

    private Map<String, Object> promotion(int id) {
        for (Map<String, Object> p : server.state().promotions) {
            if (p.get("iActivityId").equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** The home tab's 虛寶 cell, tapped where it takes the tap (its 更多): the promotion list. */
    private static PromotionListActivity list() throws Exception {
        MainActivity main = mainTab(R.id.btn_NaviHome);
        View name = withText(main.getWindow().getDecorView(), main.getString(R.string.virtual_treasure));
        return open(main, ((View) name.getParent()).findViewById(R.id.llMoreChoices));
    }

    private static PromotionActivity detail(PromotionListActivity list, String title) throws Exception {
        return open(list, rowWith(list, R.id.lvPromotionList, title).findViewById(R.id.linearLayout1));
    }

    private static String button(PromotionActivity detail) {
        return ((Button) detail.findViewById(R.id.action_button)).getText().toString();
    }

    /** A guest browses the list and opens a promotion's page. */
    @Test
    public void aGuestBrowsesPromotions() throws Exception {
        PromotionActivity promo = detail(list(), "原神 粉絲禮包");
        assertTrue(shows(promo, "原神 粉絲專屬禮包 按讚領取"));
    }

    /** List → the promotion that asks for a like → receive: liked once, joined, a code in "my codes". */
    @Test
    @SuppressWarnings("unchecked")
    public void likeAndJoinGivesACodeShownInMyCodes() throws Exception {
        signIn(1001);
        PromotionListActivity list = list();
        PromotionActivity promo = detail(list, "原神 粉絲禮包");
        assertEquals("立即領取", button(promo));
        tap(promo, R.id.action_button);
        assertEquals(Set.of(1001), promotion(502).get("likes"));
        assertTrue(((Set<Integer>) promotion(502).get("joined")).contains(1001));
        assertEquals("已報名", button(promo));
        assertFalse(promo.findViewById(R.id.action_button).isEnabled());

        tap(list, R.id.banner_text);
        PromotionMineActivity mine = next(list, PromotionMineActivity.class);
        Map<String, Object> code = server.state().promotionCodes.get(0);
        assertEquals(1001, code.get("user"));
        assertTrue(shows(mine, (String) code.get("vcCardNo")));
    }

    /** Search screen → keyword → results of that keyword only; the keyword stays in the history. */
    @Test
    public void searchShowsMatchesAndKeepsTheKeyword() throws Exception {
        PromotionListActivity list = list();
        PromotionSearchActivity search = open(list, list.findViewById(R.id.layout_search));
        TextView input = search.findViewById(R.id.search_input_2);
        type(input, "楓之谷");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        PromotionSearchListActivity results = next(search, PromotionSearchListActivity.class);
        assertTrue(shows(results, "楓之谷 週年慶"));
        assertFalse(shows(results, "天堂M"));
        assertTrue(shows(open(list, list.findViewById(R.id.layout_search)), "楓之谷"));
    }

    /** The detail button follows the server's rules: ended, not yet started, no codes left. */
    @Test
    public void joinRulesShowOnTheButton() throws Exception {
        signIn(1001);
        promotion(501).put("iRemainNum", 0);
        PromotionListActivity list = list();
        assertEquals("已结束", button(detail(list, "楓之谷 週年慶")));
        assertEquals("活動尚未開始", button(detail(list, "英雄聯盟 預約禮")));
        PromotionActivity full = detail(list, "天堂M 新春虛寶");
        assertEquals("已滿員", button(full));
        assertFalse(full.findViewById(R.id.action_button).isEnabled());
    }

    /** 25 promotions: the list scrolled to its end and pulled up (page 2), a promotion opened and the list shown again: each row once. */
    @Test
    public void theListShowsEachPromotionOnceAfterComingBack() throws Exception {
        for (int i = 0; i < 21; i++) {
            Map<String, Object> p = new HashMap<>(promotion(501));
            p.put("iActivityId", 600 + i);
            p.put("ncShortTitle", "天堂M 虛寶 " + i);
            server.state().promotions.add(p);
        }
        PromotionListActivity list = list();
        ListView rows = list.findViewById(R.id.lvPromotionList);
        pullUp(rows);
        assertEquals(25, rows.getCount() - rows.getFooterViewsCount());

        detail(list, "天堂M 虛寶 20");
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(list);
        phone.callActivityOnStop(list);
        phone.callActivityOnRestart(list);
        phone.callActivityOnStart(list);
        phone.callActivityOnResume(list);
        settle();
        assertEquals(25, rows.getCount() - rows.getFooterViewsCount());
    }
}
