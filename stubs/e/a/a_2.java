// Stand-in for the logging API's logger factory, which no registry serves under this name.
package e.a;

/**
 * Hands out the logger for a name.
 */
public interface a_2 {

    b_2 a(String name);
}
