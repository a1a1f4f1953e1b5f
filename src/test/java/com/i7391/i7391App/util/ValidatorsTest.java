/*
 * Feeds sample inputs to RegexValidator, IdCardValidator and the InputFilterHelper singleton, and
 * asserts which ones are accepted. Each test pins down the rule it names, and no state is shared
 * between tests.
 */
package com.i7391.i7391App.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The input checks of the verification, registration and payment screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {

    @Test
    public void taiwanIdAndMobileFormats() {
        assertTrue(RegexValidator.isTaiwanIdCard("A123456789"));
        assertFalse(RegexValidator.isTaiwanIdCard("A,23456789"));
        assertFalse(RegexValidator.isTaiwanIdCard("A323456789"));
        assertTrue(RegexValidator.isMobileNumber("0912345678"));
        // Nine digits, one short of the ten accepted above.
        assertFalse(RegexValidator.isMobileNumber("091234567"));
    }

    @Test
    public void passwordNeedsSixToSixteenCharactersOfMixedKinds() {
        // Letters mixed with digits pass, while digits only, letters only, four characters and an
        // embedded space each fail.
        assertTrue(RegexValidator.isValidPassword("abc123"));
        assertFalse(RegexValidator.isValidPassword("123456"));
        assertFalse(RegexValidator.isValidPassword("ABCDEFG"));
        assertFalse(RegexValidator.isValidPassword("ab12"));
        assertFalse(RegexValidator.isValidPassword("abc 123"));
    }

    @Test
    public void mainlandIdChecksFormatProvinceBirthDateAndCheckDigit() {
        assertTrue(IdCardValidator.isValidIdCard("110105199003071239"));
        // The 15-character form is accepted alongside the 18-character one.
        assertTrue(IdCardValidator.isValidIdCard("110105900307123"));
        // Each rejected case below changes one thing from the valid number: the last character,
        // the first two digits, the month (13), or the length (17).
        assertFalse(IdCardValidator.isValidIdCard("110105199003071238"));
        assertFalse(IdCardValidator.isValidIdCard("990105199003071239"));
        assertFalse(IdCardValidator.isValidIdCard("110105199013071239"));
        assertFalse(IdCardValidator.isValidIdCard("11010519900307123"));
    }

    @Test
    public void limitedInputDropsSpacesAndStopsAtTheLength() {
        // The filter runs on a real EditText built on the application context, and setText passes
        // the text through the installed filters.
        EditText input = new EditText(RuntimeEnvironment.getApplication());
        InputFilterHelper.getInstance().limitInput(input, 5);
        input.setText("a b");
        assertEquals("ab", input.getText().toString());
        input.setText("abcdefg");
        // Seven letters are cut to the limit of five.
        assertEquals("abcde", input.getText().toString());
    }
}
