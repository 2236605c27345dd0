/*
 * Checks that extractDigits returns the first run of digits, and returns input that has no digits
 * unchanged.
 */
package eu.privirel.mt.scan.api2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScanUtilsTest {

    @Test
    public void extractDigitsTakesTheFirstRunOfDigits() {
        assertEquals("123", ScanUtils.extractDigits("AB123C45"));
        assertEquals("ABC", ScanUtils.extractDigits("ABC"));
    }
}
