package eu.privirel.mt.scan.api;

/**
 * Has a single method, so it can be supplied as a lambda or an anonymous class.
 */
public interface Provider<T> {
    /**
     * Provides an instance.
     */
    T get();
}
