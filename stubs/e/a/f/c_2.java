// Stand-in for the logging API's message formatter, which no registry serves under this name.
package e.a.f;

public final class c_2 {

    private c_2() {
    }

    /**
     * Fills each {} with the next argument. A trailing Throwable that no {} takes comes back apart.
     */
    public static a_2 a(String pattern, Object[] args) {
        if (pattern == null || args == null) {
            return new a_2(pattern, null);
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int used = 0;
        int at;
        while (used < args.length && (at = pattern.indexOf("{}", from)) != -1) {
            sb.append(pattern, from, at).append(String.valueOf(args[used++]));
            from = at + 2;
        }
        sb.append(pattern.substring(from));
        Object last = args.length == 0 ? null : args[args.length - 1];
        Throwable t = used < args.length && last instanceof Throwable ? (Throwable) last : null;
        return new a_2(sb.toString(), t);
    }
}
