/* Plain stand-in of the host platform (not the real one): the host's logger. */
package kd.bos.logging;

public interface Log {
    void info(String msg);

    void info(String format, Object... args);

    void warn(String format, Object... args);

    void error(String msg);

    void error(String msg, Throwable t);

    void error(Throwable t);
}
