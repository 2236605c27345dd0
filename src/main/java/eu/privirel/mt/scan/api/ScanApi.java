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

import f.b_2;
import f.p.a_2;
import f.p.e_2;
import f.p.l;
import f.p.p;
import f.p.t;

import java.util.List;

/**
 * Each {name} placeholder in a path is repeated on one parameter annotation. Keep both spellings
 * equal when renaming.
 */
public interface ScanApi {

    /**
     * The only call without a plan id.
     */
    @e_2("scan-api/get-plan")
    b_2<List<Plan>> getPlans();

    @e_2("scan-api/get-discount/idPlan/{idPlan}")
    b_2<List<Discount>> getDiscounts(@p("idPlan") int idPlan);

    @l("scan-api/unmark-barcode/idPlan/{idPlan}/barcode/{barcode}")
    b_2<List<ScanResponse>> unmarkBarcode(@p("idPlan") int idPlan, @p("barcode") String barcode);

    /**
     * Same path shape and return type as unmarkBarcode, with idGate added.
     */
    @l("scan-api/scan-barcode/idPlan/{idPlan}/barcode/{barcode}/idGate/{idGate}")
    b_2<List<ScanResponse>> scanBarcode(@p("idPlan") int idPlan, @p("barcode") String barcode, @p("idGate") int idGate);

    /**
     * Declared with Void, so no response content is mapped.
     */
    @l("scan-api/post-scan-events")
    b_2<Void> postScanEvents(@a_2 UploadRequest uploadRequest);

    @e_2("scan-api/get-loc2/idPlan/{idPlan}")
    b_2<List<Loc2>> getLoc2(@p("idPlan") int idPlan);

    @e_2("scan-api/get-loc1/idPlan/{idPlan}")
    b_2<List<Loc1>> getLoc1(@p("idPlan") int idPlan);

    /**
     * Only getSeats carries the extra t annotation. Keep it if this method is moved or copied.
     */
    @e_2("scan-api/get-seat/idPlan/{idPlan}")
    @t
    b_2<List<Seat>> getSeats(@p("idPlan") int idPlan);

    @e_2("scan-api/get-side/idPlan/{idPlan}")
    b_2<List<Side>> getSides(@p("idPlan") int idPlan);

    @e_2("scan-api/get-gate/idPlan/{idPlan}")
    b_2<List<Gate>> getGates(@p("idPlan") int idPlan);
}
