/*
 * Tests the launcher's plan list. Opening it through a token link fetches the plans from the
 * server and groups them by date in an expandable list, and tapping a plan row opens the download
 * screen. It also checks that a refresh cancelled by a pause is redone on resume, and that a
 * refresh stores each plan's picture and drops plans older than a month. The refreshes run off the
 * UI thread, so each test polls the adapter or the store.
 */
package eu.privirel.mt.scan.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import eu.privirel.mt.scan.R;
import eu.privirel.mt.scan.ScanApplication;
import eu.privirel.mt.scan.TestSupport;
import eu.privirel.mt.scan.api.ScanStore;
import eu.privirel.mt.scan.model.Plan;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import scanserver.ScanServer;

@RunWith(RobolectricTestRunner.class)
public class PlanListActivityTest {

    @Rule
    public final TestSupport.ServerRule rule = new TestSupport.ServerRule();

    /**
     * A view intent carrying a token link, shared by both link tests.
     */
    private static final Intent LINK = new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://tickets.boxoffice.example/scan/token/abc123"));

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tokenLinkListsThePlansAndATapOpensOne() throws Exception {
        PlanListActivity activity = Robolectric.buildActivity(PlanListActivity.class, LINK).setup().get();
        ExpandableListView list = activity.findViewById(R.id.plan_list);
        // The refresh fills the adapter in the background, so the test waits for all three groups
        // before reading any rows.
        TestSupport.await(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        ExpandableListAdapter plans = list.getExpandableListAdapter();

        // newest date first: Gala (in 9 days), Matinee (tomorrow), Evening concert (today)
        assertEquals(3, plans.getGroupCount());
        // In that order, group 1 is tomorrow's plan and child 0 of group 2 is the evening concert,
        // whose row shows its start time and admitted count.
        assertEquals("Tomorrow", text(plans.getGroupView(1, true, null, list), R.id.plan_date));
        View evening = plans.getChildView(2, 0, false, null, list);
        assertEquals("Evening concert", text(evening, R.id.plan_title));
        assertEquals("Start: 19:30", text(evening, R.id.start_label));
        assertEquals("Admitted: 1", text(evening, R.id.admitted_label));

        // The row's click must put plan 10 and theatre 1 into the intent, the same ids the
        // download tests open that screen with.
        evening.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(10, started.getIntExtra("eu.privirel.maxiticket.scan.plan", 0));
        assertEquals(1, started.getIntExtra("ID_GLOBAL_THEATRE", 0));
    }

    @Test
    public void aLinkWhoseRefreshWasCancelledIsTakenAtTheNextResume() throws Exception {
        // An executor that drops its tasks keeps the first refresh from ever running. After the
        // pause a real pool is put back, and the resume must start the refresh again for all three
        // plans to reach the store.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the first refresh never runs
        ActivityController<PlanListActivity> launcher = Robolectric.buildActivity(PlanListActivity.class, LINK).setup();
        launcher.pause(); // as the permission dialog does
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        launcher.resume();
        TestSupport.await(() -> ScanApplication.getPlanStore().loadTicketsForPlan(-1, -1).size() == 3);
    }

    @Test
    public void refreshStoresEachPlansPictureAndDropsPlansOverAMonthOld() throws Exception {
        TestPlans.load(false);
        ScanStore store = ScanApplication.getPlanStore();
        // A plan dated 40 days back is past the month limit, so after the refresh only the three
        // plans from the server may remain.
        store.savePlan(Plan.builder().setIdPlan(99).setIdGlobalTheater(1).setName("Old").setDatum(TestSupport.day(-40))
                .setStart("19:00:00").setHost(TestPlans.HOST).setToken(TestPlans.TOKEN).build());
        Robolectric.buildActivity(PlanListActivity.class).setup();

        // Every stored plan must end up with the same bytes as the picture file next to the server
        // data. The test waits until no picture is null, then compares each one, with the plan
        // name as the failure message.
        byte[] picture = Files.readAllBytes(ScanServer.defaultDataFile().resolveSibling("picture.png"));
        TestSupport.await(() -> store.loadTicketsForPlan(-1, -1).stream().allMatch(p -> p.getDramaPicture() != null));
        List<Plan> plans = store.loadTicketsForPlan(-1, -1);
        assertEquals(3, plans.size());
        for (Plan plan : plans) {
            assertArrayEquals(plan.getName(), picture, plan.getDramaPicture());
        }
    }
}
