// Stand-in for the logging API's logger base class, which no registry serves under this name.
package e.a.f;

public abstract class b_2 implements e.a.b_2 {

    /**
     * The logger's name.
     */
    protected String b;
}
