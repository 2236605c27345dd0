/*
 * Bulk-inserts downloaded plan data (discounts, gates, online gates, zones, blocks, sides and
 * seats) into SQLite inside one transaction that the constructor opens. A caller saves rows, calls
 * markTransactionSuccessful, then endTransaction; ending without the mark rolls every insert back.
 * saveSeat catches its own errors and adds to a failure counter, while the other saves let SQLite
 * exceptions reach the caller. Android ties a transaction to the thread that began it, so all
 * calls belong on the constructing thread.
 */
package eu.privirel.mt.scan.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import eu.privirel.mt.scan.model.Discount;
import eu.privirel.mt.scan.model.Gate;
import eu.privirel.mt.scan.model.Loc1;
import eu.privirel.mt.scan.model.Loc2;
import eu.privirel.mt.scan.model.Seat;
import eu.privirel.mt.scan.model.Side;

import java.util.Locale;

public class DatabaseWriter {
    
    private static final Logger log = LoggerFactory.getLogger(DatabaseWriter.class);
    
    /**
     * Owned by the caller; this class only begins and ends its transaction and never closes it.
     */
    private final SQLiteDatabase db;
    
    /**
     * Counts seats skipped because of an exception; only saveSeat changes it.
     */
    private int failureCount = 0;

    public DatabaseWriter(final SQLiteDatabase db) {
        super();
        this.db = db;
        // Beginning here means every save runs inside the transaction. endTransaction must follow
        // exactly once, or the transaction stays open on this connection.
        db.beginTransaction();
    }
    
    /**
     * Returns 0 and logs a warning for null or non-numeric text, so "A3" becomes 0 and a bad id is
     * stored as 0 instead of failing the row.
     */
    private static int parseIntOrZero(String val) {
        try {
            return Integer.parseInt(val);
        }
        catch (NumberFormatException | NullPointerException ex) {
            log.warn("Failed to parse {} : {}", val, ex.getMessage());
            return 0;
        }
        
    }
    
    /**
     * Compiles a fresh statement for each row and binds every value as text; SQLite's column
     * affinity stores numeric text in numeric columns as numbers. An exception here reaches the
     * caller of the save method.
     */
    private void insertWithArgs(String[] args, String query) {
        final SQLiteStatement sstm = db.compileStatement(query);
        sstm.bindAllArgsAsStrings(args);
        sstm.executeInsert();
        sstm.close();
    }
    
    /**
     * Each value goes through String.valueOf, so 7 binds as "7" and a null value as the text
     * "null".
     */
    private static String[] toStrings(Object...  objects) {
        String[] res = new String[objects.length];
        for (int i=0; i < objects.length; i++) {
            if (objects[i] instanceof Boolean) {
                res[i] = Boolean.TRUE.equals(objects[i]) ? "1" : "0";
            }
            res[i] = String.valueOf(objects[i]);
        }
        return res;
    }
    
    public void endTransaction() {
        db.endTransaction();
    }
    

    public void saveDiscount(final Discount discount) {
        final String args[] = toStrings(
                discount.getIdPlan(), 
                discount.getIdDiscount(),
                discount.getIdGlobalTheater(),
                discount.getName());

        final String query = "INSERT INTO discount (id_plan, id_discount, id_global_theater, name) VALUES(?,?,?,?)";
        insertWithArgs(args, query);
    }
    
    public void saveGate(final Gate gate) {
        final String args[] = toStrings(
                gate.getIdPlan(), 
                gate.getIdGate(), 
                gate.getName());
        
        final String query = "INSERT INTO gate (id_plan, id_gate, name) VALUES(?,?,?)";
        insertWithArgs(args, query);
    }
    
    public void saveZone(final Loc1 zone) {
        final String args[] = toStrings(
                zone.getIdPlan(), 
                zone.getIdLoc1(), 
                zone.getName());

        final String query = "INSERT INTO loc1 (id_plan, id_loc1, name) VALUES(?,?,?)";
        insertWithArgs(args, query);
    }
    
    public void saveBlock(final Loc2 block) {
        
        final String args[] = toStrings(
                block.getIdPlan(), 
                block.getIdLoc2(), 
                block.getName());

        final String query = "INSERT INTO loc2 (id_plan, id_loc2, name) VALUES(?,?,?)";
        insertWithArgs(args, query);
    }
    
    public void saveSeat(final Seat seat) {
        try {
            log.trace("Saving : {}", seat);
            // Every value is a number, so the statement is built with %d instead of bound
            // arguments; Locale.US keeps the digits plain ASCII. Long.parseLong rejects a
            // non-numeric barcode and throws before anything is written.
            String query = String.format(Locale.US,
                    "INSERT INTO seat (" +
                            "id_plan," +
                            " id_global_theater," +
                            " wasSold," +
                            " barcode," +
                            " id_gate_final," +
                            " id_discount," +
                            " wasScan," +
                            " id_loc1," +
                            " id_loc2," +
                            " id_side," +
                            " number," +
                            " tickets_with_places) VALUES(%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d)",
                            seat.getIdPlan(),
                            seat.getIdGlobalTheater(),
                            seat.isWasSold() ? 1 : 0, 
                            Long.parseLong(seat.getBarcode()),
                            seat.getIdGateFinal(),
                            parseIntOrZero(seat.getDiscountName()),
                            seat.isWasScan() ? 1 : 0, 
                            parseIntOrZero(seat.getIdLoc1()),
                            parseIntOrZero(seat.getIdLoc2()),
                            parseIntOrZero(seat.getIdSide()),
                            seat.getNumber(),
                            seat.isTicketsWithPlaces() ? 1 : 0);
            final SQLiteStatement sstm = db.compileStatement(query);
            sstm.executeInsert();
            sstm.close();
        } catch (Exception e) {
            log.error("Failed to update {}", seat, e);
            failureCount++;
        }
    }
    
    public void saveSide(final Side side) {
        final String args[] = toStrings(
                side.getIdPlan(),
                side.getIdSide(), 
                side.getName());
        final String query = "INSERT INTO side (id_plan, id_side, name) VALUES(?,?,?)";
        insertWithArgs(args, query);
    }
    
    public void markTransactionSuccessful() {
        // Call this after the last save and before endTransaction; Android expects no further
        // database work between the two.
        db.setTransactionSuccessful();
    }

    /**
     * Writes the same three values as saveGate, but into the gate_online table.
     */
    public void saveGateOnline(Gate gate) {
        final String args[] = toStrings(
                gate.getIdPlan(), 
                gate.getIdGate(), 
                gate.getName());
        
        final String query = "INSERT INTO gate_online (id_plan, id_gate, name) VALUES(?,?,?)";
        insertWithArgs(args, query);
    }

    /**
     * Read after the saves; 0 means every saveSeat call inserted its row.
     */
    public int getFailureCount() {
        return failureCount;
    }
    
    
}
