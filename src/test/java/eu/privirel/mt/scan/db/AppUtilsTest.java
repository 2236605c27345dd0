/*
 * Checks AppUtils' date windows, its token-link host check and its parsers.
 */
package eu.privirel.mt.scan.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import eu.privirel.mt.scan.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void dateWindowsCountWholeDaysAcrossMonthAndYearEnds() {
        // Measured from the second date, the window runs 2 days back and 10 ahead, with both ends
        // included: 10 days ahead across the year end is in and 11 is out, 2 days back is in and 3
        // is out.
        assertTrue(AppUtils.isDateInRange("2027-01-07", "2026-12-28", 2, 10));
        assertFalse(AppUtils.isDateInRange("2027-01-08", "2026-12-28", 2, 10));
        assertTrue(AppUtils.isDateInRange("2026-12-26", "2026-12-28", 2, 10));
        assertFalse(AppUtils.isDateInRange("2026-12-25", "2026-12-28", 2, 10));
        assertTrue(AppUtils.isDateWithinDays(TestSupport.day(40), 40));
        assertFalse(AppUtils.isDateWithinDays(TestSupport.day(41), 40));
        // day(-400) passes even with a limit of 0.
        assertTrue(AppUtils.isDateWithinDays(TestSupport.day(-400), 0));
    }

    @Test
    public void tokenLinksComeOnlyFromHostsInsideTheDomain() {
        assertTrue(AppUtils.isTokenUri(Uri.parse("https://tickets.boxoffice.example/scan/token/abc123")));
        // The second host ends with the same domain text, but not after a dot, and is rejected.
        assertFalse(AppUtils.isTokenUri(Uri.parse("https://tickets.notboxoffice.example/scan/token/abc123")));
    }

    @Test
    public void parsers() {
        // The two expected values are 3600 seconds short of 181 whole days apart, so the parse
        // uses a zone whose offset differs between the two dates.
        assertEquals(1767222000L, AppUtils.parseDateSeconds("2026-01-01 00:00:00"));
        assertEquals(1782856800L, AppUtils.parseDateSeconds("2026-07-01 00:00:00"));
        // A date without a time gives 0 instead of an error.
        assertEquals(0, AppUtils.parseDateSeconds("2026-01-01"));

        assertEquals(42, AppUtils.parseLongOrZero("42"));
        assertEquals(0, AppUtils.parseLongOrZero(null));
        assertEquals(0, AppUtils.parseLongOrZero("4x"));

        assertEquals("19:30", AppUtils.trimToHourMinute("19:30"));
    }
}
