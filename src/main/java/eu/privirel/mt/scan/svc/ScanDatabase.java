/*
 * Stores a ticket-scanning app's local SQLite data (plans, seats, gates, discounts, scan events
 * and seat history) and implements ScanStore on top of it. The table list and create statements
 * come from string-array resources, so onCreate, onUpgrade and clearCache all work from the same
 * resources. Bulk downloads and gate lists go through a DatabaseWriter that commits only after
 * every record is written. Scanning runs through findTicket, which looks a seat up by barcode,
 * flags it as scanned and fills in its discount name. saveLocation records each scan in two
 * tables, and replaceLocations later deletes the recorded events by id.
 */
package eu.privirel.mt.scan.svc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.privirel.mt.scan.R;
import eu.privirel.mt.scan.api.IntResultCallback;
import eu.privirel.mt.scan.api.ScanStore;
import eu.privirel.mt.scan.model.Defaults;
import eu.privirel.mt.scan.model.Discount;
import eu.privirel.mt.scan.model.DownloadPack;
import eu.privirel.mt.scan.model.Gate;
import eu.privirel.mt.scan.model.Loc1;
import eu.privirel.mt.scan.model.Loc2;
import eu.privirel.mt.scan.model.Plan;
import eu.privirel.mt.scan.model.PlanInfo;
import eu.privirel.mt.scan.model.PlanKey;
import eu.privirel.mt.scan.model.ScanEvent;
import eu.privirel.mt.scan.model.Seat;
import eu.privirel.mt.scan.model.SeatHistory;
import eu.privirel.mt.scan.model.Side;
import eu.privirel.mt.scan.db.CursorMapper;
import eu.privirel.mt.scan.db.DatabaseWriter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

public class ScanDatabase extends SQLiteOpenHelper implements ScanStore {

    private static final Logger logger = LoggerFactory.getLogger(ScanDatabase.class);

    private final Context context;

    private final String seatQuery;

    // Plans loaded on demand by (id_plan, id_global_theater); cleared whenever plan infos are saved
    private LoadingCache<PlanKey, Plan> planCache = CacheBuilder.newBuilder().build(new CacheLoader<PlanKey, Plan>() {

        // Loads the first plan matching both ids; when none exists the NoSuchElementException is
        // thrown out of the loader, so the cache stores no entry for that key.
        @Override
        public Plan load(PlanKey key) {
            logger.info("Requested pre-loading of plan using {}", key);
            List<Plan> plans = loadTicketsForPlan(key.getIdPlan(), key.getIdGlobalTheater());
            if (plans.isEmpty())
                throw new NoSuchElementException("Plan not found " + key);
            return plans.get(0);
        }
    });



    /**
     * Opens the "Maxiticket" database at schema version 27; SQLiteOpenHelper calls onUpgrade when
     * an older file is opened, which rebuilds every table empty. The seat lookup SQL is read once
     * here from a string resource.
     */
    public ScanDatabase(Context context) {
        super(context, "Maxiticket", null, 27);
        this.context = context;
        seatQuery = context.getResources().getString(R.string.query_seat);
    }

