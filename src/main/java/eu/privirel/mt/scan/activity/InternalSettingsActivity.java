package eu.privirel.mt.scan.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import eu.privirel.mt.scan.R;

/**
 * The feedback and torch preferences that the scan screen reads.
 */
public class InternalSettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.internal_settings);
    }
}
