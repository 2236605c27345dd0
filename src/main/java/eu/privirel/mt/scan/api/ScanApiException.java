package eu.privirel.mt.scan.api;

/**
 * Wyjątek opakowujący przyczynę błędu jako IllegalStateException
 */
public class ScanApiException extends IllegalStateException {

    /**
     * This is unchecked, so callers are not forced to catch or declare it.
     */
    public ScanApiException(Throwable cause) {
        super(cause);
    }
}
