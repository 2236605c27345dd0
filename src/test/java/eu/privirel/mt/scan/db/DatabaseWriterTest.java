package eu.privirel.mt.scan.db;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import eu.privirel.mt.scan.ScanApplication;
import eu.privirel.mt.scan.model.Seat;
import eu.privirel.mt.scan.svc.ScanDatabase;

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
        abandoned.endTransaction();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "seat"));
    }
}
