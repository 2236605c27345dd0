package eu.privirel.mt.scan.api;

import com.google.common.base.Optional;

import eu.privirel.mt.scan.model.DownloadPack;
import eu.privirel.mt.scan.model.Gate;
import eu.privirel.mt.scan.model.Plan;
import eu.privirel.mt.scan.model.ScanEvent;
import eu.privirel.mt.scan.model.ScanResult;
import eu.privirel.mt.scan.model.TokenValidationResponse;
import eu.privirel.mt.scan.model.VersionCheckResponse;

import java.util.List;

/**
 * Interface dla warstwy metod wewnętrznych, które pobierają dane z backendu
 */
public interface ScanDataSource {

    /**
     * @param gpsList lista zdarzeń skanowania
     */
    boolean saveScanRecords(List<ScanEvent> gpsList);

    void saveLogin(String barcode, String listener);


    List<Plan> getPlans();

    /**
     * @param idPlan - plan id
     */
    List<Gate> getGates(int idPlan);


    /**
     * Returns a Guava Optional, so a missing image is absent rather than null.
     */
    Optional<byte[]> loadCachedImage(String url);


    /**
     * Takes a callback alongside its return value, like ScanStore.countScans.
     */
    DownloadPack getDevice(int id_device, IntResultCallback callback);

    VersionCheckResponse getVersionInfo();

    /**
     * @param idPlan
     * @param barcode
     * @param idGate
     */
    ScanResult createSession(int idPlan, String barcode, int idGate, boolean allowDifferentGate);

    TokenValidationResponse findPlanByCode(String code);
}
