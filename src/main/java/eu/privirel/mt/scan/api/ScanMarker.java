/*
 * Empty interface that declares no methods for implementers.
 */
package eu.privirel.mt.scan.api;

public interface ScanMarker {
}
