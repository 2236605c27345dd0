/*
 * One discount of a plan. Gson fills each field from its named JSON key, and Lombok adds getters,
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
public class Discount {

    @SerializedName("id_plan")
    private int idPlan;

    @SerializedName("id_discount")
    private int idDiscount;

    @SerializedName("id_global_theater")
    private int idGlobalTheater;

    @SerializedName("name")
    private String name;
}
