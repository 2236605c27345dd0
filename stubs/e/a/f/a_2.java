// Stand-in for the logging API's formatted message, which no registry serves under this name.
package e.a.f;

public final class a_2 {

    private final String message;
    private final Throwable throwable;

    a_2(String message, Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
    }

    /**
     * The message with its arguments filled in.
     */
    public String a() {
        return message;
    }

    /**
     * The trailing throwable that no placeholder took, or null.
     */
    public Throwable b() {
        return throwable;
    }
}
