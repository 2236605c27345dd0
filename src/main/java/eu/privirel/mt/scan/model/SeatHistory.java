package eu.privirel.mt.scan.model;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * One scan or unscan of a seat, from the local seat_history table (source 0) or the server
 * (source 1). The timestamp is in seconds.
 */
@Getter
@EqualsAndHashCode
@ToString
@Builder
public class SeatHistory {

    public enum SeatHistoryField {
        ID_PLAN("id_plan"),
        ID_GLOBAL_THEATER("id_global_theater"),
        ID_GATE("id_gate"),
        BARCODE("barcode"),
        SCAN_TYPE("scan_type"),
        SCAN_TIME("event_time");

        public final String jsonName;

        SeatHistoryField(String jsonName) {
            this.jsonName = jsonName;
        }
    }

    private int source;
    private long barcode;
    private int eventType;
    private int idGate;
    private int idPlan;
    private long timestamp;
    private int scanResult;
}
