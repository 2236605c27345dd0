/*
 * Describes one barcode scan as a flat record whose fields Gson maps to snake_case keys, and which
 * code builds through a Lombok builder. The nested ScanEventField enum lists those same keys, so
 * callers can get every column name as one array in a fixed order.
 */
package eu.privirel.mt.scan.model;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class ScanEvent {

    public enum ScanEventField {
        ID(0, "id"),
        ID_PLAN(1, "id_plan"),
        ID_GATE(2, "id_gate"),
        BARCODE(3, "barcode"),
        SCAN_TIME(4, "scan_time"),
        SCAN_RESULT(5, "scan_result"),
        SCAN_DURATION(6, "scan_duration"),
        ID_GLOBAL_THEATER(7, "id_global_theater"),
        OFFLINE_MODE(8, "offline_mode"),
        SCAN_TYPE(9, "scan_type");

        public final String serializedName;

        /**
         * The index argument is discarded and only serializedName is kept, so a constant's
         * position comes from its declaration order, not from this number.
         */
        ScanEventField(int index, String serializedName) {
            this.serializedName = serializedName;
        }

        /**
         * Builds a new array from values() on each call, giving one name per constant in
         * declaration order: names[0] is "id" and names[9] is "scan_type".
         */
        public static String[] getSerializedNames() {
            ScanEventField[] fields = ScanEventField.values();
            String[] names = new String[fields.length];
            for (int i= 0; i< fields.length; i++) {
                names[i] = fields[i].serializedName;
            }
            return names;
        }
    }

    @SerializedName("id")
    private int id;

    @SerializedName("id_plan")
    private int idPlan;

    @SerializedName("id_global_theater")
    private int idGlobalTheater;

    @SerializedName("id_gate")
    private int idGate;

    @SerializedName("barcode")
    private String barcode;

    @SerializedName("scan_time")
    private int scanTime;

    @SerializedName("scan_result")
    private int scanResult;

    @SerializedName("scan_duration")
    private int scanDuration;

    @SerializedName("offline_mode")
    private int offlineMode;

    @SerializedName("scan_type")
    private int scanType;

    /**
     * The constructor is package-private, so code outside this package uses
     * ScanEvent.builder().withId(...)...build(); builder values left unset default to 0 or null.
     */
    @Builder(buildMethodName = "build", builderMethodName = "builder", setterPrefix = "with")
    ScanEvent(int id, int idPlan, int idGlobalTheater, int idGate, String barcode, int scanTime, int scanResult, int scanDuration, int offlineMode, int scanType) {
        this.id = id;
        this.idPlan = idPlan;
        this.idGlobalTheater = idGlobalTheater;
        this.idGate = idGate;
        this.barcode = barcode;
        this.scanTime = scanTime;
        this.scanResult = scanResult;
        this.scanDuration = scanDuration;
        this.offlineMode = offlineMode;
        this.scanType = scanType;
    }
}
