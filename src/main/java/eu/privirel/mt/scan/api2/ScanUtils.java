package eu.privirel.mt.scan.api2;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collection of utility methods for scanning
 */
public class ScanUtils {
    /**
     * Returns the first run of digits, e.g. "AB123C45" gives "123". Input without digits comes
     * back unchanged, and null input throws.
     */
    private static final Pattern digitsPattern = Pattern.compile("(\\d+)");

    /**
     * Returns digits from an input
     *
     * @param input Input barcode
     * @return Extracted digits
     */
    public static String extractDigits(String input) {
        Matcher matcher = digitsPattern.matcher(input);
        if (matcher.find()) {
            return matcher.group(1);
        }

        return input;
    }

    /**
     * Null or empty check utility
     *
     * @param coll Collection to verify
     * @return true if null or empty
     */
    public static boolean isNullOrEmpty(Collection<?> coll) {
        // Null-safe, so callers can pass a null response body directly.
        return coll == null || coll.isEmpty();
    }
}
