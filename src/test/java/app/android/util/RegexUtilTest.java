/*
 * Checks RegexUtil's query-parameter lookup and the difference between its whole-text and partial
 * pattern matches, as plain JUnit with no Android runtime.
 */
package app.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegexUtilTest {

    @Test
    public void findsAQueryParameterValue() {
        assertEquals("2", RegexUtil.findParameterValueFormURL("http://h/p?a=1&b=2", "b"));
    }

    @Test
    public void testEqualsNeedsTheWholeTextWhileTestIncludeFindsAPart() {
        // abc123 is not all digits, so the whole-text match fails, while the partial match finds
        // 123.
        assertFalse(RegexUtil.testEquals("abc123", "[0-9]+"));
        assertTrue(RegexUtil.testInclude("abc123", "[0-9]+"));
    }
}
