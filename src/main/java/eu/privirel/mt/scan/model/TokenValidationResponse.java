/*
 * The answer to a token link: whether it is valid, plus its plans.
 */
package eu.privirel.mt.scan.model;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@Builder
public class TokenValidationResponse {
    private List<PlanInfo> plans;
    private boolean valid;
}
