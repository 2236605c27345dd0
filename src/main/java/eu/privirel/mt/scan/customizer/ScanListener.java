package eu.privirel.mt.scan.customizer;

/**
 * Callback wywoływany po zeskanowaniu kodu kreskowego.
 */
public interface ScanListener {
    /**
     * The Zebra customizers call this only with a non-empty barcode, after putting it into the
     * EditText.
     */
    void onBarcodeScanned(String text);
}
