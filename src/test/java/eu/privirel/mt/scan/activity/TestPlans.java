/*
 * Seeds the app's store as a signed-in launcher would: the plans that the token link resolves to
 * go to saveTokens, the login is recorded, and each plan the sync manager then lists is saved with
 * HOST and TOKEN stamped on it. With download set, plan 10's device data goes through countScans
 * and the plan is marked downloaded. scanScreen builds the BarcodeActivity intent for that same
 * plan and theatre.
 */
package eu.privirel.mt.scan.activity;

import android.content.Intent;

import eu.privirel.mt.scan.ScanApplication;
import eu.privirel.mt.scan.api.ScanDataSource;
import eu.privirel.mt.scan.api.ScanStore;
import eu.privirel.mt.scan.model.Plan;

import org.robolectric.RuntimeEnvironment;

/**
 * Brings the token's plans in as the launcher does and, if asked, downloads the local copy of plan
 * 10 as the download screen does.
 */
public final class TestPlans {

    static final String HOST = "tickets.boxoffice.example";
    static final String TOKEN = "abc123";

    private TestPlans() {
    }

    public static void load(boolean download) {
        ScanDataSource source = ScanApplication.getSyncManager();
        ScanStore store = ScanApplication.getPlanStore();
        store.saveTokens(source.findPlanByCode("https://" + HOST + "/scan/token/" + TOKEN).getPlans());
        source.saveLogin(HOST, TOKEN);
        for (Plan plan : source.getPlans()) {
            plan.setHost(HOST);
            plan.setToken(TOKEN);
            store.savePlan(plan);
        }
        if (download) {
            // loadTicketsForPlan(10, 1) names plan 10 and theatre 1, the pair scanScreen passes;
            // get(0) throws if the store holds no such plan.
            store.countScans(source.getDevice(10, value -> { }), null);
            Plan plan = store.loadTicketsForPlan(10, 1).get(0);
            plan.setDownloaded("2025-01-01 10:00");
            store.updatePlan(plan);
        }
    }

    /** The scan screen's intent for plan 10 (theatre 1). */
    public static Intent scanScreen(boolean online, int gate) {
        return new Intent(RuntimeEnvironment.getApplication(), BarcodeActivity.class)
            .putExtra("eu.privirel.maxiticket.scan.plan", 10)
            .putExtra("ID_GLOBAL_THEATRE", 1)
            .putExtra("eu.privirel.maxiticket.scan.online", online)
            .putExtra("eu.privirel.maxiticket.scan.gate", gate);
    }
}
