/*
 * One Loc2 record of a plan. Gson fills it from the named JSON keys, and Lombok adds getters,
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
public class Loc2 {

    @SerializedName("id_plan")
    private int idPlan;

    @SerializedName("id_loc2")
    private int idLoc2;

    @SerializedName("name")
    private String name;
}
