/*
 * Tests PhoneFormatter's input check (m) and formatting (n) for Korean phone numbers, social
 * security numbers and an unknown type. The Korean-style switch is a static flag, so the @After
 * method clears it after each test.
 */
package format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import udk.android.reader.env.LibConfiguration;

public class PhoneFormatterTest {

    @After
    public void resetStyle() {
        LibConfiguration.FIELD_FORMATTING_WITH_KOREAN_STYLE = false;
    }

    @Test
    public void koreanPhoneNumberAcceptsUpToAreaCodePlusEightDigits() {
        LibConfiguration.FIELD_FORMATTING_WITH_KOREAN_STYLE = true;
        PhoneFormatter phone = new PhoneFormatter(2);
        // "02" plus 8 digits is 10 digits and is accepted, but an eleventh digit is rejected.
        // "010" plus 8 digits is 11 digits and is accepted.
        assertTrue(phone.m("0212345678"));
        assertFalse(phone.m("02123456789"));
        assertTrue(phone.m("01012345678"));
        // A letter is rejected even when it comes between hyphens.
        assertFalse(phone.m("010-12a4"));
    }

    @Test
    public void koreanPhoneNumberIsFormattedWithAreaCodeAndHyphen() {
        LibConfiguration.FIELD_FORMATTING_WITH_KOREAN_STYLE = true;
        PhoneFormatter phone = new PhoneFormatter(2);
        // Hyphens in the input are ignored. The area code goes in parentheses and the last four
        // digits follow a hyphen, so 021234567 becomes (02)123-4567.
        assertEquals("(010)1234-5678", phone.n("010-1234-5678"));
        assertEquals("(02)123-4567", phone.n("021234567"));
    }

    @Test
    public void otherStyleSocialSecurityNumberGetsTwoHyphens() {
        LibConfiguration.CURRENT_LANGUAGE = "en";
        PhoneFormatter ssn = new PhoneFormatter(3);
        assertTrue(ssn.m("123-45-6789"));
        // Nine bare digits are split 3-2-4.
        assertEquals("123-45-6789", ssn.n("123456789"));
    }

    @Test
    public void unknownTypeRejectsInput() {
        // Type 7 is not a known format, so even a single digit fails the check.
        assertFalse(new PhoneFormatter(7).m("1"));
    }
}
