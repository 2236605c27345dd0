/*
 * The launcher screen. onCreate requests any missing permissions and takes the token link from the
 * starting intent, and onNewIntent replaces that link. Each onResume shows the stored plans at
 * once and starts a RefreshTask for the current link, and onPause cancels that task. The task
 * stores the link's plans and reloads plans once for each distinct stored host and token; its
 * onPostExecute then clears the link and redraws the list. A tapped plan reaches the Handler,
 * which opens DownloadActivity with the plan id and the global theater id.
 */
package eu.privirel.mt.scan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import com.google.common.collect.Maps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.privirel.mt.scan.R;
import eu.privirel.mt.scan.ScanApplication;
import eu.privirel.mt.scan.api.ScanApiException;
import eu.privirel.mt.scan.api.ScanDataSource;
import eu.privirel.mt.scan.api.ScanStore;
import eu.privirel.mt.scan.db.AppUtils;
import eu.privirel.mt.scan.model.Plan;
import eu.privirel.mt.scan.model.TokenValidationResponse;
import eu.privirel.mt.scan.plans.PlanListAdapter;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The launcher: takes plans in by a token link, refreshes the stored plans from their servers each
 * time it is shown, and lists them; a plan opens its download screen.
 */
public class PlanListActivity extends PermissionActivity {

    private static final Logger logger = LoggerFactory.getLogger(PlanListActivity.class);

    private ScanStore planStore;
    private ScanDataSource syncManager;
    private ExpandableListView planList;
    private Uri tokenLink;
    /**
     * Replaced on every resume, so onPause cancels only the task started by the latest resume.
     */
    private RefreshTask refreshTask;

    /**
     * The adapter hands over the tapped plan: arg1 its id, arg2 its global theater id.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            Intent intent = new Intent(PlanListActivity.this, DownloadActivity.class);
            intent.putExtra("eu.privirel.maxiticket.scan.plan", m.arg1);
            intent.putExtra("ID_GLOBAL_THEATRE", m.arg2);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_list);
        planStore = ScanApplication.getPlanStore();
        syncManager = ScanApplication.getSyncManager();
        planList = findViewById(R.id.plan_list);
        // Null when the launcher starts without a link; the refresh then skips the token step and
        // only reloads the stored logins.
        tokenLink = getIntent().getData();
        if (!hasAllPermissions()) {
            requestAllPermissions();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the field is replaced here. onResume runs after a new intent, and the RefreshTask
        // it starts handles the new link.
        tokenLink = intent.getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stored plans appear at once; the list is drawn again when the background refresh
        // finishes.
        showPlans();
        refreshTask = new RefreshTask();
        refreshTask.execute(tokenLink);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.cancelTask(refreshTask);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.plan_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.about) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showPlans() {
        // A new adapter is built on every call, so the list shows the store as it is now. Taps
        // reach the handler above.
        planList.setAdapter(new PlanListAdapter(planStore.loadTicketsForPlan(-1, -1), this, handler));
    }

    /**
     * Stores the plans of a token link, then refreshes every stored host and token from its
     * server. A server that fails leaves its plans as they are.
     */
    @SuppressLint("StaticFieldLeak")
    private class RefreshTask extends AsyncTask<Uri, Void, Void> {

        @Override
        protected Void doInBackground(Uri... links) {
            // The link is used only when it is present and recognised as a token link. An invalid
            // response, or one without plans, stores nothing and the refresh goes on.
            if (links[0] != null && AppUtils.isTokenUri(links[0])) {
                TokenValidationResponse response = syncManager.findPlanByCode(links[0].toString());
                if (response.isValid() && response.getPlans() != null) {
                    planStore.saveTokens(response.getPlans());
                }
            }
            planStore.clearAll();
            // A LinkedHashSet of host and token pairs contacts each login once, in stored order.
            // For example, three plans on one host with one token give one login, but the same
            // host with two different tokens gives two.
            Set<Map.Entry<String, String>> logins = new LinkedHashSet<>();
            for (Plan stored : planStore.loadTicketsForPlan(-1, -1)) {
                logins.add(Maps.immutableEntry(stored.getHost(), stored.getToken()));
            }
            for (Map.Entry<String, String> login : logins) {
                try {
                    // Each login is saved on syncManager before its plans are fetched, because
                    // getPlans takes no host or token of its own.
                    syncManager.saveLogin(login.getKey(), login.getValue());
                    for (Plan plan : AppUtils.emptyIfNull(syncManager.getPlans())) {
                        // Each fetched plan is stamped with the login it came by. The next refresh
                        // reads these fields back to build its logins.
                        plan.setHost(login.getKey());
                        plan.setToken(login.getValue());
                        // orNull stores null when no cached image is present, so the plan is saved
                        // without a picture.
                        plan.setDramaPicture(syncManager.loadCachedImage(plan.getDramaPictureUrl()).orNull());
                        planStore.savePlan(plan);
                    }
                } catch (ScanApiException e) {
                    logger.error("Refresh failed for " + login.getKey(), e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            // Cleared only once the refresh has finished: a refresh cancelled by onPause keeps the
            // link for the next resume.
            tokenLink = null;
            showPlans();
        }
    }
}
