/*
 * Holds a plan's connection settings and ids; Gson fills the two ids from snake_case keys, while
 * baseUrl and token can be set afterwards.
 */
package eu.privirel.mt.scan.model;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class PlanInfo {
    @Setter
    private String baseUrl;
    @Setter
    private String token;
    private String env;

    @SerializedName("id_global_theater")
    private int idGlobalTheater;
    @SerializedName("id_plan")
    private int idPlan;
}
