/*
 * OK, error and empty outcomes for scan and unscan, each carrying a fixed integer code returned by
 * getCode.
 */
package eu.privirel.mt.scan.api;

public enum ScanStatus {

    OK_SCAN(0),
    OK_UNSCAN(1),

    ERROR_SCAN(2),
    ERROR_UNSCAN(3),

    SCAN_EMPTY(4),
    UNSCAN_EMPTY(5);

    private final int code;

    ScanStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
