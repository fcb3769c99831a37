/*
 * Tests NumberFormatter's input check (m), display formatting (n) and negative test (s). The
 * rounding flag is a static global in LibConfiguration, so the @After method puts it back after
 * every test.
 */
package format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import udk.android.reader.env.LibConfiguration;

public class NumberFormatterTest {

    @After
    public void resetRounding() {
        LibConfiguration.ROUNDED_FORMAT_VALUE = false;
    }

    @Test
    public void acceptsPartialNumbersAndRejectsLetters() {
        NumberFormatter number = new NumberFormatter(2, 0, 0, null, false);
        assertTrue(number.m("-12."));
        // A trailing dot or a leading minus is accepted while typing, but a letter is not.
        assertFalse(number.m("12a"));
    }

    @Test
    public void negativeValueInParenthesesWithSeparatorsAndUnit() {
        NumberFormatter number = new NumberFormatter(2, 0, 3, "$", true);
        // The extra .001 is dropped, the groups of three get commas, and the negative value is
        // shown in parentheses with the unit.
        assertEquals("($1,234,567.89)", number.n("-1234567.891"));
        assertTrue(number.s("-1"));
    }

    @Test
    public void roundingModeRoundsToTheDecimalPlaces() {
        LibConfiguration.ROUNDED_FORMAT_VALUE = true;
        NumberFormatter number = new NumberFormatter(1, 1, 0, " kg", false);
        // With rounding on and one decimal, 2.46 becomes 2.5. String.format gives the default
        // locale's decimal mark, so the check holds in any locale.
        assertEquals(String.format("%.1f", 2.5) + " kg", number.n("2.46"));
    }
}
