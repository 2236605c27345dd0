/*
 * Holds a server reply to a scan. It has no constructor or setters, so its fields are filled
 * reflectively, as Gson does from the annotated keys. Flags such as wasScan and wasSold arrive as
 * strings, and any field whose key is absent stays null.
 */
package eu.privirel.mt.scan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class ScanResponse {

    @SerializedName("wasScan")
    private String wasScan;

    @SerializedName("wasSold")
    private String wasSold;

    @SerializedName("discount_name")
    private String discountName;

    @SerializedName("loc1_name")
    private String loc1Name;

    @SerializedName("loc2_name")
    private String loc2Name;

    @SerializedName("side_name")
    private String sideName;

    @SerializedName("number")
    private String number;

    /**
     * The JSON key here is ticket_w_places, while Seat reads tickets_with_places.
     */
    @SerializedName("ticket_w_places")
    private String ticketWithPlaces;

    @SerializedName("id_gate_group")
    private String idGateGroup;

    @SerializedName("history")
    private List<SeatHistoryOnline> history;
}
