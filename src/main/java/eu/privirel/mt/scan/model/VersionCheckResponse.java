/*
 * Carries only a version code and is built with the Lombok builder.
 */
package eu.privirel.mt.scan.model;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@Builder
public class VersionCheckResponse {
    private int versionCode;
}
