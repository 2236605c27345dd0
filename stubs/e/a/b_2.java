// Stand-in for the logging API's logger, which no registry serves under this name: exactly the
// methods that e.a.g.a_2 overrides.
package e.a;

public interface b_2 {

    void a(String msg);

    void a(String msg, Object arg1);

    void a(String msg, Object arg1, Object arg2);

    void a(String msg, Throwable t);

    void a(String msg, Object... args);

    boolean a();

    void b(String msg);

    void b(String msg, Object arg1);

    void b(String msg, Object arg1, Object arg2);

    void b(String msg, Throwable t);

    void b(String msg, Object... args);

    void c(String msg);

    void c(String msg, Object arg1);

    void c(String msg, Object arg1, Object arg2);

    void c(String msg, Throwable t);

    void d(String msg);

    void d(String msg, Object arg1);

    void d(String msg, Object arg1, Object arg2);
}
