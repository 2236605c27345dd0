/*
 * Bundles the outcome of one scan: the seat found, a status, an optional error text and the
 * measured duration. The constructor is package-private, so code outside this package builds
 * instances with the builder.
 */
package eu.privirel.mt.scan.model;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class ScanResult {
    private Seat seat;
    private eu.privirel.mt.scan.api.ScanStatus status;
    private String error;
    private int scanDuration;

    @Builder(buildMethodName = "build", builderMethodName = "builder", setterPrefix = "with")
    ScanResult(Seat seat,
               eu.privirel.mt.scan.api.ScanStatus status,
               String error,
               int scanDuration
    ) {
        this.seat = seat;
        this.status = status;
        this.error = error;
        this.scanDuration = scanDuration;
    }
}