    /**
     * Returns the name of the first discount row matching all three ids, or an empty string when
     * there is none; findTicket uses it to replace the numeric id a seat carries.
     */
    private String getDiscountName(int idPlan, int idGlobalTheater, int idNative) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = String.format(Locale.US, "SELECT name FROM discount WHERE id_plan = %d AND id_global_theater = %d AND id_discount = %d", idPlan, idGlobalTheater, idNative);
        logger.info("SQL : {}", sql);
        Cursor cursor = db.rawQuery(sql, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            logger.info("Discount not found");
            return "";
        }
        String name = cursor.getString(0);
        cursor.close();
        return name;
    }


    /**
     * Drops every table named in R.array.tables; IF EXISTS lets it run even when some table was
     * never created.
     */
    private void dropTables(SQLiteDatabase db) {
        String[] ddl = context.getResources().getStringArray(R.array.tables);
        for (String sql : ddl) {
            db.execSQL("DROP TABLE IF EXISTS " + sql);
        }
    }

    /**
     * Writes val into the given column of the seat rows matching plan, barcode and theater. The
     * barcode text is parsed as a number first, so "0042" matches barcode 42; text that is not a
     * number is logged and the NumberFormatException is rethrown without touching the database.
     */
    private void updateSeatFlag(SQLiteDatabase db, int idPlan, String qr, int idGlobalTheater, String caseField, int val) {
        long requestedBarcode = -1;
        try {
            requestedBarcode = Long.parseLong(qr);
        } catch (NumberFormatException e) {
            logger.error("[updateBoolFlag:{}={}] invalid barcode number : {}", caseField, val, qr);
            throw e;
        }
        String sql = String.format(Locale.US, "UPDATE seat SET %s = %d WHERE id_plan=%d AND barcode=%d AND id_global_theater=%d", caseField, val, idPlan,
                requestedBarcode, idGlobalTheater);

        logSql(sql);
        // The UPDATE goes through rawQuery, and moveToFirst makes the cursor execute it before it
        // is closed.
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        cursor.close();
        // changes() reports rows changed by the latest statement on this connection, so this logs
        // how many seats the UPDATE hit (0 when the barcode is unknown).
        logger.info("[updateBoolFlag:{}={}] affected rows : {}", caseField, val, countChangedRows(db));
    }

    /**
     * Matches on id_plan only, so rows of every theater sharing that plan id are removed.
     */
    private void deleteByPlan(String table, int idPlan) {
        getWritableDatabase().delete(table, "id_plan = ?", new String[] { String.valueOf(idPlan) });
    }

    /**
     * Inserts or updates one plan's token and host in its own transaction. The insert-or-update
     * choice is made against the snapshot passed in, which is not refreshed here, so a second
     * PlanInfo with the same ids in one saveTokens call also takes the insert branch. Text values
     * are quoted with sqlEscapeString before being formatted into the SQL.
     */
    private void upsertPlan(List<Plan> existingPlans, PlanInfo plan) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            String sql = "";
            if (!hasPlan(existingPlans, plan.getIdPlan(), plan.getIdGlobalTheater())) {
                sql = String.format(Locale.US, "INSERT INTO plan (%s,%s,%s,%s) VALUES(%d,%d,%s,%s)", Plan.PlanField.ID_PLAN.key, Plan.PlanField.ID_GLOBAL_THEATER.key,
                        Plan.PlanField.TOKEN.key, Plan.PlanField.HOST.key, plan.getIdPlan(), plan.getIdGlobalTheater(),
                        DatabaseUtils.sqlEscapeString(plan.getToken()), DatabaseUtils.sqlEscapeString(plan.getBaseUrl()));

            } else {
                sql = String.format(Locale.US, "UPDATE plan SET %s = %s, %s = %s WHERE %s = %d AND %s = %d", Plan.PlanField.TOKEN.key,
                        DatabaseUtils.sqlEscapeString(plan.getToken()), Plan.PlanField.HOST.key, DatabaseUtils.sqlEscapeString(plan.getBaseUrl()),
                        Plan.PlanField.ID_PLAN.key, plan.getIdPlan(), Plan.PlanField.ID_GLOBAL_THEATER.key, plan.getIdGlobalTheater());
            }
            logSql(sql);

            db.execSQL(sql);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Logs every stored plan, then empties the plan cache so later lookups reload the changed
        // rows.
        logger.info("{}", loadTicketsForPlan(-1, -1));

        planCache.asMap().clear();
    }

    /**
     * Linear search; a plan counts only when both id_plan and id_global_theater match.
     */
    private boolean hasPlan(List<Plan> existingPlans, int idPlan, int idGlobalTheater) {
        for (Plan p : existingPlans)
            if (idPlan == p.getIdPlan() && idGlobalTheater == p.getIdGlobalTheater())
                return true;
        return false;
    }

    /**
     * Returns the changes() value for this connection, or 0 when the query yields no row.
     */
    private static int countChangedRows(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT changes() AS affected_row_count", null);
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        }
        cursor.close();
        return 0;
    }

    private void logSql(String sql) {
        logger.info("[SQL] : {}", sql);
    }

    private DatabaseWriter openWriter() {
        return new DatabaseWriter(getWritableDatabase());
    }

    /**
     * Writes a whole download pack in order: discounts, gates, Loc1s, Loc2s, seats, sides. The
     * listener is called once with 0 and then once per record with a running count; for 2
     * discounts and 3 gates it receives 0, 1, 2, 3, 4, 5. The return value is the writer's failure
     * count.
     */
    @Override
    public int countScans(DownloadPack dp, IntResultCallback listener) {
        DatabaseWriter writer = openWriter();
        if (listener == null) {
            listener = Defaults.DEFAULT_CALLBACK;
        }
        try {
            // Progress is reported once per written record
            listener.onResult(0);
            int curRec = 1;
            for (Discount discount : dp.getDiscounts()) {
                writer.saveDiscount(discount);
                listener.onResult(curRec++);
            }
            for (Gate gate : dp.getGates()) {
                writer.saveGate(gate);
                listener.onResult(curRec++);
            }
            for (Loc1 loc1 : dp.getLoc1s()) {
                writer.saveZone(loc1);
                listener.onResult(curRec++);
            }
            for (Loc2 loc2 : dp.getLoc2s()) {
                writer.saveBlock(loc2);
                listener.onResult(curRec++);
            }
            for (Seat seat : dp.getSeats()) {
                writer.saveSeat(seat);
                listener.onResult(curRec++);
            }
            for (Side side : dp.getSides()) {
                writer.saveSide(side);
                listener.onResult(curRec++);
            }
            // Marked successful only when the loops finish; if any save throws, endTransaction in
            // finally still runs without this mark.
            writer.markTransactionSuccessful();
            return writer.getFailureCount();
        } finally {
            writer.endTransaction();
        }
    }

    @Override
    public List<ScanEvent> loadScansForPlan(int limit) {
        List<ScanEvent> lr = new ArrayList<ScanEvent>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("scan_events", ScanEvent.ScanEventField.getSerializedNames(), null, null, null, null, "scan_time");
        cursor.moveToFirst();
        int counter = 0;
        // At most limit events are returned, oldest first.
        while (!cursor.isAfterLast() && counter++ < limit) {
            lr.add(CursorMapper.readScanRecord(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return lr;
    }

    @Override
    public List<Plan> loadTicketsForPlan(int idPlan, int idGlobalTheater) {
        String sql = "SELECT * FROM plan";
        if (idPlan != -1)
            sql = sql + String.format(Locale.US, " WHERE id_plan = %d AND id_global_theater = %d", idPlan, idGlobalTheater);
        logSql(sql);
        SQLiteDatabase readableDatabase = this.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery(sql, null);

        List<Plan> result = new ArrayList<Plan>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.add(CursorMapper.readScreening(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    @Override
    public List<Gate> loadGatesByPlan(int idPlan, boolean online) {
        String s = "gate" + (online ? "_online" : "");
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(s, new String[] { "id_gate", "name" }, "id_plan = ?", new String[] { String.valueOf(idPlan) }, null, null, "name");
        List<Gate> lr = new ArrayList<Gate>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Gate.GateBuilder gateBuilder = Gate.builder();
            gateBuilder.idGate(cursor.getInt(0));
            gateBuilder.name(cursor.getString(1));
            Gate gate = gateBuilder.build();
            lr.add(gate);
            cursor.moveToNext();
        }
        cursor.close();
        return lr;
    }

    @Override
    public List<SeatHistory> findSeatsFor(Seat seat, int limit) {
        String sql = String.format(Locale.US,
                "SELECT event_time, scan_type, barcode, id_gate FROM seat_history WHERE id_plan = %d AND barcode = %d ORDER BY event_time DESC LIMIT %d",
                seat.getIdPlan(), Long.parseLong(seat.getBarcode()), limit);
        logSql(sql);

        SQLiteDatabase readableDatabase = this.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery(sql, null);
        List<SeatHistory> lr = new ArrayList<SeatHistory>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SeatHistory.SeatHistoryBuilder b = SeatHistory.builder();
            b.timestamp(cursor.getInt(0));
            b.eventType(cursor.getInt(1));
            b.barcode(cursor.getLong(2));
            b.idGate(cursor.getInt(3));
            // History rows hold no scan result, so every entry gets 0.
            b.scanResult(0);
            SeatHistory sh = b.build();
            lr.add(sh);
            cursor.moveToNext();
        }
        cursor.close();
        return lr;
    }

    @Override
    public void saveScan(int idPlan, String barcode, int idGlobalTheater, int val) {
        SQLiteDatabase db = this.getWritableDatabase();
        updateSeatFlag(db, idPlan, barcode, idGlobalTheater, "wasScan", val);
    }

    @Override
    public void savePlan(Plan p) {
        logger.info("Updating plan {}", p);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id_plan", p.getIdPlan());
        cv.put("id_global_theater", p.getIdGlobalTheater());
        cv.put(Plan.PlanField.TOKEN.key, p.getToken());
        cv.put(Plan.PlanField.HOST.key, p.getHost());
        cv.put(Plan.PlanField.DATE.key, p.getDatum());
        cv.put(Plan.PlanField.START.key, p.getStart());
        cv.put(Plan.PlanField.NAME.key, p.getName());
        cv.put(Plan.PlanField.TOTAL_SEATS.key, p.getTotalSeats());
        cv.put(Plan.PlanField.SCAN.key, p.getScan());
        if (p.getDramaPicture() != null)
            cv.put(Plan.PlanField.DRAMA_PICTURE.key, p.getDramaPicture());

        List<Plan> result = loadTicketsForPlan(p.getIdPlan(), p.getIdGlobalTheater());
        if (result.isEmpty()) {
            db.insert("plan", null, cv);
        } else {
            // The row is selected by the WHERE clause, so id_plan is not rewritten;
            // id_global_theater is written with the same value it is matched on.
            cv.remove("id_plan");
            db.update("plan", cv, "id_plan = ? AND id_global_theater = ?", new String[] { String.valueOf(p.getIdPlan()), String.valueOf(p.getIdGlobalTheater()) });
        }
    }

    @Override
    public void saveLocation(ScanEvent sr) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransactionNonExclusive();
        logger.info("Recording scan {}", sr);
        try {
            ContentValues cv = new ContentValues();
            cv.put("id_plan", sr.getIdPlan());
            cv.put(ScanEvent.ScanEventField.ID_GATE.serializedName, sr.getIdGate());
            cv.put(ScanEvent.ScanEventField.BARCODE.serializedName, sr.getBarcode());
            cv.put(ScanEvent.ScanEventField.SCAN_TIME.serializedName, sr.getScanTime());
            cv.put(ScanEvent.ScanEventField.SCAN_RESULT.serializedName, sr.getScanResult());
            cv.put(ScanEvent.ScanEventField.SCAN_DURATION.serializedName, sr.getScanDuration());
            cv.put(ScanEvent.ScanEventField.OFFLINE_MODE.serializedName, sr.getOfflineMode());
            cv.put(ScanEvent.ScanEventField.SCAN_TYPE.serializedName, sr.getScanType());
            db.insert("scan_events", null, cv);

            ContentValues historyContent = new ContentValues();
            historyContent.put(SeatHistory.SeatHistoryField.ID_PLAN.jsonName, sr.getIdPlan());
            historyContent.put(SeatHistory.SeatHistoryField.ID_GLOBAL_THEATER.jsonName, sr.getIdGlobalTheater());
            historyContent.put(SeatHistory.SeatHistoryField.ID_GATE.jsonName, sr.getIdGate());
            historyContent.put(SeatHistory.SeatHistoryField.BARCODE.jsonName, sr.getBarcode());
            historyContent.put(SeatHistory.SeatHistoryField.SCAN_TYPE.jsonName, sr.getScanType());
            historyContent.put(SeatHistory.SeatHistoryField.SCAN_TIME.jsonName, sr.getScanTime());
            db.insert("seat_history", null, historyContent);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void deleteScan(int idPlan, String barcode, int idGlobalTheater, int val) {
        SQLiteDatabase db = this.getWritableDatabase();
        updateSeatFlag(db, idPlan, barcode, idGlobalTheater, "wasSold", val);
    }

    @Override
    public void saveTokens(List<PlanInfo> plans) {
        logger.info("Saving plan infos : {}", plans);
        List<Plan> existingPlans = loadTicketsForPlan(-1, -1);
        for (PlanInfo plan : plans) {
            upsertPlan(existingPlans, plan);
        }
    }

    @Override
    public void clearAll() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);
        String formatted = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("plan", new String[] { "id_plan" }, "date(datum) < date(?)", new String[] { formatted }, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(0);
            logger.info("Deleting plan with id = {}", id);
            // Child rows are deleted first, then the plan row itself.
            deletePlan(id);
            deleteByPlan("plan", id);
            cursor.moveToNext();
        }
        cursor.close();
    }

    @Override
    public void deletePlan(int idPlan) {
        for (String table : new String[] { "seat", "loc1", "loc2", "side", "discount", "gate", "gate_online" })
            deleteByPlan(table, idPlan);
    }

    @Override
    public void removePlan(Plan plan) {
        ContentValues cv = new ContentValues();
        cv.put("admitted", plan.getAdmitted());
        getWritableDatabase().update("plan", cv, "id_plan = ?", new String[] { String.valueOf(plan.getIdPlan()) });
    }

    @Override
    public void saveGates(List<Gate> gates) {
        DatabaseWriter writer = openWriter();
        try {
            for (Gate g : gates) {
                writer.saveGateOnline(g);
            }
            writer.markTransactionSuccessful();
        } finally {
            writer.endTransaction();
        }
    }

    @Override
    public Seat findTicket(int idPlan, String qr, int idGate, int idGlobalTheater) {
        logger.info("About to scan seat id_plan={}, barcode={}, idGate={}, idGlobalTheater={}", idPlan, qr, idGate, idGlobalTheater);
        long requestedBarcode = -1;
        try {
            requestedBarcode = Long.parseLong(qr);
        } catch (NumberFormatException e) {
            logger.error("Invalid number : {}", qr);
            return null;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = String.format(Locale.US, seatQuery, idPlan, requestedBarcode, idGlobalTheater);

        logSql(sql);
        Cursor cursor = db.rawQuery(sql, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            logger.info("Seat not found");
            return null;
        }

        Seat r = CursorMapper.readSeat(cursor);
        cursor.close();

        // Mark the seat as scanned when it was not yet scanned and the gate matches (-1 accepts any gate)
        if (!r.isWasScan() && (r.getIdGateFinal() == idGate || idGate == -1)) {
            saveScan(idPlan, qr, idGlobalTheater, 1);
        }

        r.setIdPlan(idPlan);
        // Right after the query the seat's discount name field holds the numeric discount id; it
        // is swapped for the discount's name, or an empty string when none matches. A non-numeric
        // value makes Integer.parseInt throw.
        r.setDiscountName(getDiscountName(idPlan, r.getIdGlobalTheater(), Integer.parseInt(r.getDiscountName())));
        logger.info("Found seat {}", r);
        return r;
    }


    @Override
    public void clearCache() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            String[] ddl = context.getResources().getStringArray(R.array.tables);
            for (String table : ddl) {
                db.execSQL("DELETE FROM " + table);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void updatePlan(Plan p) {
        ContentValues cv = new ContentValues();
        cv.put("downloaded", p.getDownloaded());
        getWritableDatabase().update("plan", cv, "id_plan = ?", new String[] { String.valueOf(p.getIdPlan()) });
    }

    @Override
    public void replaceLocations(List<ScanEvent> newLocations) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransactionNonExclusive();
        try {
            for (ScanEvent deprecatedEvent : newLocations) {
                db.delete("scan_events", "id = ?", new String[] { String.valueOf(deprecatedEvent.getId()) });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void clearOnlineGates() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("gate_online", null, null);
    }

    @Override
    public int getScanCount() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("scan_events", ScanEvent.ScanEventField.getSerializedNames(), null, null, null, null, "scan_time");
        cursor.moveToFirst();
        int cnt = 0;
        while (!cursor.isAfterLast()) {
            cursor.moveToNext();
            cnt++;
        }
        cursor.close();
        return cnt;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String[] ddl = context.getResources().getStringArray(R.array.create_ddl);
        for (String sql : ddl) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
        onCreate(db);
    }
}
