// Stand-in for the host platform's logger; messages take SLF4J-style {} placeholders and a trailing Throwable.
package kd.bos.logging;

public interface Log {

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    void error(Throwable t);
}
