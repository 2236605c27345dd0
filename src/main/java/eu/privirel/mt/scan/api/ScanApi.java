/*
 * Retrofit interface for the scan backend, where each method maps to a path relative to the
 * client's base URL and returns a Call that has not run yet. Plan-scoped lookups pass the plan id
 * as a path segment. The scan and unmark calls send everything in the URL with no request body, so
 * barcodes travel as path values.
 */
package eu.privirel.mt.scan.api;

import eu.privirel.mt.scan.model.Discount;
import eu.privirel.mt.scan.model.Gate;
import eu.privirel.mt.scan.model.Loc1;
import eu.privirel.mt.scan.model.Loc2;
import eu.privirel.mt.scan.model.Plan;
import eu.privirel.mt.scan.model.ScanResponse;
import eu.privirel.mt.scan.model.Seat;
import eu.privirel.mt.scan.model.Side;
import eu.privirel.mt.scan.model.UploadRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

import java.util.List;

public interface ScanApi {

    @GET("scan-api/get-plan")
    Call<List<Plan>> getPlans();

    @GET("scan-api/get-discount/idPlan/{idPlan}")
    Call<List<Discount>> getDiscounts(@Path("idPlan") int idPlan);

    /**
     * Retrofit URL-encodes path values by default, so a barcode containing a slash or a space
     * becomes one escaped segment rather than extra path levels.
     */
    @POST("scan-api/unmark-barcode/idPlan/{idPlan}/barcode/{barcode}")
    Call<List<ScanResponse>> unmarkBarcode(@Path("idPlan") int idPlan, @Path("barcode") String barcode);

    @POST("scan-api/scan-barcode/idPlan/{idPlan}/barcode/{barcode}/idGate/{idGate}")
    Call<List<ScanResponse>> scanBarcode(@Path("idPlan") int idPlan, @Path("barcode") String barcode, @Path("idGate") int idGate);

    /**
     * The configured converter serializes the body, and Call<Void> discards any response content.
     */
    @POST("scan-api/post-scan-events")
    Call<Void> postScanEvents(@Body UploadRequest uploadRequest);

    @GET("scan-api/get-loc2/idPlan/{idPlan}")
    Call<List<Loc2>> getLoc2(@Path("idPlan") int idPlan);

    @GET("scan-api/get-loc1/idPlan/{idPlan}")
    Call<List<Loc1>> getLoc1(@Path("idPlan") int idPlan);

    /**
     * Only getSeats carries the extra Streaming annotation. Keep it if this method is moved or copied.
     */
    @GET("scan-api/get-seat/idPlan/{idPlan}")
    @Streaming
    Call<List<Seat>> getSeats(@Path("idPlan") int idPlan);

    @GET("scan-api/get-side/idPlan/{idPlan}")
    Call<List<Side>> getSides(@Path("idPlan") int idPlan);

    @GET("scan-api/get-gate/idPlan/{idPlan}")
    Call<List<Gate>> getGates(@Path("idPlan") int idPlan);
}
