/*
 * Turns the current row of a database Cursor into a Plan, ScanEvent or Seat through their
 * builders. Each method looks its columns up by name, so a query may select any subset of them. A
 * column the result lacks leaves that builder field at its default. The cursor must already sit on
 * a row; none of these methods move or close it, which stays the caller's job.
 */
package eu.privirel.mt.scan.db;

import android.database.Cursor;

import eu.privirel.mt.scan.model.Plan;
import eu.privirel.mt.scan.model.ScanEvent;
import eu.privirel.mt.scan.model.Seat;

public class CursorMapper {
    
    public static Plan readScreening(Cursor cursor) {
        Plan.PlanBuilder builder = Plan.builder();

        // getColumnIndex returns -1 for a name the result set lacks, which is why every read is
        // guarded; a get with index -1 would throw.
        int idx;
        idx = cursor.getColumnIndex(Plan.PlanField.ID_PLAN.key);
        if (idx != -1) builder.setIdPlan(cursor.getInt(idx));
        idx = cursor.getColumnIndex(Plan.PlanField.ID_GLOBAL_THEATER.key);
        if (idx != -1) builder.setIdGlobalTheater(cursor.getInt(idx));
        idx = cursor.getColumnIndex(Plan.PlanField.DATE.key);
        if (idx != -1) builder.setDatum(cursor.getString(idx));
        idx = cursor.getColumnIndex(Plan.PlanField.START.key);
        if (idx != -1) builder.setStart(cursor.getString(idx));
        idx = cursor.getColumnIndex(Plan.PlanField.NAME.key);
        if (idx != -1) builder.setName(cursor.getString(idx));
        idx = cursor.getColumnIndex(Plan.PlanField.TOTAL_SEATS.key);
        if (idx != -1) builder.setTotalSeats(cursor.getInt(idx));
        idx = cursor.getColumnIndex(Plan.PlanField.DOWNLOADED.key);
        if (idx != -1) builder.setDownloaded(cursor.getString(idx));
        idx = cursor.getColumnIndex(Plan.PlanField.ADMITTED.key);
        if (idx != -1) builder.setAdmitted(cursor.getInt(idx));
        idx = cursor.getColumnIndex(Plan.PlanField.DRAMA_PICTURE.key);
        if (idx != -1) builder.setDramaPicture(cursor.getBlob(idx));
        idx = cursor.getColumnIndex(Plan.PlanField.HOST.key);
        if (idx != -1) builder.setHost(cursor.getString(idx));
        idx = cursor.getColumnIndex(Plan.PlanField.TOKEN.key);
        if (idx != -1) builder.setToken(cursor.getString(idx));
        idx = cursor.getColumnIndex(Plan.PlanField.SCAN.key);
        if (idx != -1) builder.setScan(cursor.getInt(idx));
        return builder.build();

    }
    
    /**
     * Column names come from each field's serializedName, whereas Plan uses key. A field is filled
     * only when that name equals a column name in the query result.
     */
    public static ScanEvent readScanRecord(Cursor cursor) {
        ScanEvent.ScanEventBuilder builder = ScanEvent.builder();

        int idx;
        idx = cursor.getColumnIndex(ScanEvent.ScanEventField.ID.serializedName);
        if (idx != -1) builder.withId(cursor.getInt(idx));
        
        idx = cursor.getColumnIndex(ScanEvent.ScanEventField.ID_PLAN.serializedName);
        if (idx != -1) builder.withIdPlan(cursor.getInt(idx));
        
        idx = cursor.getColumnIndex(ScanEvent.ScanEventField.ID_GATE.serializedName);
        if (idx != -1) builder.withIdGate(cursor.getInt(idx));
        
        idx = cursor.getColumnIndex(ScanEvent.ScanEventField.BARCODE.serializedName);
        if (idx != -1) builder.withBarcode(cursor.getString(idx));
        
        idx = cursor.getColumnIndex(ScanEvent.ScanEventField.SCAN_TIME.serializedName);
        // Scan time is read with getInt, so only values within the int range come back intact.
        if (idx != -1) builder.withScanTime(cursor.getInt(idx));
        
        idx = cursor.getColumnIndex(ScanEvent.ScanEventField.SCAN_RESULT.serializedName);
        if (idx != -1) builder.withScanResult(cursor.getInt(idx));

        idx = cursor.getColumnIndex(ScanEvent.ScanEventField.SCAN_DURATION.serializedName);
        if (idx != -1) builder.withScanDuration(cursor.getInt(idx));

        idx = cursor.getColumnIndex(ScanEvent.ScanEventField.ID_GLOBAL_THEATER.serializedName);
        if (idx != -1) builder.withIdGlobalTheater(cursor.getInt(idx));

        idx = cursor.getColumnIndex(ScanEvent.ScanEventField.OFFLINE_MODE.serializedName);
        if (idx != -1) builder.withOfflineMode(cursor.getInt(idx));

        idx = cursor.getColumnIndex(ScanEvent.ScanEventField.SCAN_TYPE.serializedName);
        if (idx != -1) builder.withScanType(cursor.getInt(idx));

        
        return builder.build();
    }

