/*
 * One gate of a plan, read by Gson from each field's named JSON key or made with the builder.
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
@Builder
public class Gate {

    @SerializedName("id_plan")
    private int idPlan;

    @SerializedName("id_gate")
    private int idGate;

    @SerializedName("name")
    private String name;
}
