/*
 * Checks that a preference changed on the internal settings screen reaches the scan screen.
 * Clicking the first row turns feedback off in the shared preferences, and a scan screen opened
 * afterwards must show the muted icon on its feedback button.
 */
package eu.privirel.mt.scan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import eu.privirel.mt.scan.R;
import eu.privirel.mt.scan.ScanApplication;
import eu.privirel.mt.scan.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InternalSettingsActivityTest {

    @Rule
    public final TestSupport.ServerRule rule = new TestSupport.ServerRule();

    @Test
    public void feedbackTurnedOffThereStartsTheScanScreenWithFeedbackOff() {
        InternalSettingsActivity settings = Robolectric.buildActivity(InternalSettingsActivity.class).setup().get();
        // the first row of the settings list is "feedback"
        shadowOf(settings.getListView()).performItemClick(0);
        // The default of true in getBoolean makes this assert fail if the click wrote nothing at
        // all.
        assertFalse(ScanApplication.getPreferences().getBoolean("feedback", true));

        TestPlans.load(false);
        BarcodeActivity scanScreen = Robolectric.buildActivity(BarcodeActivity.class, TestPlans.scanScreen(false, -1)).setup().get();
        assertEquals(R.drawable.ic_volume_off_white_24dp,
            shadowOf(scanScreen.findViewById(R.id.feedback_button).getBackground()).getCreatedFromResId());
    }
}
