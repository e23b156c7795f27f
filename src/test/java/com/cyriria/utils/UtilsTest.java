/*
 * Checks the name filter, the mail and letter-digit tests, and that DateUtil.LocalToGTM ignores
 * the phone's time zone.
 */
package com.cyriria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;

public class UtilsTest {
    @Test
    public void namesLoseWhatMayNotStandInXml() {
        assertEquals("Front door", TsvUtil.StringFilter("Front door"));
        assertEquals("Frontdoor", TsvUtil.StringFilter("Front<door>"));
        assertEquals("ab", TsvUtil.StringFilter("a&\"'b"));
    }

    @Test
    public void mailAddressesAndMixedNames() {
        assertTrue(TsvUtil.isValidMailAddr("me@example.org"));
        assertFalse(TsvUtil.isValidMailAddr("me.example.org"));
        // There is no dot in the domain, so the address fails.
        assertFalse(TsvUtil.isValidMailAddr("me@org"));
        assertTrue(TsvUtil.isCharAndNumber("abc123"));
        assertFalse(TsvUtil.isCharAndNumber("5551234567"));
        assertFalse(TsvUtil.isCharAndNumber("abcdef"));
    }

    @Test
    public void thePanelsLocalTimeIsShownUnchanged() {
        TimeZone before = TimeZone.getDefault();
        // A zone far from GMT would shift the result if the formatter used the default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            // 123456 seconds is one day plus 37056 seconds, which is 10 h 17 min 36 s, so the
            // result is 2 January at 10:17:36.
            assertEquals("1970-01-02\r\n10:17:36", DateUtil.LocalToGTM(123456));
        } finally {
            // Restoring the zone keeps other tests from running in Tokyo time.
            TimeZone.setDefault(before);
        }
    }
}
