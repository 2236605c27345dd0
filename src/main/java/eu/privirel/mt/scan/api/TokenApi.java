/*
 * Retrofit endpoint that POSTs a token inside the URL path and returns the matching PlanInfo list.
 */
package eu.privirel.mt.scan.api;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;

import java.util.List;

import eu.privirel.mt.scan.model.PlanInfo;

public interface TokenApi {

    @POST("scan-api/verify-token/token/{token}/format/json")
    Call<List<PlanInfo>> verifyToken(@Path("token") String token);
}
