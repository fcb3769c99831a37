/*
 * Checks that PercentFormatter turns a fraction string into a percent string, including input
 * whose product prints in exponent form.
 */
package format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PercentFormatterTest {

    @Test
    public void fractionBecomesPercentWithSwappedSeparators() {
        // 12.345 × 100 = 1234.5, with one decimal. The second argument gives a dot for grouping
        // and a comma for the decimal mark.
        assertEquals("1.234,5%", new PercentFormatter(1, 2).n("12.345"));
    }

    @Test
    public void exponentNotationIsExpanded() {
        // 1234567890.125 prints as 1.234567890125E9
        assertEquals("1234567890.12%", new PercentFormatter(2, 1).n("12345678.90125"));
    }
}
