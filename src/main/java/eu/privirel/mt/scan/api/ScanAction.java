/*
 * The two scan directions: marking a ticket scanned, or undoing that.
 */
package eu.privirel.mt.scan.api;

public enum ScanAction {
    SCAN, UNSCAN;
}
