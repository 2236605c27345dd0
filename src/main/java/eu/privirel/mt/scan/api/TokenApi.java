package eu.privirel.mt.scan.api;

import f.b_2;
import f.p.l;
import f.p.p;

import java.util.List;

import eu.privirel.mt.scan.model.PlanInfo;

public interface TokenApi {

    /**
     * The token is placed in the path. ScanStore.saveTokens takes the same List<PlanInfo> type.
     */
    @l("scan-api/verify-token/token/{token}/format/json")
    b_2<List<PlanInfo>> verifyToken(@p("token") String token);
}
