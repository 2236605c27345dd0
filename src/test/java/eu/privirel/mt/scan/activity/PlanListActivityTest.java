package eu.privirel.mt.scan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import eu.privirel.mt.scan.R;
import eu.privirel.mt.scan.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanListActivityTest {

    @Rule
    public final TestSupport.ServerRule rule = new TestSupport.ServerRule();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tokenLinkListsThePlansAndATapOpensOne() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tickets.boxoffice.example/scan/token/abc123"));
        PlanListActivity activity = Robolectric.buildActivity(PlanListActivity.class, link).setup().get();
        ExpandableListView list = activity.findViewById(R.id.plan_list);
        TestSupport.await(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        ExpandableListAdapter plans = list.getExpandableListAdapter();

        // newest date first: Gala (in 9 days), Matinee (tomorrow), Evening concert (today)
        assertEquals(3, plans.getGroupCount());
        assertEquals("Tomorrow", text(plans.getGroupView(1, true, null, list), R.id.plan_date));
        View evening = plans.getChildView(2, 0, false, null, list);
        assertEquals("Evening concert", text(evening, R.id.plan_title));
        assertEquals("Start: 19:30", text(evening, R.id.start_label));
        assertEquals("Admitted: 1", text(evening, R.id.admitted_label));

        evening.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(10, started.getIntExtra("eu.privirel.maxiticket.scan.plan", 0));
        assertEquals(1, started.getIntExtra("ID_GLOBAL_THEATRE", 0));
    }
}
