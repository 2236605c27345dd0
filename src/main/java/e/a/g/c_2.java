package e.a.g;

/**
 * The binding of {@link e.a.a_2} implementation to use at runtime.
 * <p/>
 * It uses Android specific logging framework ({@link android.util.Log}) to log messages.
 */
public class c_2 {

    /**
     * Created eagerly, and the constructor is private, so this is the only instance. It holds the
     * single b_2 factory for the process.
     */
    private static final c_2 b = new c_2();

    public static String c = "1.6.99";


    /**
     * Retrieve the singleton instance of {@link c_2}
     */
    public static c_2 c() {
        return b;
    }

    private static final String d = b_2.class.getName();

    private final e.a.a_2 a = new b_2();

    private c_2() {
    }

    /**
     * @return the instance of the {@link e.a.a_2} factory class.
     */
    public e.a.a_2 a() {
        return a;
    }

    /**
     * @return the class name of the {@link e.a.a_2} factory; the same on every call.
     */
    public String b() {
        return d;
    }

}
