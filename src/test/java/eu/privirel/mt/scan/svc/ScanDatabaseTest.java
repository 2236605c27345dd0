/*
 * Checks ScanDatabase through ScanStore: clearCache must empty all ten tables, even rows that no
 * store method wrote, and seat history must return a barcode past the int range intact.
 */
package eu.privirel.mt.scan.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import eu.privirel.mt.scan.ScanApplication;
import eu.privirel.mt.scan.api.ScanStore;
import eu.privirel.mt.scan.model.Plan;
import eu.privirel.mt.scan.model.ScanEvent;
import eu.privirel.mt.scan.model.Seat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanDatabaseTest {

    /**
     * Each table has an id_plan column, which the raw inserts below rely on.
     */
    private static final String[] TABLES = {"plan", "seat", "discount", "gate", "gate_online",
            "loc1", "loc2", "side", "scan_events", "seat_history"};

    @Test
    public void clearCacheEmptiesEveryTable() {
        ScanStore store = ScanApplication.getPlanStore();
        store.savePlan(Plan.builder().setIdPlan(10).setIdGlobalTheater(1).setName("Gala")
                .setDatum("2026-12-25").setHost("tickets.boxoffice.example").build());
        store.saveLocation(ScanEvent.builder().withIdPlan(10).withIdGlobalTheater(1).withBarcode("1000001").build());
        // With one plan saved, -1 for both arguments is expected to return that plan.
        assertEquals(1, store.loadTicketsForPlan(-1, -1).size());
        assertEquals(1, store.getScanCount());
        SQLiteDatabase db = ((ScanDatabase) store).getWritableDatabase();
        for (String table : TABLES) {
            // A bare row in each table with only id_plan set, so every table has something for
            // clearCache to remove.
            db.execSQL("INSERT INTO " + table + " (id_plan) VALUES (11)");
        }

        store.clearCache();

        assertTrue(store.loadTicketsForPlan(-1, -1).isEmpty());
        assertEquals(0, store.getScanCount());
        for (String table : TABLES) {
            assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
        }
    }

    @Test
    public void seatHistoryKeepsBarcodesBeyondTheIntRange() {
        ScanStore store = ScanApplication.getPlanStore();
        store.saveLocation(ScanEvent.builder().withIdPlan(10).withIdGlobalTheater(1).withBarcode("4006381333931").build());
        Seat seat = Seat.builder().withIdPlan(10).withBarcode("4006381333931").build();
        // 4006381333931 is above Integer.MAX_VALUE (2147483647), so it must be stored and read
        // back as a long.
        assertEquals(4006381333931L, store.findSeatsFor(seat, 7).get(0).getBarcode());
    }
}
