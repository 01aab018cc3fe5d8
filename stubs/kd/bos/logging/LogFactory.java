// Stand-in for the host platform's LogFactory: loggers that write to stderr.
package kd.bos.logging;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> owner) {
        return new Log() {
            private void write(String level, String message, Object... args) {
                System.err.println(level + " " + owner.getSimpleName() + ": " + message
                    + (args == null || args.length == 0 ? "" : " " + java.util.Arrays.toString(args)));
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
            public void error(Throwable e) {
                // Writes only the throwable's text here, with no stack trace, unlike the
                // platform's logger.
                write("ERROR", String.valueOf(e));
            }
        };
    }
}
