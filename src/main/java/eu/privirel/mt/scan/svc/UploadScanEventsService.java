package eu.privirel.mt.scan.svc;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.privirel.mt.scan.ScanApplication;
import eu.privirel.mt.scan.api.ScanCallback;
import eu.privirel.mt.scan.api.ScanDataSource;
import eu.privirel.mt.scan.api.ScanStore;
import eu.privirel.mt.scan.model.ScanEvent;

import java.util.List;

/**
 * Sends the stored scan events to the server while the scan screen is bound: onStarted on each new
 * event, onStopped when the screen stops.
 */
public class UploadScanEventsService extends Service implements ScanCallback {

    private static final Logger logger = LoggerFactory.getLogger(UploadScanEventsService.class);

    private final IBinder binder = new UploadBinder();

    private volatile boolean stopped;

    public class UploadBinder extends Binder {
        public ScanCallback getService() {
            return UploadScanEventsService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onStarted() {
        stopped = false;
        // Not the serial executor: the scan screen's clear task sleeps there.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                uploadPending();
            }
        });
    }

    @Override
    public void onStopped() {
        stopped = true;
    }

    /**
     * Batches as DownloadActivity's upload sends them, until none is left or the server refuses.
     */
    private synchronized void uploadPending() {
        ScanStore store = ScanApplication.getPlanStore();
        ScanDataSource source = ScanApplication.getSyncManager();
        while (!stopped && store.getScanCount() > 0) {
            List<ScanEvent> events = store.loadScansForPlan(100);
            if (!source.saveScanRecords(events)) {
                logger.trace("Upload refused, {} events kept", events.size());
                return;
            }
            store.replaceLocations(events);
        }
    }
}
