package app.color.store;

/**
 * A start and an end time in milliseconds, zero by default.
 */
public class Offset {
    public int start = 0;
    public int end = 0;
}
