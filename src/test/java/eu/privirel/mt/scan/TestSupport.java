package eu.privirel.mt.scan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import scanserver.ScanServer;

/**
 * Waits for work that the app runs off the UI thread.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the scan server stand-in on its data file and the app against it before each test,
     * and stops the server after it.
     */
    public static final class ServerRule extends ExternalResource {
        public ScanServer server;

        @Override
        protected void before() throws Exception {
            server = ScanServer.start(ScanServer.defaultDataFile());
            startApp();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /**
     * Gives the device an id, which the host leaves unset, and starts the application again so that
     * its client sends it.
     */
    public static void startApp() {
        // The scan screen's clear task sleeps 5 s on AsyncTask's serial executor, which the host
        // keeps from test to test: here each task gets its own thread.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        app.onCreate();
    }

    /**
     * The yyyy-MM-dd date the given number of days from today.
     */
    public static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
