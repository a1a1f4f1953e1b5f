/*
 * Exercises the bail-deposit screen reached from fund management. A checked agreement plus payment
 * password changes the user's amounts, while an unchecked agreement leaves them alone. Each test
 * checks the user's amounts, dialog texts or panel visibility.
 */
package com.i7391.i7391App.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;

import com.i7391.i7391App.R;
import com.i7391.i7391App.activity.me.FundManagementActivity;
import com.i7391.i7391App.activity.me.MoneyTestBase;

import java.math.BigDecimal;

import org.junit.Test;

/** Job "bail-deposit membership": the deposit moves from the balance to the bail; a low balance shows the recharge path. */
public class DepositTest extends MoneyTestBase {

    /**
     * Opens fund management for the given user id, then the row labelled with the bond_deposit
     * string; 1001 has enough balance and 1004 too little.
     */
    private DepositActivity_Apply apply(int userId) throws Exception {
        FundManagementActivity funds = funds(userId);
        return open(funds, funds.getString(R.string.bond_deposit));
    }

    @Test
    public void applyingFreezesTheDepositAndShowsTheStatus() throws Exception {
        DepositActivity_Apply apply = apply(1001);
        ((CheckBox) apply.findViewById(R.id.deposit_activity_apply_agree)).setChecked(true);
        type(apply, R.id.deposit_activity_apply_input, "pay11111");
        click(apply.findViewById(R.id.deposit_activity_apply_submit));
        // The amounts are checked right after the click with no idling. BigDecimal equality
        // includes scale, so 3000 and 3000.00 would not match.
        assertEquals(new BigDecimal(3000), user.deposit);
        assertEquals(new BigDecimal(2000), user.balance);
        // Advances the clock 2000 ms so the next screen has been started before it is checked.
        idleFor(2000);
        assertEquals(DepositActivity_Temporary.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUncheckedAgreementShowsTheAppsTip() throws Exception {
        DepositActivity_Apply apply = apply(1001);
        type(apply, R.id.deposit_activity_apply_input, "pay11111");
        click(apply.findViewById(R.id.deposit_activity_apply_submit));
        assertTrue(dialogTexts().contains(apply.getString(R.string.deposit_activity_apply_tip)));
        assertEquals(BigDecimal.ZERO, user.deposit);
    }

    @Test
    public void aLowBalanceShowsTheRechargePath() throws Exception {
        DepositActivity_Apply apply = apply(1004);
        assertEquals(View.VISIBLE, apply.findViewById(R.id.deposit_activity_apply_insufficient).getVisibility());
        assertEquals(View.GONE, apply.findViewById(R.id.deposit_activity_apply_panel).getVisibility());
        // The shortfall text must match exactly, two decimals and unit included.
        assertTrue(shows(apply, "400.00馬幣"));
    }
}
