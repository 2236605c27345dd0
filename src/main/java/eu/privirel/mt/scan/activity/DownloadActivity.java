/*
 * Manages one plan chosen by the plan and theatre IDs in the intent: a full download for offline
 * use, a gate fetch for online use, uploading stored scans, and resetting the admitted count. Two
 * AsyncTask classes do the network work, sharing the activity's plan, store and sync client and
 * drawing on one progress bar. After each task, refreshButtons re-derives the usable buttons from
 * connectivity, the plan's download stamp and its date. Opening the plan leads to the gate screen
 * when gates are stored for the chosen mode, otherwise to the barcode screen.
 */
package eu.privirel.mt.scan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.privirel.mt.scan.R;
import eu.privirel.mt.scan.ScanApplication;
import eu.privirel.mt.scan.api.IntResultCallback;
import eu.privirel.mt.scan.api.ScanDataSource;
import eu.privirel.mt.scan.api.ScanStore;
import eu.privirel.mt.scan.model.DownloadPack;
import eu.privirel.mt.scan.model.Gate;
import eu.privirel.mt.scan.model.Plan;
import eu.privirel.mt.scan.model.ScanEvent;
import eu.privirel.mt.scan.customizer.ScanConstants;
import eu.privirel.mt.scan.db.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DownloadActivity extends Activity {

	private static final Logger logger = LoggerFactory
			.getLogger(DownloadActivity.class);
	private ScanStore planStore;
	private ScanDataSource syncManager;

	private Plan plan = null;
	private DownloadTask downloadTask = null;
	private UploadTask uploadTask = null;
	private Resources resources = null;

	private void openPlanScreen(boolean online) {
		// find out if we should find gate screen or barcode screen
		final List<Gate> gates = planStore.loadGatesByPlan(
				plan.getIdPlan(), online);
		// An empty gate list opens the barcode screen and any gate opens the gate screen; both
		// receive the same three extras.
		final Class<?> classToOpen;
		if (gates.isEmpty()) {
			classToOpen = BarcodeActivity.class;
		} else {
			classToOpen = GateActivity.class;
		}

		// ..and open it
		final Intent intent = new Intent(DownloadActivity.this, classToOpen);
		intent.putExtra("eu.privirel.maxiticket.scan.plan",
				plan.getIdPlan());
		intent.putExtra("ID_GLOBAL_THEATRE",
				plan.getIdGlobalTheater());
		intent.putExtra("eu.privirel.maxiticket.scan.online",
				online);
		startActivity(intent);
	}
	
	private void loadPlan() {
		final Intent intent = getIntent();
		// Missing extras default to 0, and the store must return at least one plan for these IDs,
		// since get(0) throws on an empty list.
		final int idPlan = intent.getIntExtra("eu.privirel.maxiticket.scan.plan", 0);
		final int idGlobalTheatre = intent.getIntExtra("ID_GLOBAL_THEATRE", 0);
		final List<Plan> plans = planStore.loadTicketsForPlan(idPlan, idGlobalTheatre);
		plan = plans.get(0);
		
		// Host and token are stored in the sync client each time the plan is reloaded, before any
		// task here can call it.
		syncManager.saveLogin(plan.getHost(), plan.getToken());
		
		((TextView) findViewById(R.id.admitted)).setText(String
				.valueOf(plan.getAdmitted()));
	}

	/**
	 * Inspect currently downloaded plan and adjust button state and progress
	 * display accrodingly.
	 */
	private void refreshButtons() {

		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setSecondaryProgress(0);

		// A non-null download stamp means offline data exists: the bar shows full and the Offline
		// button is enabled, while a null stamp shows an empty bar and disables it.
		if (plan.getDownloaded() != null) {
			((TextView) findViewById(R.id.downloaded)).setText(String.format(
					resources.getString(R.string.downloaded_on),
					plan.getTotalSeats(), plan.getDownloaded()));
			progressBar.setProgress(progressBar.getMax());
		} else {
			((TextView) findViewById(R.id.downloaded)).setText("");
			progressBar.setProgress(0);
		}
		final boolean connected = AppUtils
				.isNetworkConnected(DownloadActivity.this);
		findViewById(R.id.onlineButton).setEnabled(connected);
		findViewById(R.id.offlineButton).setEnabled(
				plan.getDownloaded() != null);
		findViewById(R.id.downloadButton).setEnabled(connected);
		findViewById(R.id.uploadButton).setEnabled(connected);
		// A plan date outside the 7-day window disables both Online and Offline whatever the other
		// checks said; the hint text is only set here and is not cleared when the date fits.
		if (!AppUtils.isDateWithinDays(plan.getDatum(), 7)) {
			findViewById(R.id.onlineButton).setEnabled(false);
			findViewById(R.id.offlineButton).setEnabled(false);
			((TextView) findViewById(R.id.plan_date_mismatch_hint))
				.setText(resources.getString(R.string.plan_date_mismatch));
		}
	}

	public void download(View v) {
		new AlertDialog.Builder(DownloadActivity.this)
				.setMessage(R.string.warn_download)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								AppUtils.cancelTask(downloadTask);
								// Clearing and saving the stamp before starting means an
								// interrupted or failed download leaves the plan marked as not
								// downloaded, so Offline stays disabled.
								plan.setDownloaded((String) null);
								planStore.updatePlan(plan);
								refreshButtons();
								findViewById(R.id.downloadButton).setEnabled(false);
								downloadTask = new DownloadTask();
								downloadTask.execute(true);
							}
						})
				.setNegativeButton(R.string.cancel, ScanConstants.noOpClickListener)
				.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		planStore = ScanApplication.getPlanStore();
		syncManager = ScanApplication.getSyncManager();
		resources = getResources();
		
		loadPlan();
		
		((TextView) findViewById(R.id.dateTime)).setText(String.format("%s - %s",
				plan.getDatum(), AppUtils.trimToHourMinute(plan.getStart())));
		((TextView) findViewById(R.id.name)).setText(plan.getName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtils.cancelTasks(downloadTask, uploadTask);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// refreshButtons uses the plan already loaded by onCreate or the previous resume; loadPlan
		// then re-reads the plan and admitted count from the store.
		refreshButtons();
		loadPlan();
	}

	public void onlineOffline(View v) {
		AppUtils.cancelTask(downloadTask);
		// Online first fetches the plan's gates in the background and opens the screen from
		// onPostExecute; Offline opens at once with the gates already stored.
		if (v.getId() == R.id.onlineButton) {
			findViewById(R.id.onlineButton).setEnabled(false);
			downloadTask = new DownloadTask();
			downloadTask.execute(false);
		} else {
			openPlanScreen(false);
		}
	}

	public void resetAdmitted(View v) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(resources.getString(R.string.reset_admitted));
		alertbox.setPositiveButton(resources.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						plan.setAdmitted(0);
						planStore.removePlan(plan);

						((TextView) findViewById(R.id.admitted))
								.setText(String.valueOf(plan.getAdmitted()));
					}
				});
		alertbox.setNegativeButton(resources.getString(R.string.cancel), null);
		alertbox.create().show();
	}

	public void upload(View v) {
		new AlertDialog.Builder(DownloadActivity.this)
		.setMessage(R.string.warn_upload)
		.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						AppUtils.cancelTask(uploadTask);
						findViewById(R.id.uploadButton).setEnabled(false);
						uploadTask = new UploadTask();
						uploadTask.execute();
					}
				})
		.setNegativeButton(R.string.cancel, ScanConstants.noOpClickListener)
		.show();
	}

	/**
	 * Runs either a full download (argument true) or an online gate refresh (false), returning 0
	 * on success and 1 when offline or on any exception. It is also the progress callback passed
	 * to the store and the sync client.
	 */
	@SuppressLint("StaticFieldLeak")
    private class DownloadTask extends AsyncTask<Boolean, Integer, Long>
			implements IntResultCallback {

		private ProgressBar progressBar;
		/**
		 * Divisor for progress values: 100 during the device fetch, then the pack's item count.
		 */
		private int maxProgress = 100;
		/**
		 * Offset added to half the percentage: 0 maps the fetch phase to 0–50, and 50 maps the
		 * later phase to 50–100.
		 */
		private int baseProgress = 0;
		private boolean fullDownload = true;

		private int percent(int x, int max) {
			return Math.round((float) x / max * 100);
		}

		@Override
		@SuppressLint("DefaultLocale")
        protected Long doInBackground(Boolean... onlineOffline) {
			fullDownload = onlineOffline[0];
			if (!AppUtils.isNetworkConnected(DownloadActivity.this)) {
				return 1L;
			}

			try {
				if (fullDownload) {
					// Existing data for the plan is deleted before the new pack is fetched, so a
					// failure after this point leaves the plan without offline data.
					planStore.deletePlan(plan.getIdPlan());
					DownloadPack pack = syncManager.getDevice(
							plan.getIdPlan(), this);
					baseProgress = 50;
					maxProgress = pack.getItemCount();
					// countScans receives the pack and this callback; its return value is treated
					// as an error count and shown in a toast when it is above zero.
					int errors = planStore.countScans(pack,
							this);
					if (errors > 0) {
						final int finalErrors = errors;
						// doInBackground runs off the UI thread, so the toast is posted to it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										DownloadActivity.this,
										String.format(
												getString(R.string.import_errors),
												finalErrors), Toast.LENGTH_LONG)
										.show();
							}
						});
					}
				} else {
					// Online gates are cleared before fetching, so a failed fetch leaves none
					// stored for online use.
					planStore.clearOnlineGates();
					final List<Gate> gates = syncManager
							.getGates(plan.getIdPlan());
					planStore.saveGates(gates);
				}
				return 0L;
			} catch (Exception e) {
				logger.error("Download failed", e);
				return 1L;
			}
		}

		@Override
		public void onResult(int value) {
			publishProgress(value);
		}

		@Override
		protected void onPostExecute(Long success) {
			if (success == 0) {
				if (fullDownload) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm", Locale.US);
					// The stamp is set only after a successful full download, and it is what
					// refreshButtons checks to enable Offline.
					plan.setDownloaded(sdf.format(new Date()));
					planStore.updatePlan(plan);
				} else {
					openPlanScreen(true);
				}
			}
			// Runs after both success and failure, re-enabling buttons that were disabled when the
			// task started.
			refreshButtons();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int progress = percent(values[0], maxProgress);
			// Example: with 200 items and value 100, percent gives 50, and the bar shows 50 + 0.5
			// × 50 = 75.
			progressBar.setProgress((int) (baseProgress + 0.5d * progress));
		}

		@Override
		protected void onPreExecute() {
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			progressBar.setMax(100);
			progressBar.setIndeterminate(false);
		}
	}

	/**
	 * Sends scans in batches of up to 100 until the store reports none left or a batch fails.
	 */
	@SuppressLint("StaticFieldLeak")
    private class UploadTask extends AsyncTask<Void, Integer, Boolean> {

		private ProgressBar progressBar;

		private boolean uploadBatch() {
			publishProgress(0);
			ScanDataSource syncManager = 
					ScanApplication.getSyncManager();
			List<ScanEvent> tickets = planStore.loadScansForPlan(100);
			// Records are replaced only after a true result. On false the count is unchanged, and
			// the loop stops at this batch.
			if (syncManager.saveScanRecords(tickets)) {
				planStore.replaceLocations(tickets);
				return true;
			}
			return false;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The loop ends only when the count reaches zero or a batch fails, so each successful
			// batch has to lower the count reported here.
			while (planStore.getScanCount() > 0) {
				if (!uploadBatch()) {
					break;
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The upload button, disabled when the upload started, is re-enabled whatever
			// happened, and the bar returns from its indeterminate state to zero.
			findViewById(R.id.uploadButton).setEnabled(true);
			progressBar.setIndeterminate(false);
			progressBar.setProgress(0);
		}

		@Override
		protected void onPreExecute() {
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			progressBar.setIndeterminate(true);
		}

	}
}
