// Start runner for this machine, where Robolectric hosts the app in place of a device: starts the
// scan server stand-in on its data file, then the app's launcher (with the token link given as
// -Dlink=...), and prints what the plan list shows.
package scanserver;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import eu.privirel.mt.scan.R;
import eu.privirel.mt.scan.activity.PlanListActivity;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ScanServer server = ScanServer.start(ScanServer.defaultDataFile());
        try {
            // The host gives the device no id; the app's client sends one with each call.
            Application app = RuntimeEnvironment.getApplication();
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
            app.onCreate();
            String link = System.getProperty("link");
            Intent intent = link == null ? new Intent(Intent.ACTION_MAIN)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            ExpandableListView list = Robolectric.buildActivity(PlanListActivity.class, intent).setup().get()
                    .findViewById(R.id.plan_list);
            // The refresh runs on AsyncTask's pool and ends on the main looper.
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            do {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
            ExpandableListAdapter plans = list.getExpandableListAdapter();
            System.out.println("Plan list:");
            for (int g = 0; g < plans.getGroupCount(); g++) {
                System.out.println(text(plans.getGroupView(g, true, null, list), R.id.plan_date));
                for (int c = 0; c < plans.getChildrenCount(g); c++) {
                    View row = plans.getChildView(g, c, false, null, list);
                    System.out.println("  " + text(row, R.id.plan_title) + " | " + text(row, R.id.start_label)
                            + " | " + text(row, R.id.admitted_label));
                }
            }
        } finally {
            server.stop();
        }
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }
}
