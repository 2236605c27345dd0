package e.a.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    private static String tagOf(e.a.b_2 logger) {
        logger.a("tag?");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        return logs.get(logs.size() - 1).tag;
    }

    private static String tag(String name) {
        return tagOf(c_2.c().a().a(name));
    }

    @Test
    public void tagsAreShortenedToAtMost23Characters() {
        assertEquals("e.a.g.LoggerTest", tagOf(e.a.c_2.a(LoggerTest.class)));
        assertEquals("o*.a.e*.LongClassName", tag("org.a.example.LongClassName"));
        assertEquals("e*.p*.m*.s*.d*.AppUtils", tag("eu.privirel.mt.scan.db.AppUtils"));
        assertEquals("ScanEventDeserializer", tag("eu.privirel.mt.scan.api.ScanEventDeserializer"));
        assertEquals("*ANameLongerThan23Chars", tag("org.example.ThisIsANameLongerThan23Chars"));
        assertEquals("*ANameLongerThan23Chars", tag("ThisIsANameLongerThan23Chars"));
    }

    @Test
    public void eachMethodLogsAtItsOwnLevel() {
        e.a.b_2 log = e.a.c_2.a(LoggerTest.class);
        String tag = "e.a.g.LoggerTest";
        Throwable boom = new IllegalStateException("boom");
        // the method letter does not decide the level: each overload sets its own
        List<Consumer<e.a.b_2>> calls = List.of(
                l -> l.a("m"), l -> l.a("m {} {}", "x", "y"), l -> l.a("m", boom), l -> l.a("m {} {} {}", "x", "y", "z"),
                l -> l.b("m {} {}", "x", "y"), l -> l.b("m", boom), l -> l.b("m {} {} {}", "x", "y", "z"),
                l -> l.c("m {}", (Object) "x"), l -> l.c("m", boom), l -> l.d("m"), l -> l.d("m {} {}", "x", "y"));
        int[] levels = {Log.ERROR, Log.DEBUG, Log.WARN, Log.INFO, Log.INFO, Log.VERBOSE, Log.ERROR,
                Log.VERBOSE, Log.ERROR, Log.DEBUG, Log.ERROR};
        ShadowLog.setLoggable(tag, Log.VERBOSE);
        for (int i = 0; i < levels.length; i++) {
            calls.get(i).accept(log);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
            assertEquals("call " + i, i + 1, logs.size());
            assertEquals("call " + i, levels[i], logs.get(i).type);
        }

        // a level below the tag's loggable level writes nothing
        ShadowLog.setLoggable(tag, Log.WARN);
        log.d("m");
        assertFalse(log.a());
        assertEquals(levels.length, ShadowLog.getLogsForTag(tag).size());
    }
}
