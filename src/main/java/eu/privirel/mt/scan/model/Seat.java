/*
 * Represents a theater seat and its ticket state; Gson maps it from snake_case keys, and code
 * builds it through a Lombok builder. Only idPlan, discountName and barcode have setters, so just
 * these can change after construction, while every other field has a getter only. SeatField pairs
 * each seat column with its JSON key.
 */
package eu.privirel.mt.scan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class Seat {
    private int idTheaterSeat;

    @Setter
    @SerializedName("id_plan")
    private int idPlan;

    @SerializedName("id_side")
    private String idSide;

    /**
     * For boolean fields such as this one, Lombok generates is-prefixed getters, for example
     * isWasSold(), isWasScan() and isTicketsWithPlaces().
     */
    @SerializedName("wasSold")
    private boolean wasSold;

    @SerializedName("wasScan")
    private boolean wasScan;

    @SerializedName("id_global_theater")
    private int idGlobalTheater;

    @SerializedName("tickets_with_places")
    private boolean ticketsWithPlaces;

    @Setter
    @SerializedName("discount_name")
    private String discountName;

    @SerializedName("id_loc1")
    private String idLoc1;

    @SerializedName("id_loc2")
    private String idLoc2;

    @Setter
    @SerializedName("barcode")
    private String barcode;

    @SerializedName("number")
    private int number;

    /**
     * The field name differs from its JSON key id_gate_group, and getIdGateFinal() returns the
     * value read from that key.
     */
    @SerializedName("id_gate_group")
    private int idGateFinal;

    /**
     * Read from the history key, which is the same key and element type that ScanResponse uses.
     */
    @SerializedName("history")
    private List<SeatHistoryOnline> onlineHistory;

    /**
     * The onlineHistory list is stored exactly as passed, so later changes to the caller's list
     * show through this seat and affect its equals and hashCode.
     */
    @Builder(buildMethodName = "build", builderMethodName = "builder", setterPrefix = "with")
    Seat(int idTheaterSeat, int idPlan, String idSide,
         boolean wasSold, boolean wasScan, int idGlobalTheater,
         boolean ticketsWithPlaces, String discountName,
         String idLoc1, String idLoc2, String barcode, int number, int idGateFinal,
         List<SeatHistoryOnline> onlineHistory
    ) {
        this.idTheaterSeat = idTheaterSeat;
        this.idPlan = idPlan;
        this.idSide = idSide;
        this.wasSold = wasSold;
        this.wasScan = wasScan;
        this.idGlobalTheater = idGlobalTheater;
        this.ticketsWithPlaces = ticketsWithPlaces;
        this.discountName = discountName;
        this.idLoc1 = idLoc1;
        this.idLoc2 = idLoc2;
        this.barcode = barcode;
        this.number = number;
        this.idGateFinal = idGateFinal;
        this.onlineHistory = onlineHistory;
    }

    /**
     * As in ScanEventField, the index argument is dropped and each constant keeps only its key
     * string.
     */
    public enum SeatField {
        ID_PLAN(0, "id_plan"),
        WAS_SOLD(1, "wasSold"),
        BARCODE(2, "barcode"),
        ID_GATE_FINAL(3, "id_gate_final"),
        ID_DISCOUNT(4, "id_discount"),
        WAS_SCAN(5, "wasScan"),
        ID_LOC1(6, "id_loc1"),
        ID_LOC2(7, "id_loc2"),
        ID_SIDE(8, "id_side"),
        NUMBER(9, "number"),
        TICKET_WITH_PLACES(10, "tickets_with_places"),
        ID_GLOBAL_THEATER(11, "id_global_theater");

        public final String serializedName;

        SeatField(int index, String serializedName) {
            this.serializedName = serializedName;
        }
    }
}
