/*
 * Runs the ticket-checking screen for one plan and gate. A barcode arrives from the on-screen
 * keypad, from a hardware reader through the active customizer, or from the camera capture
 * activity, and each of these routes ends in submitBarcode. In online mode a ScanTask asks the
 * sync manager on a pool thread, and onPostExecute maps the returned status to a display; when the
 * server reports an error and the plan has been downloaded, it falls back to the local store.
 * Offline mode looks up and updates the store directly. Each scan or unscan is saved as a
 * ScanEvent, and the upload service is notified while it is bound, between onStart and onStop.
 * Results show as a coloured seat panel with sound and vibration, the plan's admitted counter is
 * adjusted, and a ClearSeatTask resets the panel five seconds later.
 */
package eu.privirel.mt.scan.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.InputType;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Uninterruptibles;

import eu.privirel.mt.scan.R;
import eu.privirel.mt.scan.ScanApplication;
import eu.privirel.mt.scan.customizer.CustomizerRegistry;
import eu.privirel.mt.scan.customizer.ScanListener;
import eu.privirel.mt.scan.customizer.ScannerCustomizer;
import eu.privirel.mt.scan.api.ScanAction;
import eu.privirel.mt.scan.api.ScanCallback;
import eu.privirel.mt.scan.api.ScanDataSource;
import eu.privirel.mt.scan.api.ScanStatus;
import eu.privirel.mt.scan.api.ScanStore;
import eu.privirel.mt.scan.model.Gate;
import eu.privirel.mt.scan.model.Plan;
import eu.privirel.mt.scan.model.ScanEvent;
import eu.privirel.mt.scan.model.ScanResult;
import eu.privirel.mt.scan.model.Seat;
import eu.privirel.mt.scan.model.SeatHistory;
import eu.privirel.mt.scan.model.SeatHistoryOnline;
import eu.privirel.mt.scan.api2.ScanUtils;
import eu.privirel.mt.scan.db.AppUtils;
import eu.privirel.mt.scan.db.KeyboardActionListener;
import eu.privirel.mt.scan.gms.BarcodeCaptureActivity;
import eu.privirel.mt.scan.svc.UploadScanEventsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class BarcodeActivity extends AppCompatActivity {

    private final static Logger LOG = LoggerFactory.getLogger(BarcodeActivity.class);

    /**
     * Request code for the camera capture activity; onActivityResult uses it to tell that result
     * apart from others, which go to the superclass.
     */
    private static final int RC_BARCODE_CAPTURE = 9001;

    /**
     * Last submitted barcode after submitBarcode has kept only its digits and dots and cut it to
     * 18 characters; scan, unscan, event recording and the not-found message all read it.
     */
    private String barcode;

    /**
     * Plan loaded in onCreate; it holds the admitted counter, the host and token used at login,
     * and the downloaded marker that onScanError checks.
     */
    private Plan session;

    /**
     * Seat for the last scan; null means no ticket was found or a request is still running, and
     * displaySeat then shows the not-found state.
     */
    private Seat currentSeat;

    private ScanStore store;

    private ScanDataSource scanner;

    private Resources resources;

    private final ScannerCustomizer barcodeReader = CustomizerRegistry.getActiveCustomizer();

    private boolean feedbackEnabled;

    private boolean torchEnabled;

    /**
     * Gate id from the intent; -1 means all gates, which turns off the wrong-gate check in
     * showSeat and labels the title with the all-gates string.
     */
    private int gate;

    private int theatreId;

    /**
     * Chooses between the server path (ScanTask) and direct local store lookups for scan and
     * cancel.
     */
    private boolean online;

    /**
     * Gate names keyed by gate id, filled in onCreate; used for the title and the wrong-gate
     * message.
     */
    private SparseArray<String> gateNames;

    private ScanTask scanTask;

    private ClearSeatTask clearTask;

    private Vibrator vibrator;

    private ToneGenerator toneGenerator;

    private EditText barcodeInput;

    private boolean cameraMode;

    /**
     * Starts false, so the custom keypad stays hidden until toggleKeypad is used.
     */
    private boolean keypadVisible;

    /**
     * Set only once onServiceConnected has run, so scans made before the binding completes skip
     * the upload notification.
     */
    private boolean serviceBound;

    private ScanCallback uploadService;

    /**
     * Used only by history, a click handler on the UI thread, to format event times.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale
        .getDefault());

    private final KeyboardView.OnKeyboardActionListener keyboardListener = new KeyboardActionListener() {

        @Override
        public void onKey(int key, int[] arg1) {
            // The click sound plays first, then a key-down event for the pressed code is built and
            // sent through the activity so the focused barcode field receives it like a hardware
            // key.
            long eventTime = System.currentTimeMillis();
            AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioService != null) {
                audioService.playSoundEffect(AudioManager.FX_KEY_CLICK);
            }
            KeyEvent event = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, key, 0, 0, 0,
                0, 0);
            dispatchKeyEvent(event);
        }
    };

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Action id 0 equals KEYCODE_UNKNOWN; the framework passes that id when Enter reaches
            // a text view that has no IME action set, so the Enter key submits the field.
            if (actionId == KeyEvent.KEYCODE_UNKNOWN) {
                submitBarcode();
                return true;
            }

            return false;
        }
    };

    /**
     * Keeps a reference to the upload service once it is bound; serviceBound guards every use of
     * uploadService.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            UploadScanEventsService.UploadBinder binder = (UploadScanEventsService.UploadBinder) service;
            uploadService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };

    /**
     * Ignores a change that would push the counter below zero; for example, with admitted 0 and
     * delta -1 nothing changes. Otherwise it stores the new count and then passes the plan to
     * store.removePlan.
     */
    private void adjustAdmitted(int delta) {
        if (session.getAdmitted() + delta < 0) {
            return;
        }
        session.setAdmitted(session.getAdmitted() + delta);
        store.removePlan(session);
    }

    private String buildTitle() {
        // For example, a start trimmed to hours and minutes, the plan name, " - " and the gate
        // name; the separator appears only when gates are known, while gate -1 still appends the
        // all-gates label.
        return AppUtils.trimToHourMinute(session.getStart()) + " " + session.getName()
            + (gateNames.size() == 0 ? "" : " - ")
            + (gate == -1 ? resources.getString(R.string.all_gates) : gateNames.get(gate));
    }

    /**
     * Asks for confirmation before cancelling; OK sends an online unscan through ScanTask or
     * unscans currentSeat locally, which does nothing when no seat is shown. The negative button
     * has no listener, so it only dismisses.
     */
    public void cancel(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = resources.getString(R.string.cancel_scan) + "?";
        builder.setMessage(message);
        builder.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (online) {
                    runScanTask(ScanAction.UNSCAN);
                } else {
                    unscanSeat(currentSeat);
                }
            }
        });
        builder.setNegativeButton(resources.getString(R.string.cancel), null);
        builder.create().show();

    }

    /**
     * Returns the panel to its idle dark grey state with no text or buttons; the OK button and
     * ClearSeatTask both end here.
     */
    private void clearSeat() {
        setSeatFields("", "", "", "", "");
        setTextOrHide(R.id.messageText, "");
        findViewById(R.id.seatLayout).setBackgroundColor(Color.DKGRAY);
        findViewById(R.id.cancelButton).setVisibility(View.GONE);
        findViewById(R.id.okButton).setVisibility(View.GONE);
        findViewById(R.id.historyButton).setVisibility(View.GONE);
    }

    /**
     * Codes 0 and 1 get words in the history dialog; any other code is shown as its number.
     */
    private String describeScanType(int eventType) {
        switch (eventType) {
            case 0:
                return "scan";
            case 1:
                return "unscan";
            default:
                return String.valueOf(eventType);
        }
    }

    /**
     * Not-found versus seat display depends only on whether currentSeat is null. The admitted text
     * is refreshed afterwards because showSeatStatus may have just incremented it.
     */
    private void displaySeat() {
        View seatLayout = findViewById(R.id.seatLayout);
        View cancelButton = findViewById(R.id.cancelButton);
        View okButton = findViewById(R.id.okButton);
        LOG.debug("displaySeat : {}", currentSeat);
        if (currentSeat == null) {
            showTicketNotFound(seatLayout, cancelButton, okButton);
        } else {
            showSeat(seatLayout, cancelButton, okButton);
        }
        setTextOrHide(R.id.admittedText, String.valueOf(session.getAdmitted()));
    }

    private void showSeat(View seatLayout, View cancelButton, View okButton) {
        String discountName = "";
        String loc1 = "";
        String loc2 = "";
        String idSide = "";
        String number = "";
        // Tickets with places show location, side and number, and a number of 0 shows as blank.
        // Free-seating tickets show the free-seat text in the first location field instead.
        if (currentSeat.isTicketsWithPlaces()) {
            discountName = currentSeat.getDiscountName();
            loc1 = currentSeat.getIdLoc1();
            loc2 = currentSeat.getIdLoc2();
            idSide = currentSeat.getIdSide();
            number = currentSeat.getNumber() == 0 ? "" : String.valueOf(currentSeat.getNumber());
        } else {
            discountName = currentSeat.getDiscountName();
            loc1 = resources.getString(R.string.free_seat_selection);
            loc2 = "";
            idSide = "";
            number = "";
        }
        setSeatFields(discountName, loc1, loc2, idSide, number);
        // The clear is scheduled before the gate check, so a wrong-gate display is also wiped
        // after five seconds.
        scheduleClear();

        // Only a specific gate is checked; a seat whose final gate differs is refused without
        // being admitted.
        if (gate != -1 && currentSeat.getIdGateFinal() != gate) {
            showWrongGate(seatLayout, cancelButton, okButton);
        } else {
            showSeatStatus(seatLayout, cancelButton, okButton);
        }
    }

    private void showSeatStatus(final View seatLayout, final View cancelButton, final View okButton) {
        cancelButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.GONE);
        findViewById(R.id.historyButton).setVisibility(View.GONE);
        LOG.debug("[displaySeatInternal] : {}", currentSeat);
        // A ticket already scanned gets a yellow panel, warning feedback and the history button,
        // and is not counted again. Otherwise the ticket is admitted, and a ticket never sold is
        // still counted but then shown in cyan with an OK button.
        if (currentSeat.isWasScan()) {
            seatLayout.setBackgroundColor(Color.YELLOW);
            playFeedback(false);
            setTextOrHide(R.id.messageText, String.format(resources
                .getString(R.string.ticket_already_scanned), currentSeat.getBarcode()));
            findViewById(R.id.historyButton).setVisibility(View.VISIBLE);
        } else {
            playFeedback(true);
            adjustAdmitted(1);
            seatLayout.setBackgroundColor(Color.GREEN);
            setTextOrHide(R.id.messageText, "");
            if (!currentSeat.isWasSold()) {
                showTicketNeverSold(seatLayout, cancelButton, okButton);
            } else {
                seatLayout.setBackgroundColor(Color.GREEN);
                setTextOrHide(R.id.messageText, "");
            }
        }
    }

    private void playFeedback(boolean arrive) {
        // Vibration pattern: wait 0 ms, vibrate 200 ms, pause 100 ms, vibrate 200 ms; the repeat
        // index -1 plays it once.
        long pattern[] = {0, 200, 100, 200};
        // A good scan gets a short beep only, and every other outcome gets vibration plus a
        // warning tone; both stay silent when feedback is off.
        if (arrive && feedbackEnabled) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 400);
        } else if (feedbackEnabled) {
            vibrator.vibrate(pattern, -1);
            toneGenerator.startTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, 400);
        }
    }

    private void showTicketNeverSold(View seatLayout, View cancelButton, View okButton) {
        seatLayout.setBackgroundColor(Color.CYAN);
        playFeedback(false);
        setTextOrHide(R.id.messageText, String.format(resources.getString(R.string.ticket_never_sold), currentSeat
            .getBarcode()));
        cancelButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
        scheduleClear();
    }

    private void showTicketNotFound(final View seatLayout, final View cancelButton,
        final View okButton) {
        // currentSeat is null here, so the message uses the submitted barcode string rather than a
        // seat's barcode.
        seatLayout.setBackgroundColor(Color.RED);
        playFeedback(false);
        setTextOrHide(R.id.messageText, String.format(resources
            .getString(R.string.ticket_not_found), barcode));
        setSeatFields("", "", "", "", "");
        cancelButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
        scheduleClear();
    }

    /**
     * No clear is scheduled here, so the blue wrong-gate panel stays until another display
     * replaces it or a clear already pending from showSeat fires.
     */
    private void showWrongGate(final View seatLayout, final View cancelButton, final View okButton) {
        cancelButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        seatLayout.setBackgroundColor(Color.BLUE);
        playFeedback(false);
        setTextOrHide(R.id.messageText, String.format(resources.getString(R.string.use_gate),
            gateNames.get(currentSeat.getIdGateFinal())));
    }

    /**
     * Shows a seat just unscanned in yellow with the cancelled message and lowers the admitted
     * count by one; adjustAdmitted stops it at zero.
     */
    private void displaySeat(Seat unscannedSeat) {
        if (unscannedSeat.isTicketsWithPlaces()) {
            setSeatFields(unscannedSeat.getDiscountName(), unscannedSeat.getIdLoc1(), unscannedSeat
                .getIdLoc2(), unscannedSeat.getIdSide(), unscannedSeat.getNumber() == 0 ? ""
                : String.valueOf(unscannedSeat.getNumber()));
        } else {
            setSeatFields(unscannedSeat.getDiscountName(), resources
                .getString(R.string.free_seat_selection), "", "", "");
        }
        View seatLayout = findViewById(R.id.seatLayout);
        seatLayout.setBackgroundColor(Color.YELLOW);

        setTextOrHide(R.id.messageText, resources.getString(R.string.scan_cancelled));

        findViewById(R.id.cancelButton).setVisibility(View.GONE);
        findViewById(R.id.okButton).setVisibility(View.GONE);
        adjustAdmitted(-1);
        scheduleClear();
    }

    /**
     * Does nothing without a seat. Online mode maps the server's history entries into SeatHistory
     * with source 1 and merges them with the store's entries for the seat. The merged list is
     * sorted newest first, because rhs is compared before lhs, and timestamps in seconds are
     * multiplied by 1000 before they are formatted.
     */
    @SuppressLint("DefaultLocale")
    public void history(View view) {
        if (currentSeat == null) {
            return;
        }
        {
            List<SeatHistory> seatHistory = online ? Lists.transform(
                AppUtils.emptyIfNull(currentSeat.getOnlineHistory()),
                new Function<SeatHistoryOnline, SeatHistory>() {
                    @Override
                    public SeatHistory apply(SeatHistoryOnline input) {
                        return SeatHistory.builder()
                            .source(1)
                            .barcode(AppUtils.parseLongOrZero(input.getBarcode()))
                            .eventType(input.getScanType())
                            .idGate(input.getIdGate())
                            .idPlan(input.getIdPlan())
                            .timestamp(AppUtils.parseDateSeconds(input.getScanTime()))
                            .build();
                    }
                }) : Collections.<SeatHistory>emptyList();
            List<SeatHistory> seatsOffline = store.findSeatsFor(currentSeat, 7);
            seatsOffline.addAll(seatHistory);
            LOG.debug("Before sort {}", seatsOffline);
            Collections.sort(seatsOffline, new Comparator<SeatHistory>() {
                @Override
                public int compare(SeatHistory lhs, SeatHistory rhs) {
                    return AppUtils.compareLongs(rhs.getTimestamp(), lhs.getTimestamp());
                }
            });
            LOG.debug("After sort {}", seatsOffline);
            StringBuilder builder = new StringBuilder();
            for (SeatHistory entry : seatsOffline) {
                String date = dateFormat.format(new Date(entry.getTimestamp() * 1000L));
                String eventType = describeScanType(entry.getEventType());
                builder.append(String.format("%s : %s%n", date, eventType));
            }
            String msg = builder.toString();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(msg).setTitle(R.string.seat_history).setCancelable(true);
            dialogBuilder.create().show();
        }
    }

    public void ok(View view) {
        clearSeat();
    }

    /**
     * The previous request is cancelled first, so only the latest result updates the screen. The
     * thread pool executor is used so the request does not queue behind a five-second
     * ClearSeatTask on the default serial executor.
     */
    private void runScanTask(ScanAction action) {
        AppUtils.cancelTask(scanTask);
        scanTask = new ScanTask();
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
    }

    /**
     * Offline scan: the ticket is looked up in the local store and an OK_SCAN event is recorded
     * with duration 0, even when no ticket is found.
     */
    private void scanSeat() {
        currentSeat = store.findTicket(session.getIdPlan(), ScanUtils.extractDigits(barcode), gate,
            theatreId);
        recordScanEvent(
            ScanResult.builder().withScanDuration(0).withStatus(ScanStatus.OK_SCAN).build(), false,
            ScanAction.SCAN.ordinal());
        displaySeat();
    }

    /**
     * Offline unscan: the local scan state is set to 0 and an UNSCAN event is recorded before the
     * cancelled view is shown; a null seat does nothing.
     */
    private void unscanSeat(Seat seat) {
        if (seat == null) {
            return;
        }
        store.saveScan(session.getIdPlan(), ScanUtils.extractDigits(barcode), theatreId, 0);
        recordScanEvent(ScanResult.builder()
            .withScanDuration(0)
            .withStatus(ScanStatus.OK_SCAN)
            .build(), false, ScanAction.UNSCAN.ordinal());
        displaySeat(seat);
        setTextOrHide(R.id.admittedText, String.valueOf(session.getAdmitted()));
    }

    private void updateButtons() {
        findViewById(R.id.torch_button).setBackground(resources.getDrawable(
            torchEnabled ? R.drawable.ic_flash_on_white_24dp
                : R.drawable.ic_flash_off_white_24dp));
        findViewById(R.id.feedback_button).setBackground(resources.getDrawable(
            feedbackEnabled ? R.drawable.ic_volume_up_white_24dp
                : R.drawable.ic_volume_off_white_24dp));
        findViewById(R.id.laser_button).setBackground(resources.getDrawable(
            cameraMode ? R.drawable.ic_local_see_white_24dp
                : R.drawable.ic_settings_remote_white_24dp));
        findViewById(R.id.keyPad).setVisibility(keypadVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the exact empty string hides the view; unlike setTextOrHide, a null text leaves it
     * visible.
     */
    private void setVisibilityForText(int viewId, String text) {
        View view = findViewById(viewId);
        view.setVisibility("".equals(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Empty input is ignored. Every character except digits and dots is removed, then the result
     * is cut to 18 characters; for example "AB-12.34x" becomes "12.34". The field is cleared
     * afterwards, so the next scan starts empty.
     */
    private void submitBarcode() {
        String text = barcodeInput.getText().toString();
        if (!Strings.isNullOrEmpty(text)) {
            barcode = text.replaceAll("[^\\d.]", "");
            if (barcode.length() > 18) {
                barcode = barcode.substring(0, 18);
            }
            if (online) {
                runScanTask(ScanAction.SCAN);
            } else {
                scanSeat();
            }
            barcodeInput.setText("");
        }
    }

    /**
     * The online flag here shadows the field, and offlineMode is stored as 0 for server results
     * and 1 for local ones. The scan time is in epoch seconds, cast to int.
     */
    private void recordScanEvent(ScanResult scanResult, boolean online, int scanType) {
        ScanStore store = this.store;
        ScanEvent.ScanEventBuilder builder = ScanEvent.builder()
            .withBarcode(
                ScanUtils.extractDigits(barcode))
            .withIdPlan(session.getIdPlan())
            .withIdGate(gate)
            .withScanResult(scanResult.getStatus().getCode())
            .withScanTime((int) (System.currentTimeMillis() / 1000))
            .withScanDuration(scanResult.getScanDuration())
            .withScanType(scanType)
            .withOfflineMode(online ? 0 : 1);
        store.saveLocation(builder.build());
        if (serviceBound) {
            uploadService.onStarted();
        }
    }

    /**
     * Null or empty text hides the view and leaves its old text in place; any other text is set
     * and shown.
     */
    private void setTextOrHide(int viewId, String text) {
        TextView view = (TextView) findViewById(viewId);
        if (Strings.isNullOrEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The seat label is hidden whenever there is no number text.
     */
    private void setSeatFields(String discountText, String loc1, String loc2, String sideText,
        String numberText) {
        setVisibilityForText(R.id.seat, numberText);
        setTextOrHide(R.id.discountText, discountText);
        setTextOrHide(R.id.loc1Text, loc1);
        setTextOrHide(R.id.loc2Text, loc2);
        setTextOrHide(R.id.sideText, sideText);
        setTextOrHide(R.id.numberText, numberText);
    }

    // Resets the seat display after a delay
    private void scheduleClear() {
        // Any pending clear is cancelled through AppUtils.cancelTask, so the five seconds count
        // from the latest display. AsyncTask skips onPostExecute for a cancelled task, so the old
        // task then never clears the panel.
        AppUtils.cancelTask(clearTask);
        clearTask = new ClearSeatTask();
        clearTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful capture puts the value into the input field and submits it, so camera scans
        // follow the same path as keyed or reader input.
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    barcodeInput.setText(barcode.displayValue);
                    LOG.info("Barcode read: {}", barcode.displayValue);
                    submitBarcode();
                } else {
                    LOG.info("No barcode captured, intent data is null");
                }
            } else {
                LOG.info("Scan error : {}", CommonStatusCodes.getStatusCodeString(resultCode));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The store and sync manager are read before super.onCreate, so they are set before any
        // later step of onCreate runs.
        this.store = ScanApplication.getPlanStore();
        this.scanner = ScanApplication.getSyncManager();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_barcode);

        feedbackEnabled = AppUtils.getPreferenceBoolean(getApplicationContext(), "feedback", true);
        torchEnabled = AppUtils.getPreferenceBoolean(getApplicationContext(), "torch", true);

        resources = getResources();
        Intent intent = getIntent();
        int planId = intent.getIntExtra("eu.privirel.maxiticket.scan.plan", -100);
        theatreId = intent.getIntExtra("ID_GLOBAL_THEATRE", -100);
        // Loads the plan's tickets and takes the first plan from the returned list as the session.
        Plan plan = store.loadTicketsForPlan(planId, theatreId).get(0);
        this.session = plan;
        online = intent.getBooleanExtra("eu.privirel.maxiticket.scan.online", false);
        this.gate = intent.getIntExtra("eu.privirel.maxiticket.scan.gate", -1);
        theatreId = intent.getIntExtra("ID_GLOBAL_THEATRE", -1);
        gateNames = new SparseArray<String>();
        for (Gate g : store.loadGatesByPlan(session.getIdPlan(), online)) {
            gateNames.put(g.getIdGate(), g.getName());
        }
        setTitle(buildTitle());
        barcodeInput = (EditText) findViewById(R.id.editBarcode);
        // TYPE_NULL keeps the soft keyboard from opening, while focus lets the field still receive
        // key events from the keypad or a hardware reader.
        barcodeInput.setInputType(InputType.TYPE_NULL);
        barcodeInput.setOnEditorActionListener(editorActionListener);
        barcodeInput.setFocusable(true);
        barcodeInput.setFocusableInTouchMode(true);
        barcodeInput.requestFocus();
        KeyboardView keyView = (KeyboardView) findViewById(R.id.keyPad);
        Keyboard keyboard = new Keyboard(this, R.xml.keypad);
        keyView.setKeyboard(keyboard);
        keyView.setPreviewEnabled(false);
        keyView.setOnKeyboardActionListener(keyboardListener);
        findViewById(R.id.cancelButton).setVisibility(View.GONE);
        findViewById(R.id.okButton).setVisibility(View.GONE);
        findViewById(R.id.seatLayout).setBackgroundColor(Color.DKGRAY);
        setTextOrHide(R.id.offlineText, "");
        setSeatFields("", "", "", "", "");
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        // With a hardware scanner the laser button is shown and the torch button hidden.
        if (barcodeReader.usesHardwareScanner()) {
            findViewById(R.id.laser_button).setVisibility(View.VISIBLE);
            findViewById(R.id.torch_button).setVisibility(View.GONE);
        }
        updateButtons();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reader customizer is attached to the input field on each resume, and its callback
        // submits whatever the field holds. The plan's host and token are saved as the login each
        // time.
        barcodeReader.attach(barcodeInput, new ScanListener() {
            @Override
            public void onBarcodeScanned(String payload) {
                submitBarcode();
            }
        });
        scanner.saveLogin(session.getHost(), session.getToken());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, UploadScanEventsService.class);
        // Binding starts here and is undone in onStop; serviceBound becomes true only when the
        // connection callback arrives.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The service is told that scanning stopped before it is unbound, and the flag is cleared
        // so later events skip it.
        if (serviceBound) {
            uploadService.onStopped();
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ToneGenerator created in onCreate.
        toneGenerator.release();
    }

    /**
     * Starts camera capture with autofocus and with flash following the torch setting; the result
     * arrives in onActivityResult.
     */
    public void scanNow(View view) {
        Intent intent = new Intent(this, BarcodeCaptureActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", torchEnabled);
        startActivityForResult(intent, RC_BARCODE_CAPTURE);
    }

    /**
     * The toggle methods flip their flag and refresh the icons through updateButtons; the flags
     * are not written back to preferences here.
     */
    public void toggleFeedback(View view) {
        feedbackEnabled = !feedbackEnabled;
        Toast.makeText(getApplicationContext(),
            feedbackEnabled ? R.string.feedback_enabled : R.string.feedback_disabled,
            Toast.LENGTH_SHORT).show();
        updateButtons();
    }

    public void toggleKeypad(View view) {
        keypadVisible = !keypadVisible;
        updateButtons();
    }

    public void toggleLaser(View view) {
        cameraMode = !cameraMode;
        Toast.makeText(getApplicationContext(),
            cameraMode ? R.string.camera_mode_enabled : R.string.camera_mode_disabled,
            Toast.LENGTH_SHORT).show();
        updateButtons();
    }

    public void toggleTorch(View view) {
        torchEnabled = !torchEnabled;
        Toast.makeText(getApplicationContext(),
            torchEnabled ? R.string.torch_enabled : R.string.torch_disabled, Toast.LENGTH_SHORT)
            .show();
        updateButtons();
    }

    /**
     * Runs one server scan or unscan off the UI thread and shows the outcome on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class ScanTask extends AsyncTask<ScanAction, Void, ScanStatus> {

        private ScanResult result;

        private void clearSeatAndRefresh() {
            currentSeat = null;
            displaySeat();
        }

        /**
         * A plan never downloaded cannot fall back, so a red connection error stays shown until OK
         * is pressed, with the pending clear cancelled. Otherwise the offline label is shown and
         * the same action is repeated against the local store; for an unscan, a placeholder seat
         * with only barcode and plan is used.
         */
        private void onScanError(ScanStatus status) {
            if (session.getDownloaded() == null) {
                AppUtils.cancelTask(clearTask);
                findViewById(R.id.seatLayout).setBackgroundColor(Color.RED);
                setTextOrHide(R.id.messageText, resources
                    .getString(R.string.connection_error));
                setSeatFields("", "", "", "", "");
                findViewById(R.id.cancelButton).setVisibility(View.GONE);
                findViewById(R.id.okButton).setVisibility(View.VISIBLE);
            } else {
                setTextOrHide(R.id.offlineText, resources.getString(R.string.offline));
                if (ScanStatus.ERROR_SCAN.equals(status)) {
                    scanSeat();
                } else {
                    unscanSeat(Seat.builder().withBarcode(ScanUtils.extractDigits(barcode))
                        .withIdPlan(session.getIdPlan()).build());
                }
            }
        }

        /**
         * The seat from the server result is stamped with the barcode digits so later messages and
         * history show it.
         */
        private void onScanOk() {
            currentSeat = result.getSeat();
            currentSeat.setBarcode(ScanUtils.extractDigits(barcode));
            store.findTicket(session.getIdPlan(), ScanUtils.extractDigits(barcode), gate,
                theatreId);
            displaySeat();
        }

        @Override
        protected ScanStatus doInBackground(ScanAction... args) {
            // The boolean tells the sync manager whether this is a scan (true) or an unscan
            // (false). The event is recorded as an online one before the status is returned.
            result = scanner.createSession(session.getIdPlan(), ScanUtils.extractDigits(barcode),
                gate, ScanAction.SCAN.equals(args[0]));
            recordScanEvent(result, true, args[0].ordinal());
            LOG.debug("{}", result);
            return result.getStatus();
        }

        @Override
        protected void onPostExecute(ScanStatus status) {
            // Any offline label from an earlier fallback is removed before the new status is
            // shown.
            currentSeat = null;
            setTextOrHide(R.id.offlineText, "");

            switch (status) {
                case OK_SCAN:
                    onScanOk();
                    break;
                case SCAN_EMPTY:
                    // The server found nothing, so a null seat produces the red not-found display.
                    clearSeatAndRefresh();
                    break;
                case OK_UNSCAN:
                    store.deleteScan(session.getIdPlan(), ScanUtils.extractDigits(barcode),
                        theatreId, result.getSeat().isWasSold() ? 1 : 0);
                    // falls through to show the seat as unscanned
                case UNSCAN_EMPTY:
                    // The placeholder seat carries only the barcode and plan, so the unscanned
                    // view shows no discount or location. The server has taken the unscan and
                    // doInBackground recorded it, so only the local copy is updated here.
                    store.saveScan(session.getIdPlan(), ScanUtils.extractDigits(barcode), theatreId, 0);
                    displaySeat(Seat.builder().withBarcode(ScanUtils.extractDigits(barcode))
                        .withIdPlan(session.getIdPlan()).build());
                    setTextOrHide(R.id.admittedText, String.valueOf(session.getAdmitted()));
                    break;
                case ERROR_SCAN:
                case ERROR_UNSCAN:
                    onScanError(status);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            // currentSeat is cleared while the request runs, so the history button does nothing
            // until a result arrives.
            currentSeat = null;
            super.onPreExecute();
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class ClearSeatTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... args) {
            // The sleep ignores interrupts, so cancelling the task does not end it early, but a
            // cancelled task then skips onPostExecute and leaves the panel alone.
            Uninterruptibles.sleepUninterruptibly(5, TimeUnit.SECONDS);
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            clearSeat();
        }
    }

}
