/*
 * Checks PlanListAdapter's expandable list: plans are grouped by date, newest group first, with
 * words for yesterday, today and tomorrow. Nameless plans are dropped and dev-host plans are
 * titled in red. Plans outside the opening window are refused with a toast instead of a message to
 * the handler.
 */
package eu.privirel.mt.scan.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import eu.privirel.mt.scan.R;
import eu.privirel.mt.scan.TestSupport;
import eu.privirel.mt.scan.model.Plan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlanListAdapterTest {

    /**
     * The plan id gives theatre id + 100, only plan 3 gets the dev host, and offset is passed to
     * TestSupport.day for the date.
     */
    private static Plan plan(int id, String name, int offset) {
        return Plan.builder().setIdPlan(id).setIdGlobalTheater(id + 100).setName(name).setDatum(TestSupport.day(offset))
                .setStart("19:30:00").setHost(id == 3 ? "tickets-dev.boxoffice.example" : "tickets.boxoffice.example").build();
    }

    private static TextView text(View view, int id) {
        return view.findViewById(id);
    }

    @Test
    public void groupsByDateNewestFirstColoursDevPlansAndOpensNoPlanOutsideTheWindow() {
        Application app = RuntimeEnvironment.getApplication();
        // An array, so the anonymous handler can record the last message it gets.
        Message[] sent = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                sent[0] = m;
            }
        };
        // Offsets 11, 1, 0, 0, -1 and -3 make five dates, hence five groups; the two plans at
        // offset 0 share group 2.
        PlanListAdapter adapter = new PlanListAdapter(Arrays.asList(plan(1, "Today", 0), plan(2, "Past", -3),
                plan(3, "Dev", 1), plan(4, "Yesterday", -1), plan(5, "", 0), plan(6, "Later", 11)), app, handler);
        ExpandableListView list = new ExpandableListView(app);
        list.setAdapter(adapter);

        String[] labels = new String[adapter.getGroupCount()];
        for (int g = 0; g < labels.length; g++) {
            labels[g] = text(adapter.getGroupView(g, true, null, list), R.id.plan_date).getText().toString();
        }
        assertEquals(Arrays.asList(TestSupport.day(11), "Tomorrow", "Today", "Yesterday", TestSupport.day(-3)), Arrays.asList(labels));
        assertEquals(1, adapter.getChildrenCount(2)); // the plan without a name is left out

        // Group 1 holds plan 3 on the dev host; group 2 holds plan 1 on the other host.
        View dev = adapter.getChildView(1, 0, false, null, list);
        assertEquals(Color.RED, text(dev, R.id.plan_title).getCurrentTextColor());
        assertNotEquals(Color.RED, text(adapter.getChildView(2, 0, false, null, list), R.id.plan_title).getCurrentTextColor());

        // the window is 2 days back to 10 ahead
        adapter.getChildView(0, 0, false, null, list).performClick();
        adapter.getChildView(4, 0, false, null, list).performClick();
        assertNull(sent[0]);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.plan_done), ShadowToast.getTextOfLatestToast());
    }
}
