// Stand-in for the logging API's logger lookup, which no registry serves under this name.
package e.a;

public final class c_2 {

    private c_2() {
    }

    /**
     * The logger for a class, from the factory that e.a.g binds.
     */
    public static b_2 a(Class<?> clazz) {
        return e.a.g.c_2.c().a().a(clazz.getName());
    }
}
