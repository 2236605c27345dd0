/*
 * Checks the Android SLF4J binding: how logger names are cut down to tags of at most 23
 * characters, and that each logging method writes at its own Android level, subject to the tag's
 * loggable level.
 */
package org.slf4j.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /**
     * Logs one error and returns the tag of the newest ShadowLog entry.
     */
    private static String tagOf(Logger logger) {
        logger.error("tag?");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        return logs.get(logs.size() - 1).tag;
    }

    private static String tag(String name) {
        return tagOf(StaticLoggerBinder.getSingleton().getLoggerFactory().getLogger(name));
    }

    @Test
    public void tagsAreShortenedToAtMost23Characters() {
        // In a name over 23 characters, every package part is cut to its first letter plus '*',
        // and a one-letter part is kept as is. If that still does not fit, the package is dropped.
        // A class name over 23 characters keeps its last 22 characters after a '*'. The AppUtils
        // tag comes to exactly 23.
        assertEquals("o*.s*.i*.LoggerTest", tagOf(LoggerFactory.getLogger(LoggerTest.class)));
        assertEquals("o*.a.e*.LongClassName", tag("org.a.example.LongClassName"));
        assertEquals("e*.p*.m*.s*.d*.AppUtils", tag("eu.privirel.mt.scan.db.AppUtils"));
        assertEquals("ScanEventDeserializer", tag("eu.privirel.mt.scan.api.ScanEventDeserializer"));
        assertEquals("*ANameLongerThan23Chars", tag("org.example.ThisIsANameLongerThan23Chars"));
        assertEquals("*ANameLongerThan23Chars", tag("ThisIsANameLongerThan23Chars"));
    }

    @Test
    public void eachMethodLogsAtItsOwnLevel() {
        Logger log = LoggerFactory.getLogger(LoggerTest.class);
        String tag = "o*.s*.i*.LoggerTest";
        Throwable boom = new IllegalStateException("boom");
        List<Consumer<Logger>> calls = List.of(
                l -> l.error("m"), l -> l.debug("m {} {}", "x", "y"), l -> l.warn("m", boom), l -> l.info("m {} {} {}", "x", "y", "z"),
                l -> l.info("m {} {}", "x", "y"), l -> l.trace("m", boom), l -> l.error("m {} {} {}", "x", "y", "z"),
                l -> l.trace("m {}", "x"), l -> l.error("m", boom), l -> l.debug("m"), l -> l.error("m {} {}", "x", "y"));
        int[] levels = {Log.ERROR, Log.DEBUG, Log.WARN, Log.INFO, Log.INFO, Log.VERBOSE, Log.ERROR,
                Log.VERBOSE, Log.ERROR, Log.DEBUG, Log.ERROR};
        // VERBOSE makes every level loggable for the tag, so each call must add one entry.
        ShadowLog.setLoggable(tag, Log.VERBOSE);
        for (int i = 0; i < levels.length; i++) {
            calls.get(i).accept(log);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
            assertEquals("call " + i, i + 1, logs.size());
            assertEquals("call " + i, levels[i], logs.get(i).type);
        }

        // a level below the tag's loggable level writes nothing
        ShadowLog.setLoggable(tag, Log.WARN);
        log.debug("m");
        // isDebugEnabled follows the tag's loggable level too.
        assertFalse(log.isDebugEnabled());
        assertEquals(levels.length, ShadowLog.getLogsForTag(tag).size());
    }
}
