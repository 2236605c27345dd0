/*
 * Tests the plan screen that downloads a plan's tickets, uploads stored scan events, resets the
 * admitted count and starts online or offline scanning. Each test gets a fresh server and app from
 * the rule and the plan list from TestPlans. Actions that need the server are confirmed in a
 * dialog and then awaited by polling a button's enabled state or the store's scan count. The
 * static helpers are package-visible, so other tests reach a downloaded plan the same way.
 */
package eu.privirel.mt.scan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.privirel.mt.scan.R;
import eu.privirel.mt.scan.ScanApplication;
import eu.privirel.mt.scan.TestSupport;
import eu.privirel.mt.scan.api.ScanStore;
import eu.privirel.mt.scan.model.Plan;
import eu.privirel.mt.scan.model.ScanEvent;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import scanserver.ScanServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    /**
     * Intent extra key that marks a started screen as online. It is checked on both the gate list
     * and the scan screen.
     */
    static final String ONLINE = "eu.privirel.maxiticket.scan.online";

    @Rule
    public final TestSupport.ServerRule rule = new TestSupport.ServerRule();

    @Before
    public void loadPlans() throws Exception {
        TestPlans.load(false);
    }

    /**
     * Builds the intent with the plan id and global theatre 1, and runs it through setup so the
     * views are ready to click.
     */
    static DownloadActivity open(int idPlan) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)
                .putExtra("eu.privirel.maxiticket.scan.plan", idPlan).putExtra("ID_GLOBAL_THEATRE", 1);
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
    }

    /**
     * Confirms the most recent dialog and idles so the work it starts has begun before the caller
     * waits on it.
     */
    static void tapOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Downloads plan 10 through its screen. */
    public static DownloadActivity download() throws Exception {
        // The download counts as finished when the offline button becomes enabled. A plan that is
        // not downloaded keeps that button disabled, as the failed-download test checks.
        DownloadActivity activity = open(10);
        activity.findViewById(R.id.downloadButton).performClick();
        tapOk();
        TestSupport.await(() -> activity.findViewById(R.id.offlineButton).isEnabled());
        return activity;
    }

    /**
     * peek leaves the intent in the queue so the wait can poll it repeatedly; the final get then
     * takes it off.
     */
    private static Intent awaitStarted(Activity activity) throws Exception {
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Restarts the server on its data file with one text replaced. */
    private void restartServerWith(String text, String replacement) throws Exception {
        // The old server is stopped before another starts on the edited copy. The copy is a temp
        // file deleted when the JVM exits, so the default data file stays unchanged for later
        // tests.
        rule.server.stop();
        Path data = Files.createTempFile("data", ".json");
        data.toFile().deleteOnExit();
        Files.writeString(data, Files.readString(ScanServer.defaultDataFile()).replace(text, replacement));
        rule.server = ScanServer.start(data);
    }

    /**
     * Scan time is whole seconds since the epoch, cast to int. Offline mode is 1 for events
     * recorded offline and 0 for one recorded online, as the upload test uses them.
     */
    private static ScanEvent event(String barcode, int offlineMode) {
        return ScanEvent.builder().withIdPlan(10).withIdGlobalTheater(1).withIdGate(1).withBarcode(barcode)
                .withScanTime((int) (System.currentTimeMillis() / 1000)).withOfflineMode(offlineMode).build();
    }

    @Test
    public void downloadStoresTheSeatsAndToastsTheOnesItCannot() throws Exception {
        // Renaming one barcode in the server data makes that record fail to import. The progress
        // bar must still end full, the seats must be stored, and the toast must count exactly one
        // failed record.
        restartServerWith("\"1000003\"", "\"X1000003\"");

        DownloadActivity activity = download();
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        assertEquals(bar.getMax(), bar.getProgress());
        assertTrue(text(activity, R.id.downloaded).startsWith("5 seats, downloaded "));
        assertNotNull(ScanApplication.getPlanStore().findTicket(10, "1000005", -1, 1));
        assertEquals("1 records could not be imported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadSendsTheStoredScanEvents() throws Exception {
        DownloadActivity activity = open(10);
        ScanStore store = ScanApplication.getPlanStore();
        // Of the three events, only the first is offline and belongs to gate 1. After the upload
        // empties the store, only that ticket is marked scanned on the server, with a single
        // history entry.
        store.saveLocation(event("1000001", 1));
        store.saveLocation(event("1000003", 0)); // recorded online (a failed scan): the scan call dealt with it
        store.saveLocation(event("1000005", 1)); // a seat of gate 2, looked up at gate 1

        activity.findViewById(R.id.uploadButton).performClick();
        tapOk();
        TestSupport.await(() -> store.getScanCount() == 0);
        assertTrue(rule.server.isScanned(10, "1000001"));
        assertEquals(1, rule.server.historySize(10, "1000001"));
        assertFalse(rule.server.isScanned(10, "1000003"));
        assertFalse(rule.server.isScanned(10, "1000005"));
    }

    @Test
    public void uploadRefusedByTheServerKeepsTheEventsAndEnds() throws Exception {
        // Replacing the token string in the server data makes the server refuse the upload. The
        // upload must end, which re-enables its button, and the one stored event must still be
        // there.
        restartServerWith("\"abc123\"", "\"revoked\"");
        DownloadActivity activity = open(10);
        ScanStore store = ScanApplication.getPlanStore();
        store.saveLocation(event("1000001", 1));

        activity.findViewById(R.id.uploadButton).performClick();
        tapOk();
        TestSupport.await(() -> activity.findViewById(R.id.uploadButton).isEnabled());
        assertEquals(1, store.getScanCount());
    }

    @Test
    public void failedDownloadLeavesThePlanNotDownloaded() throws Exception {
        // A successful download comes first, then a failed one with the server stopped. The
        // failure must clear the earlier download, so a reopened screen shows an empty download
        // text and keeps offline disabled.
        download();
        rule.server.stop();
        DownloadActivity activity = open(10);
        activity.findViewById(R.id.downloadButton).performClick();
        tapOk();
        TestSupport.await(() -> activity.findViewById(R.id.downloadButton).isEnabled());

        DownloadActivity reopened = open(10);
        assertEquals("", text(reopened, R.id.downloaded));
        assertFalse(reopened.findViewById(R.id.offlineButton).isEnabled());
    }

    @Test
    public void resetZeroesTheAdmittedCount() {
        ScanStore store = ScanApplication.getPlanStore();
        // Stores 3 admitted before the screen opens so the label shows a non-zero start. The reset
        // is checked right after the confirm with no wait, both on the label and in the store.
        Plan plan = store.loadTicketsForPlan(10, 1).get(0);
        plan.setAdmitted(3);
        store.removePlan(plan);
        DownloadActivity activity = open(10);
        assertEquals("3", text(activity, R.id.admitted));

        activity.findViewById(R.id.resetButton).performClick();
        tapOk();
        assertEquals("0", text(activity, R.id.admitted));
        assertEquals(0, store.loadTicketsForPlan(10, 1).get(0).getAdmitted());
    }

    @Test
    public void onlineOpensTheGatesOrWithoutGatesTheScanScreen() throws Exception {
        // Plan 10 has gates and plan 11 has none, so the same online button leads to the gate list
        // in one case and straight to scanning in the other. Both intents must carry the online
        // flag true.
        DownloadActivity withGates = open(10);
        withGates.findViewById(R.id.onlineButton).performClick();
        Intent gates = awaitStarted(withGates);
        assertEquals(GateActivity.class.getName(), gates.getComponent().getClassName());
        assertTrue(gates.getBooleanExtra(ONLINE, false));

        DownloadActivity withoutGates = open(11);
        withoutGates.findViewById(R.id.onlineButton).performClick();
        Intent scan = awaitStarted(withoutGates);
        assertEquals(BarcodeActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra(ONLINE, false));
    }

    @Test
    public void planMoreThanSevenDaysAheadCannotBeScanned() {
        // Plan 13 lies more than seven days ahead, so both scan buttons must be disabled and the
        // hint must explain why.
        DownloadActivity activity = open(13);
        assertFalse(activity.findViewById(R.id.onlineButton).isEnabled());
        assertFalse(activity.findViewById(R.id.offlineButton).isEnabled());
        assertEquals("Scanning opens 7 days before the plan date", text(activity, R.id.plan_date_mismatch_hint));
    }
}
