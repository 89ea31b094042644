/*
 * Three-level logging interface; each method takes a message plus extra arguments.
 */
package app.logging;

public interface LogSink {
    void d(String message, Object... args);
    void i(String message, Object... args);
    void w(String message, Object... args);
}
