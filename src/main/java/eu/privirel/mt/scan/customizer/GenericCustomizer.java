/*
 * Fallback customizer: it is always active at weight 50, so any matching device customizer at 500
 * beats it; it attaches nothing and reports camera scanning.
 */
package eu.privirel.mt.scan.customizer;

import android.widget.EditText;

public class GenericCustomizer extends DeviceCustomizer implements ScannerCustomizer {

    GenericCustomizer() {
        super(50, "Generic");
    }

    @Override
    public void attach(EditText editText, ScanListener listener) {
        // brak sprzętowego skanera do skonfigurowania
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean usesHardwareScanner() {
        return false;
    }
}
