/*
 * Retrofit endpoint that fetches the app's required versions as a VersionCheckResponse.
 */
package eu.privirel.mt.scan.api;

import eu.privirel.mt.scan.model.VersionCheckResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MaintenanceApi {

    @GET("maintenance/required-versions")
    Call<VersionCheckResponse> getRequiredVersions();
}
