/*
 * A batch of scan events, sent together with the device id and the app version.
 */
package eu.privirel.mt.scan.model;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@Builder
public class UploadRequest {
    private String deviceId;
    private String appVersion;
    private List<ScanEvent> events;
}
