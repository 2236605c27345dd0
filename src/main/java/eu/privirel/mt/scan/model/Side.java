/*
 * One side record of a plan. Gson fills it from the named JSON keys, and Lombok adds getters,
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
public class Side {

    @SerializedName("id_plan")
    private int idPlan;

    @SerializedName("id_side")
    private int idSide;

    @SerializedName("name")
    private String name;
}
