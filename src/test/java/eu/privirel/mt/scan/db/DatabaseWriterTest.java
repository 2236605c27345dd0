/*
 * Checks that DatabaseWriter commits seats only once a transaction is marked successful and ended,
 * and that a stored seat is found again while the default locale is Persian.
 */
package eu.privirel.mt.scan.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import eu.privirel.mt.scan.ScanApplication;
import eu.privirel.mt.scan.model.Seat;
import eu.privirel.mt.scan.svc.ScanDatabase;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseWriterTest {

    private static Seat seat(String barcode) {
        return Seat.builder().withIdPlan(10).withIdGlobalTheater(1).withBarcode(barcode).withDiscountName("x").build();
    }

    @Test
    public void aWriterEndedWithoutSuccessStoresNothing() {
        SQLiteDatabase db = ((ScanDatabase) ScanApplication.getPlanStore()).getWritableDatabase();
        DatabaseWriter abandoned = new DatabaseWriter(db);
        abandoned.saveSeat(seat("1000003"));
        // Ended without markTransactionSuccessful, SQLite rolls the open transaction back, so the
        // seat table stays empty.
        abandoned.endTransaction();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "seat"));
    }

    @Test
    public void seatsAreStoredAndFoundWhereTheDeviceWritesOtherDigits() {
        Locale locale = Locale.getDefault();
        // Persian locale formatting writes numbers with non-ASCII digits; the seat must still be
        // written without failures and then found by plan, barcode and theatre.
        Locale.setDefault(new Locale("fa"));
        try {
            ScanDatabase store = (ScanDatabase) ScanApplication.getPlanStore();
            DatabaseWriter writer = new DatabaseWriter(store.getWritableDatabase());
            writer.saveSeat(seat("1000003"));
            writer.markTransactionSuccessful();
            writer.endTransaction();
            assertEquals(0, writer.getFailureCount());
            assertNotNull(store.findTicket(10, "1000003", -1, 1));
        } finally {
            // Restored in finally so that later tests run under the original default locale.
            Locale.setDefault(locale);
        }
    }
}
