/*
 * Holds shared constant values; the private constructor keeps the class from being instantiated.
 */
package eu.privirel.mt.scan.model;

import eu.privirel.mt.scan.api.IntResultCallback;

public final class Defaults {

    /**
     * Ignores the count.
     */
    public static final IntResultCallback DEFAULT_CALLBACK = new IntResultCallback() {
        @Override
        public void onResult(int count) {
        }
    };

    private Defaults() {
    }
}
