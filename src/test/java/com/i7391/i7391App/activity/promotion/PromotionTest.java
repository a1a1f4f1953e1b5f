package com.i7391.i7391App.activity.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.ShopApplication;
import com.i7391.i7391App.activity.register.AccountScreens;

import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Promotions: browse, like and join, my codes, search with history, and the join rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PromotionTest extends AccountScreens {

    @Before
    public void signIn() {
        ShopApplication.setAccessToken(server.state().login(server.state().userByName("twuser")));
    }

    private Map<String, Object> promotion(int id) {
        for (Map<String, Object> p : server.state().promotions) {
            if (p.get("iActivityId").equals(id)) {
                return p;
            }
        }
        return null;
    }

    private PromotionActivity detail(int id) throws Exception {
        return open(PromotionActivity.class, new Intent().putExtra("KEY_PROMOTION_ACTIVITY_ID", id));
    }

    /** List → the promotion that asks for a like → receive: liked once, joined, a code in "my codes". */
    @Test
    @SuppressWarnings("unchecked")
    public void likeAndJoinGivesACodeShownInMyCodes() throws Exception {
        PromotionListActivity list = open(PromotionListActivity.class, new Intent());
        assertTrue(shows(list, "原神 粉絲禮包"));
        ListView rows = list.findViewById(R.id.lvPromotionList);
        tap(rows.getChildAt(1).findViewById(R.id.linearLayout1));
        PromotionActivity promo = next(list, PromotionActivity.class);
        Button receive = promo.findViewById(R.id.action_button);
        assertEquals("立即領取", receive.getText().toString());
        tap(receive);
        assertEquals(Set.of(1001), promotion(502).get("likes"));
        assertTrue(((Set<Integer>) promotion(502).get("joined")).contains(1001));
        assertEquals("已報名", receive.getText().toString());
        assertFalse(receive.isEnabled());

        tap(list, R.id.banner_text);
        PromotionMineActivity mine = next(list, PromotionMineActivity.class);
        Map<String, Object> code = server.state().promotionCodes.get(0);
        assertEquals(1001, code.get("user"));
        assertTrue(shows(mine, (String) code.get("vcCardNo")));
    }

    /** Search screen → keyword → results of that keyword only; the keyword stays in the history. */
    @Test
    public void searchShowsMatchesAndKeepsTheKeyword() throws Exception {
        PromotionListActivity list = open(PromotionListActivity.class, new Intent());
        tap(list, R.id.layout_search);
        PromotionSearchActivity search = next(list, PromotionSearchActivity.class);
        TextView input = search.findViewById(R.id.search_input_2);
        input.setText("楓之谷");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        PromotionSearchListActivity results = next(search, PromotionSearchListActivity.class);
        assertTrue(shows(results, "楓之谷 週年慶"));
        assertFalse(shows(results, "天堂M"));
        assertTrue(shows(open(PromotionSearchActivity.class, new Intent()), "楓之谷"));
    }

    /** The detail button follows the server's rules: ended, not yet started, no codes left. */
    @Test
    public void joinRulesShowOnTheButton() throws Exception {
        assertEquals("已结束", ((Button) detail(503).findViewById(R.id.action_button)).getText().toString());
        assertEquals("活動尚未開始", ((Button) detail(504).findViewById(R.id.action_button)).getText().toString());
        promotion(501).put("iRemainNum", 0);
        Button full = detail(501).findViewById(R.id.action_button);
        assertEquals("已滿員", full.getText().toString());
        assertFalse(full.isEnabled());
    }
}
