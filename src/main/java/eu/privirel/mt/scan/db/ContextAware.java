/*
 * Marker implementation whose constructor ignores the given Context.
 */
package eu.privirel.mt.scan.db;

import android.content.Context;

import eu.privirel.mt.scan.api.ScanMarker;

public class ContextAware implements ScanMarker {
    public ContextAware(Context context) {
    }
}
