/*
 * Exercises the bonus-point record list and the lottery through the wallet screen of a signed-in
 * user, checking both the screens and what the server records. A draw is started by clicking the
 * wheel, and virtual time is then advanced, so that the spin and the server call complete before
 * results are read. Server-side outcomes are read from server.state(): prizesWon, bonusPoints and
 * the "prizes" rows. Server randomness is controlled by seeding server.state().random, which fixes
 * which prize a draw lands on.
 */
package com.i7391.i7391App.activity.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.me.MoneyTestBase;
import com.i7391.i7391App.activity.me.WalletActivity;

import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


/** Jobs "bonus-point records" and "bonus lottery": a draw costs points and records the prize. */
public class BonusTest extends MoneyTestBase {

    @Test
    public void pointRecordsListTheUsersPoints() throws Exception {
        WalletActivity wallet = wallet(1001);
        // Opens the records screen through the wallet entry whose text is the bonus-point title
        // string.
        BonusDetailActivity records = open(wallet, wallet.getString(R.string.bonus_point_main_title));
        String shown = texts(records);
        // The whole visible text is the failure message, so a failure shows what was listed.
        assertTrue(shown, shown.contains("新會員禮") && shown.contains("交易獲得"));
    }

    @Test
    public void aDrawCostsPointsAndRecordsThePrize() throws Exception {
        WalletActivity wallet = wallet(1001);
        BonusLuckdrawActivity lottery = open(wallet, wallet.findViewById(R.id.button_lottery));
        // User 1001 starts with 150 points.
        assertEquals("150", ((TextView) lottery.findViewById(R.id.tv_bonus_sum)).getText().toString());

        click(lottery.findViewById(R.id.rl_draw));
        // Advances 30 seconds of virtual time so the wheel's animation and the draw request both
        // finish.
        idleFor(30000);

        // Looks up the won prize's row by id; only a prize in cates "1" adds its points back. For
        // example, a 20-point prize gives 150 - 50 + 20 = 120, and any other prize leaves 100.
        assertEquals(1, server.state().prizesWon.size());
        Map<String, Object> prize = server.state().prizesWon.get(0);
        int won = 0;
        for (Map<String, String> p : server.state().rows("prizes")) {
            if (prize.get("iPrizeID").equals(Integer.parseInt(p.get("id"))) && "1".equals(p.get("cates"))) {
                won = Integer.parseInt(p.get("points"));
            }
        }
        assertEquals(150 - 50 + won, (int) server.state().bonusPoints.get(1001));
        assertTrue(dialogTexts().contains((String) prize.get("ncPrizeName")));
    }

    @Test
    public void tooFewPointsDrawNothing() throws Exception {
        WalletActivity wallet = wallet(1003);
        BonusLuckdrawActivity lottery = open(wallet, wallet.findViewById(R.id.button_lottery));
        // User 1003 has too few points, so the click must record no prize.
        click(lottery.findViewById(R.id.rl_draw));
        assertTrue(server.state().prizesWon.isEmpty());
    }

    /** The wheel lands on the physical prize (the seed's weights add up to 186; 90 is 藍牙耳機's): its dialog leads to the address form. */
    @Test
    public void aPhysicalPrizeGetsItsDeliveryAddress() throws Exception {
        WalletActivity wallet = wallet(1001);
        BonusLuckdrawActivity lottery = open(wallet, wallet.findViewById(R.id.button_lottery));
        // Finds the first seed whose first nextInt(186) is 90, the draw value of the physical
        // prize, and seeds the server with it, so its draw lands there.
        int seed = 0;
        while (new Random(seed).nextInt(186) != 90) {
            seed++;
        }
        server.state().random.setSeed(seed);
        click(lottery.findViewById(R.id.rl_draw));
        idleFor(30000);
        View ok = null;
        // Walks every dialog shown so far and keeps the last one still showing that holds the
        // popup OK button; dismissed dialogs are passed over.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            ok = shown.isShowing() && shown.findViewById(R.id.tv_popup_ok) != null ? shown.findViewById(R.id.tv_popup_ok) : ok;
        }
        BonusLuckdrawRealAddressActivity address = open(lottery, ok);
        type(address, R.id.nameEdit, "陳小明");
        type(address, R.id.phoneEdit, "0912345678");
        type(address, R.id.addressEdit, "台北市信義路一段1號");
        click(address.findViewById(R.id.submitButton));
        @SuppressWarnings("unchecked")
        Map<String, Object> sent = (Map<String, Object>) server.state().prizesWon.get(0).get("mItemMallPrize");
        assertEquals("台北市信義路一段1號", sent.get("ncAddress"));
        assertTrue(address.isFinishing());

        BonusLuckdrawRealListActivity prizes = open(lottery, lottery.findViewById(R.id.tv_luckdraw_real_list));
        // The list of physical prizes must show the prize together with its status string.
        assertTrue(shows(prizes, "藍牙耳機") && shows(prizes, prizes.getString(R.string.what_the_fool_status)));
    }
}
