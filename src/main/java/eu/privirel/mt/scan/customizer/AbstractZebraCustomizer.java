/*
 * Shared base for hardware-scanner customizers that drive the scanner service through broadcast
 * intents, where subclasses supply only the model name and the action and extra names. The
 * constructor decides once whether the device matches. attach then broadcasts a profile switch and
 * a soft-trigger toggle, and installs a key listener. That listener takes each barcode as one
 * multi-character key event, fills the EditText with it and notifies the ScanListener.
 */
package eu.privirel.mt.scan.customizer;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.common.base.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Klasa bazowa dla
 * {@link eu.privirel.mt.scan.customizer.Tc20Customizer},
 * {@link eu.privirel.mt.scan.customizer.Tc21Customizer},
 * {@link eu.privirel.mt.scan.customizer.Tc25Customizer},
 * {@link eu.privirel.mt.scan.customizer.MotorolaCustomizer}
 */
abstract class AbstractZebraCustomizer extends DeviceCustomizer {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractZebraCustomizer.class);
    private static final String DATA_WEDGE_PROFILE = "BlueTicket2D";
    private static final String TOGGLE_SCANNING = "TOGGLE_SCANNING";
    private final boolean active;
    private final String setProfileAction;
    private final String extraProfile;
    private final String triggerScannerAction;
    private final String dwExtraParam;
    private final String modelName;

    AbstractZebraCustomizer(int weight, String name, String modelName,
                            String setProfileAction,
                            String extraProfile,
                            String triggerScannerAction,
                            String dwExtraParam) {
        super(weight, name);
        // This is an exact, case-sensitive match made at construction: on a device reporting TC21
        // only the customizer built with "TC21" is active, and "TC21K" matches none.
        this.active = Build.MODEL.equals(modelName);
        this.modelName = modelName;
        this.setProfileAction = setProfileAction;
        this.extraProfile = extraProfile;
        this.triggerScannerAction = triggerScannerAction;
        this.dwExtraParam = dwExtraParam;
    }


    private void configureProfile(Context context) {
        LOG.info("Configuring profile using '{}' => '{}' : {}", setProfileAction, extraProfile, DATA_WEDGE_PROFILE);
        sendIntent(context, setProfileAction, extraProfile, DATA_WEDGE_PROFILE);
    }

    private void sendIntent(Context context, String action, String paramName, String data) {

        // Implicit broadcast with no target package, carrying a single string extra.
        Intent i = new Intent();

        //Set the action for the intent
        i.setAction(action);

        // add data to the intent
        i.putExtra(paramName, data);

        // Broadcast the intent
        context.sendBroadcast(i);
    }

    /**
     * Sends the constant TOGGLE_SCANNING as the value of the subclass's parameter extra, on the
     * subclass's trigger action.
     */
    private void triggerScanner(Context context){
        LOG.info("Trigger scanner using '{}' => '{}' : {}", triggerScannerAction,  dwExtraParam, TOGGLE_SCANNING);
        sendIntent(context, triggerScannerAction, dwExtraParam, TOGGLE_SCANNING);
    }

    @Override
    public void attach(final EditText editText, final ScanListener listener) {
        // Both broadcasts go out on every attach call, with the profile switch first, and both
        // happen before the key listener is installed.
        configureProfile(editText.getContext());
        triggerScanner(editText.getContext());
        // This replaces any key listener already set on this EditText.
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LOG.debug("{}", event);

                // For ACTION_MULTIPLE events, getCharacters carries the whole delivered string,
                // while other actions return false so ordinary key handling continues.
                if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
                    final String barcode = event.getCharacters();
                    LOG.info("Scanned : {}", barcode);
                    // A null or empty payload is left unconsumed and the listener is not called.
                    if (Strings.isNullOrEmpty(barcode)) {
                        return false;
                    }
                    // The text is set before the listener runs, so the listener sees the field
                    // already filled, and returning true marks the event as handled.
                    editText.setText(barcode);
                    listener.onBarcodeScanned(barcode);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public boolean usesHardwareScanner() {
        return true;
    }

    @Override
    public String toString() {
        return "AbstractZebraCustomizer{" +
                "isActive=" + active +
                ", setProfileAction='" + setProfileAction + '\'' +
                ", extraProfile='" + extraProfile + '\'' +
                ", triggerScannerAction='" + triggerScannerAction + '\'' +
                ", dwExtraParam='" + dwExtraParam + '\'' +
                ", modelName='" + modelName + '\'' +
                '}' + "; " + super.toString();
    }
}
