/*
 * Checks the shared helpers. MathUtils must give the exact decimal result where plain double
 * arithmetic would not, and DateUtils.toMillis must parse one fixed pattern in the default zone.
 * The ID validators must accept or reject sample numbers. The tests share no state.
 */
package com.i7391.i7391App.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * The money arithmetic, the deadline times and the identity checks that the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolkitRulesTest {

    @Test
    public void moneyArithmeticHasNoBinaryDrift() {
        // Delta 0 demands exact equality; plain 0.1 + 0.2 in double gives 0.30000000000000004.
        assertEquals(0.3, MathUtils.add(0.1, 0.2), 0);
        assertEquals(4.56, MathUtils.subtract(4.57, 0.01), 0);
        assertEquals(4.567, MathUtils.multiply(10, 0.4567), 0);
        assertEquals(2.5, MathUtils.divide(10, 4), 0);
    }

    @Test
    public void roundingIsHalfUpOnTheDecimalValue() {
        // 2.675 is 2.67499999… in binary; the decimal rule still gives 2.68.
        assertEquals(2.68, MathUtils.round(2.675, 2), 0);
        // 100 / 0.3 is 333.333…, rounded to two places.
        assertEquals(333.33, MathUtils.divide(100, 0.3, 2), 0);
        // 10 × 0.4567 = 4.567; the third decimal 7 lifts the second, giving 4.57.
        assertEquals(4.57, MathUtils.multiply(10, 0.4567, 2), 0);
    }

    @Test
    public void deadlineTimesAreReadInTheLocalZone() {
        Calendar expected = Calendar.getInstance();
        // clear() also zeroes the milliseconds, so the expected value matches a parse that carries
        // no fraction of a second.
        expected.clear();
        expected.set(2024, Calendar.JANUARY, 2, 3, 4, 5);
        assertEquals(expected.getTimeInMillis(), DateUtils.toMillis("2024-01-02 03:04:05"));
        // A date with slashes and no time is not the expected pattern; toMillis is expected to
        // answer 0 rather than throw.
        assertEquals(0, DateUtils.toMillis("2024/01/02"));
    }

    @Test
    public void areaIdNumbersFollowTheirFormats() {
        assertTrue(RegexValidator.isTaiwanIdCard("A123456789"));
        assertFalse(RegexValidator.isTaiwanIdCard("A323456789"));
        assertTrue(RegexValidator.isHkIdCard("A1234567"));
        assertFalse(RegexValidator.isHkIdCard("A12345"));
        assertTrue(RegexValidator.isLetters("k"));
        assertFalse(RegexValidator.isLetters("7"));
    }

    @Test
    public void mainlandIdNumbersNeedTheirCheckCharacter() {
        // The two numbers differ only in the last character, so the check character alone decides.
        assertTrue(IdCardValidator.isValidIdCard("11010519491231002X"));
        assertFalse(IdCardValidator.isValidIdCard("110105194912310021"));
    }
}
