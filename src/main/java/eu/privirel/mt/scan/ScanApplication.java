/*
 * Builds the scan store, the sync client and the default preferences once, when the application
 * starts, and exposes them through static getters that activities read, so those getters return
 * null if called before onCreate has run. The sync client gets this device's Android ID and a
 * fixed build label through two providers, and day labels are loaded last.
 */
package eu.privirel.mt.scan;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import eu.privirel.mt.scan.api.Provider;
import eu.privirel.mt.scan.api.ScanDataSource;
import eu.privirel.mt.scan.api.ScanStore;
import eu.privirel.mt.scan.api2.OnlineScanClient;
import eu.privirel.mt.scan.db.AppUtils;
import eu.privirel.mt.scan.db.ContextAware;
import eu.privirel.mt.scan.svc.ScanDatabase;

public class ScanApplication extends Application {

	private static ScanStore planStore;
	private static ScanDataSource syncManager;
	private static SharedPreferences preferences;

	public static ScanStore getPlanStore() {
		return planStore;
	}
	
	public static ScanDataSource getSyncManager() {
		return syncManager;
	}
	
	public static SharedPreferences getPreferences() {
		return preferences;
	}

	@Override
	@SuppressLint("HardwareIds")
	public void onCreate() {
		super.onCreate();

		// Read once here; the provider below returns this captured value on every call instead of
		// querying the settings again.
		final String uuid = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		planStore = new ScanDatabase(getApplicationContext());
		syncManager = new OnlineScanClient(
				new ContextAware(getApplicationContext()),
				new Provider<String>() {
					@Override
					public String get() {
						return uuid;
					}
				},
				new Provider<String>() {
					@Override
					public String get() {
						return "20250410:125";
					}
				});
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		AppUtils.loadDayLabels(getApplicationContext());

	}

}