    public static Seat readSeat(Cursor cursor) {
        Seat.SeatBuilder builder = Seat.builder();
        
        int idx;
        idx = cursor.getColumnIndex(Seat.SeatField.BARCODE.serializedName);
        // saveSeat in DatabaseWriter stores the barcode as a number via Long.parseLong, so it is
        // read as a long and turned back into text. Leading zeros do not survive the round trip:
        // 0123 is stored as 123 and read back as 123.
        if (idx != -1) builder.withBarcode(String.valueOf(cursor.getLong(idx)));
        idx = cursor.getColumnIndex(Seat.SeatField.ID_PLAN.serializedName);
        if (idx != -1) builder.withIdPlan(cursor.getInt(idx));
        idx = cursor.getColumnIndex(Seat.SeatField.WAS_SOLD.serializedName);
        // Flags are stored as 1 or 0; any value other than 1 reads as false.
        if (idx != -1) builder.withWasSold(cursor.getInt(idx) == 1);
        idx = cursor.getColumnIndex(Seat.SeatField.ID_GATE_FINAL.serializedName);
        if (idx != -1) builder.withIdGateFinal(cursor.getInt(idx));
        idx = cursor.getColumnIndex(Seat.SeatField.ID_DISCOUNT.serializedName);
        // The id_discount column fills discountName. DatabaseWriter stores the numeric value of
        // that name, so the text read back is that number, or 0 where parsing failed.
        if (idx != -1) builder.withDiscountName(cursor.getString(idx));
        idx = cursor.getColumnIndex(Seat.SeatField.WAS_SCAN.serializedName);
        if (idx != -1) builder.withWasScan(cursor.getInt(idx) == 1);
        idx = cursor.getColumnIndex(Seat.SeatField.ID_LOC1.serializedName);
        // Location and side ids are read as text, though saveSeat writes them as integers; a
        // stored 5 comes back as "5".
        if (idx != -1) builder.withIdLoc1(cursor.getString(idx));
        idx = cursor.getColumnIndex(Seat.SeatField.ID_LOC2.serializedName);
        if (idx != -1) builder.withIdLoc2(cursor.getString(idx));
        idx = cursor.getColumnIndex(Seat.SeatField.ID_SIDE.serializedName);
        if (idx != -1) builder.withIdSide(cursor.getString(idx));
        idx = cursor.getColumnIndex(Seat.SeatField.NUMBER.serializedName);
        if (idx != -1) builder.withNumber(cursor.getInt(idx));
        idx = cursor.getColumnIndex(Seat.SeatField.TICKET_WITH_PLACES.serializedName);
        if (idx != -1) builder.withTicketsWithPlaces(cursor.getInt(idx) == 1);
        idx = cursor.getColumnIndex(Seat.SeatField.ID_GLOBAL_THEATER.serializedName);
        if (idx != -1) builder.withIdGlobalTheater(cursor.getInt(idx));

        return builder.build();
    }

}
