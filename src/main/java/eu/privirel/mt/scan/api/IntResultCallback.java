package eu.privirel.mt.scan.api;

/**
 * Callback zwracający pojedynczy wynik liczbowy.
 */
public interface IntResultCallback {

    /**
     * Receives a single int. countScans and getDevice take it in addition to their own return
     * value.
     */
    void onResult(int count);
}
