/*
 * Drives the about screen under Robolectric: it checks the version label, then types two passwords
 * into the prompt that a tap on the logo opens, and checks which one starts the internal settings
 * screen. Each attempt reads only the newest dialog, so prompts left open by earlier taps don't
 * get in the way.
 */
package eu.privirel.mt.scan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import eu.privirel.mt.scan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Opens a fresh prompt with a logo tap, fills it and confirms it. Idling the main looper runs
     * whatever the confirm posted, so any started activity is recorded before the caller looks.
     */
    private static void enterPassword(AboutActivity activity, String password) {
        activity.findViewById(R.id.about_logo).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.password_prompt_value)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsVersionAndOnlyTheRightPasswordOpensInternalSettings() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 20250410 (125)",
                ((TextView) activity.findViewById(R.id.version_string)).getText().toString());

        // The two attempts differ only in letter case, so the first must start nothing and the
        // second must open internal settings. getNextStartedActivity also takes the entry off the
        // queue, so the later check sees only what the second attempt started.
        enterPassword(activity, "change_me");
        assertNull(shadowOf(activity).getNextStartedActivity());

        enterPassword(activity, "CHANGE_ME");
        assertEquals(InternalSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
