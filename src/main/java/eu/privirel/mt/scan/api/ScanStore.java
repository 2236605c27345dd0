package eu.privirel.mt.scan.api;

import eu.privirel.mt.scan.model.DownloadPack;
import eu.privirel.mt.scan.model.Gate;
import eu.privirel.mt.scan.model.Plan;
import eu.privirel.mt.scan.model.PlanInfo;
import eu.privirel.mt.scan.model.ScanEvent;
import eu.privirel.mt.scan.model.Seat;
import eu.privirel.mt.scan.model.SeatHistory;

import java.util.List;

/**
 * Interface dla warstwy dostępu do bazy danych
 */
public interface ScanStore {

    void saveTokens(List<PlanInfo> planInfoList);

    /**
     * Returns locally stored plans
     *
     * @return liszta planów
     */
    List<Plan> loadTicketsForPlan(int id_plan, int id_global_theater);

    /**
     * Takes a callback as well as returning an int. The interface does not say when the callback
     * runs.
     */
    int countScans(DownloadPack downloadPack, IntResultCallback callback);

    void removePlan(Plan plan);

    void updatePlan(Plan plan);

    /**
     * Zwraca listę zdarzeń skanowania dla planu.
     */
    List<ScanEvent> loadScansForPlan(int limit);

    void clearCache();

    void close();

    void savePlan(Plan plan);

    List<SeatHistory> findSeatsFor(Seat ticket, int limit);

    Seat findTicket(int id_plan, String barcode, int id_gate_group, int id_global_theater);

    /**
     * Unlike saveScan, this one is keyed by plan, and scan type is again passed as an int.
     */
    void deleteScan(int id_plan, String barcode, int id_global_theater, int scan_type);

    void deletePlan(int id_plan);

    void saveGates(List<Gate> gates);

    List<Gate> loadGatesByPlan(int idPlan, boolean online);

    /**
     * Saves ticket status
     *
     * @param id_global_theater - tenant
     * @param barcode           - ticket
     * @param id_gate           - scan place
     * @param scanType          {@link ScanAction}
     */
    void saveScan(int id_global_theater, String barcode, int id_gate, int scanType);

    int getScanCount();

    void saveLocation(ScanEvent seats);

    void replaceLocations(List<ScanEvent> gpsList);


    void clearAll();

    void clearOnlineGates();


}
