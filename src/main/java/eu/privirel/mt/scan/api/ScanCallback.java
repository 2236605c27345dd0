/*
 * Notifications fired when scanning starts and when it stops.
 */
package eu.privirel.mt.scan.api;

public interface ScanCallback {

    void onStopped();

    void onStarted();
}
