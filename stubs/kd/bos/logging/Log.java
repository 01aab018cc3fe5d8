// Stand-in for the host platform's Log: writes to stderr.
package kd.bos.logging;

public interface Log {

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    void error(Throwable e);

    default void debug(String message, Object... args) {
    }

    default boolean isInfoEnabled() {
        return true;
    }
}
