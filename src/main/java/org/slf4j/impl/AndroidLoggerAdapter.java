/*
 * Sends SLF4J logger calls to android.util.Log, using the logger's name as the Android tag. Each
 * level method passes either a finished message to log or a pattern and arguments to formatAndLog,
 * and both first ask isLoggable, so a disabled level is neither formatted nor written. A
 * throwable, whether passed directly or taken by MessageFormatter from a trailing argument, is
 * added after a newline as its stack trace. logInternal then writes the whole text as one
 * Log.println entry. Markers are dropped by the MarkerIgnoringBase parent.
 */
package org.slf4j.impl;

import android.util.Log;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

class AndroidLoggerAdapter extends MarkerIgnoringBase {

    AndroidLoggerAdapter(final String tag) {
        // The tag is stored in the name field inherited from the base class, which isLoggable and
        // logInternal both read, so every entry from this logger carries the same tag.
        this.name = tag;
    }

    /**
     * The message is written as given, with no placeholder expansion, so a literal "{}" stays in
     * the text.
     */
    private void log(final int priority, final String msg, final Throwable t) {
        if (isLoggable(priority)) {
            logInternal(priority, msg, t);
        }
    }

    /**
     * Formatting runs only after the level check passes. For example, ("Upload refused, {} events
     * kept", 3) becomes "Upload refused, 3 events kept" with no throwable, while a trailing
     * Throwable that has no placeholder of its own comes back from getThrowable and is printed
     * below the message.
     */
    private void formatAndLog(final int priority, final String msg, final Object... arguments) {
        if (isLoggable(priority)) {
            FormattingTuple ft = MessageFormatter.arrayFormat(msg, arguments);
            logInternal(priority, ft.getMessage(), ft.getThrowable());
        }
    }

    /**
     * Android's default threshold for a tag is INFO, so debug and trace output is dropped unless
     * the tag's log level is lowered on the device.
     */
    private boolean isLoggable(final int priority) {
        return Log.isLoggable(name, priority);
    }

    private void logInternal(final int priority, final String msg, final Throwable t) {
        // With no throwable, the text is the message alone and gets no trailing newline.
        String text = msg;
        if (t != null) {
            text += "\n" + Log.getStackTraceString(t);
        }
        // println writes the message and the stack trace as a single entry, so the trace stays
        // with the message it belongs to.
        Log.println(priority, name, text);
    }

    /**
     * Each method logs at the android.util.Log priority of its level; trace logs at VERBOSE.
     */
    @Override
    public void error(final String msg) {
        log(Log.ERROR, msg, (Throwable) null);
    }

    @Override
    public void error(final String msg, final Object arg1) {
        formatAndLog(Log.ERROR, msg, arg1);
    }

    @Override
    public void debug(final String msg, final Object arg1, final Object arg2) {
        formatAndLog(Log.DEBUG, msg, arg1, arg2);
    }

    @Override
    public void warn(final String msg, final Throwable t) {
        log(Log.WARN, msg, t);
    }

    @Override
    public void info(final String msg, final Object... args) {
        formatAndLog(Log.INFO, msg, args);
    }

    @Override
    public boolean isDebugEnabled() {
        // The is...Enabled checks use the same test as the logging calls, so a caller that guards
        // with them skips exactly the calls that would not be written.
        return isLoggable(Log.DEBUG);
    }

    @Override
    public void info(final String msg) {
        log(Log.INFO, msg, (Throwable) null);
    }

    @Override
    public void info(final String msg, final Object arg1) {
        formatAndLog(Log.INFO, msg, arg1);
    }

    @Override
    public void info(final String msg, final Object arg1, final Object arg2) {
        formatAndLog(Log.INFO, msg, arg1, arg2);
    }

    @Override
    public void trace(final String msg, final Throwable t) {
        log(Log.VERBOSE, msg, t);
    }

    @Override
    public void error(final String msg, final Object... args) {
        formatAndLog(Log.ERROR, msg, args);
    }

    @Override
    public void warn(final String msg) {
        log(Log.WARN, msg, (Throwable) null);
    }

    @Override
    public void trace(final String msg, final Object arg1) {
        formatAndLog(Log.VERBOSE, msg, arg1);
    }

    @Override
    public void warn(final String msg, final Object arg1, final Object arg2) {
        formatAndLog(Log.WARN, msg, arg1, arg2);
    }

    @Override
    public void error(final String msg, final Throwable t) {
        log(Log.ERROR, msg, t);
    }

    @Override
    public void debug(final String msg) {
        log(Log.DEBUG, msg, (Throwable) null);
    }

    @Override
    public void debug(final String msg, final Object arg1) {
        formatAndLog(Log.DEBUG, msg, arg1);
    }

    @Override
    public void error(final String msg, final Object arg1, final Object arg2) {
        formatAndLog(Log.ERROR, msg, arg1, arg2);
    }

    @Override
    public boolean isTraceEnabled() {
        return isLoggable(Log.VERBOSE);
    }

    @Override
    public void trace(final String msg) {
        log(Log.VERBOSE, msg, (Throwable) null);
    }

    @Override
    public void trace(final String msg, final Object arg1, final Object arg2) {
        formatAndLog(Log.VERBOSE, msg, arg1, arg2);
    }

    @Override
    public void trace(final String msg, final Object... args) {
        formatAndLog(Log.VERBOSE, msg, args);
    }

    @Override
    public void debug(final String msg, final Object... args) {
        formatAndLog(Log.DEBUG, msg, args);
    }

    @Override
    public void debug(final String msg, final Throwable t) {
        log(Log.DEBUG, msg, t);
    }

    @Override
    public boolean isInfoEnabled() {
        return isLoggable(Log.INFO);
    }

    @Override
    public void info(final String msg, final Throwable t) {
        log(Log.INFO, msg, t);
    }

    @Override
    public boolean isWarnEnabled() {
        return isLoggable(Log.WARN);
    }

    @Override
    public void warn(final String msg, final Object arg1) {
        formatAndLog(Log.WARN, msg, arg1);
    }

    @Override
    public void warn(final String msg, final Object... args) {
        formatAndLog(Log.WARN, msg, args);
    }

    @Override
    public boolean isErrorEnabled() {
        return isLoggable(Log.ERROR);
    }
}
