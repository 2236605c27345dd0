/*
 * Exercises the scan screen against a downloaded plan. Barcodes typed into the input or tapped on
 * the on-screen keypad are checked, and the outcome shows in the seat panel's background colour,
 * the seat labels and the message text. Before each test the rule starts a fresh server and app,
 * then setup loads the plans and opens the screen. Helpers read the colour and texts straight from
 * the views, and they idle the main looper after clicks so dialogs and toasts exist before the
 * asserts.
 */
package eu.privirel.mt.scan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import eu.privirel.mt.scan.R;
import eu.privirel.mt.scan.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BarcodeActivityOfflineTest {

    @Rule
    public final TestSupport.ServerRule rule = new TestSupport.ServerRule();

    private BarcodeActivity activity;

    @Before
    public void openScanScreen() throws Exception {
        // Loading with true downloads the plan's tickets first. The scans below are asserted
        // straight after submitting, with no waiting, so they rely on that local copy.
        TestPlans.load(true);
        activity = Robolectric.buildActivity(BarcodeActivity.class, TestPlans.scanScreen(false, 1)).setup().get();
    }

    /**
     * Sets the text and fires the editor action with IME_NULL, the same submit path the keypad's
     * Enter key is expected to reach. Results are asserted right after this returns.
     */
    private void scan(String barcode) {
        EditText input = activity.findViewById(R.id.editBarcode);
        input.setText(barcode);
        input.onEditorAction(EditorInfo.IME_NULL);
    }

    /**
     * The scan outcome is read from the seat layout's background. The cast holds only while that
     * background is a plain ColorDrawable.
     */
    private int color() {
        return ((ColorDrawable) activity.findViewById(R.id.seatLayout).getBackground()).getColor();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles after the click so that any dialog or toast it posts exists before the caller reads
     * it.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanTellsEachKindOfTicketApart() {
        // Five barcodes cover the five outcomes. A first scan is green and admits one. A ticket
        // already marked scanned is yellow and shows a history button, whose dialog must end with
        // the scan entry. An unknown barcode is red and a never-sold ticket cyan. A seat for
        // another gate is blue, names the gate to use, and still raises the admitted count to 2.
        scan("1000001");
        assertEquals(Color.GREEN, color());
        assertEquals("1", text(R.id.admittedText));
        assertEquals("Stalls", text(R.id.loc1Text));
        assertEquals("Left", text(R.id.sideText));
        assertEquals("5", text(R.id.numberText));

        scan("1000002");
        assertEquals(Color.YELLOW, color());
        assertEquals("Ticket 1000002 already scanned", text(R.id.messageText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.historyButton).getVisibility());
        click(R.id.historyButton);
        String history = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(history, history.trim().endsWith(" : scan"));

        scan("9999999");
        assertEquals(Color.RED, color());
        assertEquals("Ticket 9999999 not found", text(R.id.messageText));

        scan("1000004");
        assertEquals(Color.CYAN, color());
        assertEquals("Ticket 1000004 was never sold", text(R.id.messageText));

        scan("1000005");
        assertEquals(Color.BLUE, color());
        assertEquals("Use gate South", text(R.id.messageText));
        assertEquals("2", text(R.id.admittedText));
    }

    @Test
    public void cancelUndoesTheScan() {
        // The cancel needs confirmation, and only after the positive button and an idle does the
        // count drop back to 0. Scanning the same barcode green again shows the scan was really
        // undone, not just hidden.
        scan("1000001");
        assertEquals("1", text(R.id.admittedText));

        click(R.id.cancelButton);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Scan cancelled", text(R.id.messageText));
        assertEquals("0", text(R.id.admittedText));

        scan("1000001");
        assertEquals(Color.GREEN, color());
    }

    /**
     * Finds the key by label and sends a down and then an up event at its centre, 10 ms apart, so
     * that the view's own touch handling delivers the key. contentEquals is used because a key
     * label is a CharSequence. An unknown label fails the test instead of doing nothing.
     */
    private void tap(KeyboardView pad, String label) {
        for (Keyboard.Key key : pad.getKeyboard().getKeys()) {
            if (label.contentEquals(key.label)) {
                long now = SystemClock.uptimeMillis();
                int x = key.x + key.width / 2;
                int y = key.y + key.height / 2;
                pad.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                pad.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("no key " + label);
    }

    @Test
    public void keypadEntersABarcodeAndTheTogglesSwitch() {
        // The keypad button shows the pad, and the digits plus Enter must scan just like typed
        // input. Each toggle button then reports its new state in a toast, and a second keypad
        // click hides the pad again.
        KeyboardView pad = activity.findViewById(R.id.keyPad);
        click(R.id.keypad_button);
        assertEquals(View.VISIBLE, pad.getVisibility());
        for (char digit : "1000003".toCharArray()) {
            tap(pad, String.valueOf(digit));
        }
        tap(pad, "Enter");
        assertEquals(Color.GREEN, color());
        assertEquals("Free seating", text(R.id.loc1Text));

        click(R.id.feedback_button);
        assertEquals("Sound and vibration off", ShadowToast.getTextOfLatestToast());
        click(R.id.torch_button);
        assertEquals("Torch off", ShadowToast.getTextOfLatestToast());
        click(R.id.laser_button);
        assertEquals("Camera scanning on", ShadowToast.getTextOfLatestToast());
        click(R.id.keypad_button);
        assertEquals(View.GONE, pad.getVisibility());
    }
}
