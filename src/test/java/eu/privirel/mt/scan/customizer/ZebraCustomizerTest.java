/*
 * For each of three scanner customizers, checks that it turns active only for its device model,
 * that attach broadcasts a profile switch and then a soft trigger toggle, and that text the reader
 * types into the field reaches the scan callback.
 */
package eu.privirel.mt.scan.customizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class ZebraCustomizerTest {

    private static void check(String model, Supplier<ScannerCustomizer> make, String profile, String trigger,
                              String param) {
        Application app = RuntimeEnvironment.getApplication();
        // The lower-cased model must leave the customizer inactive, so the model match is
        // case-sensitive; a new customizer is made after each setModel.
        ShadowBuild.setModel(model.toLowerCase());
        assertFalse(model, make.get().isActive());
        ShadowBuild.setModel(model);
        ScannerCustomizer customizer = make.get();
        assertTrue(model, customizer.isActive());

        EditText field = new EditText(app);
        List<String> scanned = new ArrayList<>();
        // Cleared so that sent holds only the two broadcasts that attach makes.
        shadowOf(app).clearBroadcastIntents();
        customizer.attach(field, scanned::add);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals(profile + "ACTION_SWITCHTOPROFILE", sent.get(0).getAction());
        assertEquals("BlueTicket2D", sent.get(0).getStringExtra(profile + "EXTRA_PROFILENAME"));
        assertEquals(trigger, sent.get(1).getAction());
        assertEquals("TOGGLE_SCANNING", sent.get(1).getStringExtra(param));

        // the reader sends the code as one ACTION_MULTIPLE event carrying the characters
        assertTrue(field.dispatchKeyEvent(new KeyEvent(0, "1000001", 0, 0)));
        assertEquals("1000001", field.getText().toString());
        // The callback gets the whole code in one call, not one call per character.
        assertEquals(List.of("1000001"), scanned);
    }

    @Test
    public void matchingModelSwitchesProfileTriggersAndTakesScannedText() {
        // TC20 switches profile under the symbol prefix but triggers under the emdk one; TC25 uses
        // the symbol prefix for both, with a different trigger action; MC40N0 uses the
        // motorolasolutions prefix throughout.
        String symbol = "com.symbol.datawedge.api.";
        String emdk = "com.symbol.emdk.datawedge.api.";
        String moto = "com.motorolasolutions.emdk.datawedge.api.";
        check("TC20", Tc20Customizer::new, symbol, emdk + "ACTION_SOFTSCANTRIGGER", emdk + "EXTRA_PARAMETER");
        check("TC25", Tc25Customizer::new, symbol, symbol + "SOFT_SCAN_TRIGGER", symbol + "EXTRA_PARAMETER");
        check("MC40N0", MotorolaCustomizer::new, moto, moto + "ACTION_SOFTSCANTRIGGER", moto + "EXTRA_PARAMETER");
    }
}
