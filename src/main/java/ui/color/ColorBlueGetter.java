/*
 * Singleton ColorGetter for the property name getColorBlue, built on BlueGetterBase.INSTANCE; the
 * private constructor keeps INSTANCE unique.
 */
package ui.color;

public final class ColorBlueGetter extends ColorGetter {

    public static final ColorBlueGetter INSTANCE = new ColorBlueGetter();

    private static final String propertyName = "getColorBlue";

    private ColorBlueGetter() {
        super(BlueGetterBase.INSTANCE);
    }

    @Override
    public String getPropertyName() {
        return propertyName;
    }
}
