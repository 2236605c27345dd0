package eu.privirel.mt.scan.model;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * One plan (a performance) as the server lists it and as the plan table stores it. The picture
 * bytes come from dramaPictureUrl; host and token are those of the link the plan came by.
 */
@Getter
@EqualsAndHashCode
@ToString
@Builder(setterPrefix = "set")
public class Plan {

    public enum PlanField {
        ID_PLAN("id_plan"),
        ID_GLOBAL_THEATER("id_global_theater"),
        DATE("datum"),
        START("start"),
        NAME("name"),
        TOTAL_SEATS("total_seats"),
        DOWNLOADED("downloaded"),
        ADMITTED("admitted"),
        DRAMA_PICTURE("drama_picture"),
        HOST("host"),
        TOKEN("token"),
        SCAN("scan");

        public final String key;

        PlanField(String key) {
            this.key = key;
        }
    }

    @SerializedName("id_plan")
    private int idPlan;

    @SerializedName("id_global_theater")
    private int idGlobalTheater;

    @SerializedName("datum")
    private String datum;

    @SerializedName("start")
    private String start;

    @SerializedName("name")
    private String name;

    @SerializedName("total_seats")
    private int totalSeats;

    @Setter
    @SerializedName("downloaded")
    private String downloaded;

    @Setter
    @SerializedName("admitted")
    private int admitted;

    @Setter
    @SerializedName("drama_picture")
    private byte[] dramaPicture;

    @SerializedName("drama_picture_url")
    private String dramaPictureUrl;

    @Setter
    @SerializedName("host")
    private String host;

    @Setter
    @SerializedName("token")
    private String token;

    @SerializedName("scan")
    private int scan;
}
