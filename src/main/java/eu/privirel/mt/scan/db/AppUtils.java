/*
 * Static helpers for the scanning app: date strings and their day labels, preference reads, a
 * token URI check, network state, button creation, task cancellation and lenient number parsing.
 * Dates travel as yyyy-MM-dd strings. getTodayDate produces them, toDayNumber turns them into day
 * counts for the range checks, and toDayLabel swaps nearby dates for localized words that
 * loadDayLabels must have cached first. Shared static state is a lazily filled label map guarded
 * by the class lock and one date formatter guarded by its own lock. Loading the class logs the
 * device model and the active customizer.
 */
package eu.privirel.mt.scan.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import eu.privirel.mt.scan.R;
import eu.privirel.mt.scan.customizer.CustomizerRegistry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class AppUtils {

    private static final Logger log = LoggerFactory.getLogger(AppUtils.class);
    
    /**
     * Matches an H:M:S run anywhere in a string, such as 12:30:45; trimToHourMinute uses it to
     * decide whether to cut.
     */
    private static final Pattern timePattern = Pattern.compile("\\d+:\\d+:\\d+");
    
    private static final Set<Integer> dayLabelIds = ImmutableSet
            .<Integer> builder()
            .add(R.string.today)
            .add(R.string.tomorrow)
            .add(R.string.yesterday)
            .build();
    
    /**
     * Maps a resource id to its resolved text. It stays empty until loadDayLabels runs, so before
     * that toDayLabel returns null for a matching date.
     */
    private static final Map<Integer, String> dayLabels = Maps.newHashMap();
    private static boolean dayLabelsLoaded = false;

    static {
        // Runs once when the class loads, before any helper here executes.
        log.info("Model : {}, Device : {}, Brand : {}", Build.MODEL, Build.DEVICE, Build.BRAND);
        log.info("Using {}", CustomizerRegistry.getActiveCustomizer());
    }
    
    public static int compareLongs(long l1, long l2) {
        // Gives the same -1, 0 or 1 ordering as Long.compare, with no subtraction that could
        // overflow.
        return l1 < l2 ? -1 : l1 == l2 ? 0 : 1;
    }

    public static Button createButton(Context context, String text, boolean isBold,
                                      int element, View.OnClickListener listener) {
        Button button = new Button(context);
        if (isBold) {
            button.setTypeface(null, Typeface.BOLD);
        }
        button.setText(text);
        // getDimension already yields pixels, hence the PX unit; a scaled unit would apply density
        // a second time.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimension(R.dimen.mid_text_size));
        // The element int is stored boxed as the tag, so a listener shared by several buttons can
        // read it back from the clicked view.
        button.setTag(element);
        button.setOnClickListener(listener);
        button.setGravity(Gravity.START);
        
        // A long label stays on one line and is cut with an ellipsis at its end instead of
        // wrapping.
        button.setSingleLine();
        button.setEllipsize(TextUtils.TruncateAt.END);

        return button;
    }

    private AppUtils() {
    }

    public static String getTodayDate() {
        // Uses the device's default time zone, so the result is the local calendar day.
        return DateFormat.format("yyyy-MM-dd",
                Calendar.getInstance().getTime()).toString();
    }
    
    public static String getPreferenceString(Context context, String KEY_LANGUAGE, String defaultValue) {
        // Reads the given key from the default SharedPreferences file; defaultValue comes back
        // when the key is absent.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String str = sharedPref.getString(KEY_LANGUAGE, defaultValue);
        return str;
    }
    
    public static boolean getPreferenceBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean val = sharedPref.getBoolean(key, defaultValue);
        return val;
    }

    /**
     * Steps one day at a time from yesterday to tomorrow, formats each day the same way as
     * getTodayDate and compares it with the input. Adding to DAY_OF_WEEK moves the whole date, so
     * month and year roll over. A string that matches none of the three days, or uses another
     * format, comes back unchanged.
     */
    public static String toDayLabel(String dateFromServer) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_WEEK, -1);
        
        if (DateFormat.format("yyyy-MM-dd", cal.getTime()).toString().equals(dateFromServer)) {
            return dayLabels.get(R.string.yesterday);
        }

        cal.add(Calendar.DAY_OF_WEEK, 1);
        if (DateFormat.format("yyyy-MM-dd", cal.getTime()).toString().equals(dateFromServer)) {
            return dayLabels.get(R.string.today);
        }

        cal.add(Calendar.DAY_OF_WEEK, 1);
        if (DateFormat.format("yyyy-MM-dd", cal.getTime()).toString().equals(dateFromServer)) {
            return dayLabels.get(R.string.tomorrow);
        }

        return dateFromServer;
    }
    
    public static <T> List<T> emptyIfNull(List<T> list) {
        // For null it returns the shared immutable empty list, so callers may iterate the result
        // but must not add to it.
        return list == null ? Collections.<T> emptyList() : list;
    }

    public static void loadDayLabels(Context context) {
        // The class lock and the loaded flag make the resource lookup happen once even if several
        // threads call this; later calls ignore their context.
        synchronized(AppUtils.class) {
            if (!dayLabelsLoaded) {
                for (int labelId : dayLabelIds) {
                    dayLabels.put(labelId, context.getResources().getString(labelId));
                }
                dayLabelsLoaded = true;
            }
        }
    }

    public static void cancelTask(AsyncTask<?,?,?> task) {
        // cancel(true) may interrupt the task's running thread; a null task is skipped.
        if (task != null) task.cancel(true);
    }
    
    public static void cancelTasks(final AsyncTask<?,?,?>...tasks) {
        // A null array and null elements are both tolerated.
        if (tasks != null) {
            for (AsyncTask<?,?,?> t : tasks) {
                cancelTask(t);
            }
        }
    }

    /**
     * Needs a "token" path segment followed by a non-empty segment, and a host inside the expected
     * domain (its suffix follows a dot). Only the first "token" segment is used.
     */
    public static boolean isTokenUri(final Uri data) {
        final List<String> segments = data.getPathSegments();
        
        // indexOf takes the first token segment. For example, path /token/abc gives index 0 and
        // abc is the token, while path /a/token gives index 1 with size 2 and fails.
        final int tokenSegIdx = segments.indexOf("token");
        if (tokenSegIdx == -1 || segments.size() == tokenSegIdx+1) {
            return false;
        }
        
        // A host equal to boxoffice.example fails because the required suffix starts with a dot. A
        // URI without an authority has a null host.
        if (data.getHost() == null || !data.getHost().endsWith(".boxoffice.example")) {
            return false;
        }
        final String uriToken = segments.get(tokenSegIdx+1);
        return !Strings.isNullOrEmpty(uriToken);

    }

    /**
     * Both dates are compared as day numbers, so a window may cross a month's end. The date must be
     * yyyy-MM-dd, or parseInt throws.
     */
    public static boolean isDateWithinDays(String date, int days) {
        String todayString = getTodayDate();

        long today = toDayNumber(todayString);
        long maxDate = toDayNumber(date);

        // Only an upper bound is checked. With today at day 100 and days 3, day 103 passes, day
        // 104 fails and every earlier date passes.
        return maxDate <= today + days;
    }

    public static boolean isDateInRange(String date, String center, int days_from_past, int days_from_future) {
        long centerDay = toDayNumber(center);
        long day = toDayNumber(date);

        // Both ends are inclusive: center day 100 with 2 past and 5 future accepts days 98 through
        // 105.
        return day <= centerDay + days_from_future && day >= centerDay - days_from_past;
    }

    /**
     * Days since 1970-01-01 of a yyyy-MM-dd date.
     */
    private static long toDayNumber(String date) {
        String[] parts = date.split("-");
        // Parsing in UTC with all fields cleared puts the time on an exact midnight, so the
        // division leaves no remainder and no daylight-saving shift.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        // Calendar months are zero-based, hence the minus one; a string with fewer than three
        // parts throws ArrayIndexOutOfBoundsException.
        cal.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        return cal.getTimeInMillis() / TimeUnit.DAYS.toMillis(1);
    }

    /**
     * Date-time formatter shared by parseDateSeconds; Locale.US keeps digit parsing independent of
     * the device locale.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    static {
        // Input strings are read as wall-clock time in this zone, whatever zone the device uses.
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Bratislava"));
    }

    public static long parseDateSeconds(String representation) {
        try {
            // not thread safe, dammit
            synchronized (AppUtils.dateFormat) {
                // All callers share one formatter, so parses wait for each other here; dividing
                // milliseconds by 1000 gives epoch seconds.
                return dateFormat.parse(representation).getTime() / 1000;
            }
        } catch (ParseException e) {
            log.error("Unable to parse date '{}'", representation, e);
            // 0 also stands for failure, so a caller cannot tell it apart from the epoch itself.
            return 0;
        }
    }

    /**
     * Returns true when connected to a network.
     *
     * @param ctx context to resolve
     * @return true when connected
     */
    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the service and the active network info may be null, the latter when there is no
        // default network; either counts as not connected.
        return connectivityManager != null
                && connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public static long parseLongOrZero(String input) {
        // Null or empty input returns 0 silently; only malformed text such as 12a is logged, and
        // it also returns 0.
        if (Strings.isNullOrEmpty(input)) return 0;
        try {
            return Long.parseLong(input);
        } catch (NumberFormatException e) {
            log.warn("Long parse failed for '{}'", input, e);
            return 0;
        }
    }

    public static String trimToHourMinute(String dateStr) {
        // The search starts at index 3 to skip a colon right after a one- or two-digit hour:
        // 12:30:45 gives 12:30 and 9:30:45 gives 9:30. Strings without an H:M:S run come back
        // unchanged.
        return timePattern.matcher(dateStr).find() ? dateStr.substring(0, dateStr.indexOf(':', 3)) : dateStr;
    }
}
