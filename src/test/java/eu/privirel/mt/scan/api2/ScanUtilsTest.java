package eu.privirel.mt.scan.api2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScanUtilsTest {

    @Test
    public void extractDigitsTakesTheFirstRunOfDigits() {
        assertEquals("123", ScanUtils.extractDigits("AB123C45"));
        assertEquals("1000001", ScanUtils.extractDigits("1000001"));
        assertEquals("ABC", ScanUtils.extractDigits("ABC"));
    }
}
