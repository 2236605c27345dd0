/*
 * One Loc1 record of a plan. Gson fills it from the named JSON keys, and Lombok adds getters,
 * equality and toString.
 */
package eu.privirel.mt.scan.model;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class Loc1 {

    @SerializedName("id_plan")
    private int idPlan;

    @SerializedName("id_loc1")
    private int idLoc1;

    @SerializedName("name")
    private String name;
}
