package eu.privirel.mt.scan.model;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * One history entry of a seat as the server sends it; scanTime is yyyy-MM-dd HH:mm:ss.
 */
@Getter
@EqualsAndHashCode
@ToString
@Builder
public class SeatHistoryOnline {

    @SerializedName("barcode")
    private String barcode;

    @SerializedName("id_gate")
    private int idGate;

    @SerializedName("id_plan")
    private int idPlan;

    @SerializedName("online")
    private int online;

    @SerializedName("scan_time")
    private String scanTime;

    @SerializedName("scan_type")
    private int scanType;
}
