package e.a.g;

import android.util.Log;

/**
 * Forwards each call to android.util.Log under one tag. Every path checks Log.isLoggable first, so
 * no formatting or stack-trace work is done for a priority that is filtered out.
 */
class a_2 extends e.a.f.b_2 {

    a_2(final String tag) {
        this.b = tag;
    }

    private void a(final int priority, final String msg, final Throwable t) {
        if (a(priority)) {
            b(priority, msg, t);
        }
    }

    private void a(final int priority, final String msg, final Object... arguments) {
        if (a(priority)) {
            // Formatting runs only after the loggable check. The throwable taken from the result
            // is appended only when it is non-null.
            e.a.f.a_2 ft = e.a.f.c_2.a(msg, arguments);
            b(priority, ft.a(), ft.b());
        }
    }

    private boolean a(final int priority) {
        return Log.isLoggable(b, priority);
    }

    /**
     * The stack trace follows a newline, so the message and the trace go out as one println
     * record.
     */
    private void b(final int priority, final String msg, final Throwable t) {
        String text = msg;
        if (t != null) {
            text += "\n" + Log.getStackTraceString(t);
        }
        Log.println(priority, b, text);
    }

    /**
     * Each override sets its own priority, and the method letter does not decide it. For example,
     * a(msg) logs at ERROR, a(msg, arg1, arg2) at DEBUG, and b(msg, args) at ERROR.
     */
    @Override
    public void a(final String msg) {
        // The cast selects the Throwable overload. A bare null would match both it and the varargs
        // overload, and the compiler would reject the call as ambiguous.
        a(Log.ERROR, msg, (Throwable) null);
    }

    @Override
    public void a(final String msg, final Object arg1) {
        a(Log.ERROR, msg, arg1);
    }

    @Override
    public void a(final String msg, final Object arg1, final Object arg2) {
        a(Log.DEBUG, msg, arg1, arg2);
    }

    @Override
    public void a(final String msg, final Throwable t) {
        a(Log.WARN, msg, t);
    }

    @Override
    public void a(final String msg, final Object... args) {
        a(Log.INFO, msg, args);
    }

    /**
     * True only when DEBUG is loggable for this logger's tag.
     */
    @Override
    public boolean a() {
        return a(Log.DEBUG);
    }

    @Override
    public void b(final String msg) {
        a(Log.INFO, msg, (Throwable) null);
    }

    @Override
    public void b(final String msg, final Object arg1) {
        a(Log.INFO, msg, arg1);
    }

    @Override
    public void b(final String msg, final Object arg1, final Object arg2) {
        a(Log.INFO, msg, arg1, arg2);
    }

    @Override
    public void b(final String msg, final Throwable t) {
        a(Log.VERBOSE, msg, t);
    }

    @Override
    public void b(final String msg, final Object... args) {
        a(Log.ERROR, msg, args);
    }

    @Override
    public void c(final String msg) {
        a(Log.WARN, msg, (Throwable) null);
    }

    @Override
    public void c(final String msg, final Object arg1) {
        a(Log.VERBOSE, msg, arg1);
    }

    @Override
    public void c(final String msg, final Object arg1, final Object arg2) {
        a(Log.WARN, msg, arg1, arg2);
    }

    @Override
    public void c(final String msg, final Throwable t) {
        a(Log.ERROR, msg, t);
    }

    @Override
    public void d(final String msg) {
        a(Log.DEBUG, msg, (Throwable) null);
    }

    @Override
    public void d(final String msg, final Object arg1) {
        a(Log.DEBUG, msg, arg1);
    }

    @Override
    public void d(final String msg, final Object arg1, final Object arg2) {
        a(Log.ERROR, msg, arg1, arg2);
    }

}
