// Stand-in for the host platform's log factory: loggers that write to stderr with level and class name.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> owner) {
        return new StderrLog(owner.getSimpleName());
    }

    private static final class StderrLog implements Log {
        private final String name;

        StderrLog(String name) {
            this.name = name;
        }

        @Override
        public void info(String message, Object... args) {
            write("INFO", message, args);
        }

        @Override
        public void warn(String message, Object... args) {
            write("WARN", message, args);
        }

        @Override
        public void error(String message, Object... args) {
            write("ERROR", message, args);
        }

        @Override
        public void error(Throwable t) {
            write("ERROR", String.valueOf(t), t);
        }

        /** Fills each {} with the next arg in order; a Throwable left as the last arg is printed after the line. */
        private void write(String level, String message, Object... args) {
            int n = args == null ? 0 : args.length;
            Throwable t = n > 0 && args[n - 1] instanceof Throwable ? (Throwable) args[n - 1] : null;
            StringBuilder sb = new StringBuilder();
            String text = String.valueOf(message);
            int from = 0;
            int used = 0;
            for (int at = text.indexOf("{}"); at >= 0 && used < n - (t == null ? 0 : 1); at = text.indexOf("{}", from)) {
                sb.append(text, from, at).append(args[used++]);
                from = at + 2;
            }
            sb.append(text.substring(from));
            System.err.println("[" + level + "] " + name + " - " + sb);
            if (t != null) {
                t.printStackTrace(System.err);
            }
        }
    }
}
