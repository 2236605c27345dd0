package eu.privirel.mt.scan.api;

import eu.privirel.mt.scan.model.VersionCheckResponse;

import f.b_2;
import f.p.e_2;

public interface MaintenanceApi {

    /**
     * Takes no parameters. ScanDataSource.getVersionInfo returns the same VersionCheckResponse
     * type.
     */
    @e_2("maintenance/required-versions")
    b_2<VersionCheckResponse> getRequiredVersions();
}
