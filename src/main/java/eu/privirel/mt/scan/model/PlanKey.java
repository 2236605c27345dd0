/*
 * Pairs a plan id with a theater id, and equality compares both; with no constructor or setters,
 * the fields stay 0 unless set reflectively.
 */
package eu.privirel.mt.scan.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class PlanKey {
    private int idPlan;
    private int idGlobalTheater;
}
