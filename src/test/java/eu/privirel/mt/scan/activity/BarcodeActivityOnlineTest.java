/*
 * Runs the scan screen in online mode, where each scan and cancel is answered by the test server,
 * and checks both the screen and the server's own records. The answer arrives off the UI thread,
 * so scan and cancel first paint the seat panel dark grey and then wait until the app repaints it;
 * the colour change is the signal that the result is shown. The second test stops the server to
 * check the fallback to the downloaded copy.
 */
package eu.privirel.mt.scan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import eu.privirel.mt.scan.R;
import eu.privirel.mt.scan.ScanApplication;
import eu.privirel.mt.scan.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BarcodeActivityOnlineTest {

    @Rule
    public final TestSupport.ServerRule rule = new TestSupport.ServerRule();

    private BarcodeActivity activity;

    /**
     * The download flag decides whether a local copy exists to fall back on. The gate argument is
     * -1 here, where the offline test passes 1.
     */
    private void open(boolean download) {
        TestPlans.load(download);
        activity = Robolectric.buildActivity(BarcodeActivity.class, TestPlans.scanScreen(true, -1)).setup().get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int color() {
        return ((ColorDrawable) view(R.id.seatLayout).getBackground()).getColor();
    }

    /** Submits the barcode and waits until the seat display has changed. */
    private void scan(String barcode) throws Exception {
        // Dark grey is not one of the result colours checked here, so the wait ends only once a
        // result has been drawn.
        view(R.id.seatLayout).setBackgroundColor(Color.DKGRAY);
        ((EditText) view(R.id.editBarcode)).setText(barcode);
        ((EditText) view(R.id.editBarcode)).onEditorAction(EditorInfo.IME_NULL);
        TestSupport.await(() -> color() != Color.DKGRAY);
    }

    /** Cancels the shown scan and waits until the screen says so. */
    private void cancelScan() throws Exception {
        // The confirm dialog must exist before its button is clicked, hence the idle. The marker
        // colour is set only after that, just before the confirm that triggers the server call.
        view(R.id.cancelButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        view(R.id.seatLayout).setBackgroundColor(Color.DKGRAY);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> color() != Color.DKGRAY);
        assertEquals("Scan cancelled", text(R.id.messageText));
        assertEquals("0", text(R.id.admittedText));
    }

    @Test
    public void scanAndUnscanGoToTheServer() throws Exception {
        open(false);
        scan("1000001");
        assertEquals(Color.GREEN, color());
        assertEquals("1", text(R.id.admittedText));
        assertTrue(rule.server.isScanned(10, "1000001"));

        cancelScan();
        // Waiting on the server flag covers the unscan request. The local scan count reaching 0
        // then shows that nothing is left queued for a later upload.
        TestSupport.await(() -> !rule.server.isScanned(10, "1000001"));
        // the server's own scan and unscan, with no second unscan sent afterwards as if offline
        TestSupport.await(() -> ScanApplication.getPlanStore().getScanCount() == 0);
        assertEquals(2, rule.server.historySize(10, "1000001"));

        scan("9999999");
        assertEquals(Color.RED, color());
        assertEquals("Ticket 9999999 not found", text(R.id.messageText));

        // With the server down and no downloaded copy, the scan has nothing to fall back on, so it
        // must show the connection error in red.
        rule.server.stop();
        scan("1000003");
        assertEquals(Color.RED, color());
        assertEquals(activity.getString(R.string.connection_error), text(R.id.messageText));
    }

    @Test
    public void serverErrorFallsBackToTheLocalCopy() throws Exception {
        // This time the plan is downloaded first. Stopping the server then makes the scan succeed
        // from the local copy, and the screen marks itself as offline.
        open(true);
        rule.server.stop();
        scan("1000001");
        assertEquals(Color.GREEN, color());
        assertEquals("Offline", text(R.id.offlineText));
        assertEquals("1", text(R.id.admittedText));

        // cancelling while the server is still unreachable undoes the scan locally
        cancelScan();
        scan("1000001");
        assertEquals(Color.GREEN, color());
    }
}
