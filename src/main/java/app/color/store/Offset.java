package app.color.store;

/**
 * Integer offsets on both axes, zero by default.
 */
public class Offset {
    public int offsetX = 0;
    public int offsetY = 0;
}
