/*
 * Checks that a ticket scanned offline reaches the server. The scan screen records the scan
 * locally; then the local scan count must fall to 0, and the server must show the seat scanned
 * with a single history entry.
 */
package eu.privirel.mt.scan.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import eu.privirel.mt.scan.R;
import eu.privirel.mt.scan.ScanApplication;
import eu.privirel.mt.scan.TestSupport;
import eu.privirel.mt.scan.activity.BarcodeActivity;
import eu.privirel.mt.scan.activity.DownloadActivityTest;
import eu.privirel.mt.scan.activity.TestPlans;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadScanEventsServiceTest {

    @Rule
    public final TestSupport.ServerRule rule = new TestSupport.ServerRule();

    @Before
    public void loadPlans() throws Exception {
        TestPlans.load(false);
    }

    @Test
    public void sendsATicketScannedOffline() throws Exception {
        // Downloads plan 10 the way DownloadActivityTest does, since loadPlans only saved the
        // plans.
        DownloadActivityTest.download();
        BarcodeActivity activity = Robolectric.buildActivity(BarcodeActivity.class, TestPlans.scanScreen(false, -1))
                .setup().get();

        EditText input = activity.findViewById(R.id.editBarcode);
        input.setText("1000001");
        // IME_NULL is the action id that a hardware Enter key sends, so this submits the typed
        // barcode.
        input.onEditorAction(EditorInfo.IME_NULL);
        TestSupport.await(() -> ScanApplication.getPlanStore().getScanCount() == 0);
        assertTrue(rule.server.isScanned(10, "1000001"));
        // ScanServer.postEvents adds a history entry for each offline event it applies, so exactly
        // one entry means the event was applied once.
        assertEquals(1, rule.server.historySize(10, "1000001"));
    }
}
