package app.callback;

/**
 * Told the colour picked in ColorPickerDialog; the flag says whether it applies to all.
 */
public interface ColorListener {
    void onColorSelected(int color, boolean flag);
}
