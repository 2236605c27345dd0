/*
 * Downloads plan 10 through the download screen, follows its offline button to the gate list, and
 * checks that the list shows an all-gates entry followed by one button per gate. Tapping a gate
 * must start the scan screen with that gate's number. The scan screen's title joins the start
 * time, the plan name and the gate name.
 */
package eu.privirel.mt.scan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import eu.privirel.mt.scan.R;
import eu.privirel.mt.scan.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GateActivityTest {

    @Rule
    public final TestSupport.ServerRule rule = new TestSupport.ServerRule();

    @Before
    public void loadPlans() throws Exception {
        TestPlans.load(false);
    }

    private static String label(LinearLayout buttons, int i) {
        return ((Button) buttons.getChildAt(i)).getText().toString();
    }

    @Test
    public void listsTheGatesAndATapOpensTheScanScreenForThatGate() throws Exception {
        // The offline intent is reused unchanged to build the gate screen, so the online flag
        // false reaches it just as the download screen sent it.
        DownloadActivity download = DownloadActivityTest.download();
        download.findViewById(R.id.offlineButton).performClick();
        Intent offline = shadowOf(download).getNextStartedActivity();
        assertFalse(offline.getBooleanExtra("eu.privirel.maxiticket.scan.online", true));
        GateActivity activity = Robolectric.buildActivity(GateActivity.class, offline).setup().get();

        LinearLayout buttons = activity.findViewById(R.id.gate_buttons);
        assertEquals(3, buttons.getChildCount());
        assertEquals("All gates", label(buttons, 0));
        assertEquals("North", label(buttons, 1));
        assertEquals("South", label(buttons, 2));

        // Child 2 is South, and its gate extra of 2 shows that the buttons after the all-gates
        // entry map to gate ids by position. The scan screen is only created, not resumed, which
        // is already enough for its title to be set.
        buttons.getChildAt(2).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarcodeActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(2, scan.getIntExtra("eu.privirel.maxiticket.scan.gate", 0));
        BarcodeActivity barcode = Robolectric.buildActivity(BarcodeActivity.class, scan).create().get();
        assertEquals("19:30 Evening concert - South", barcode.getTitle().toString());
    }
}
