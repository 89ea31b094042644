/*
 * Singleton ColorSetter for the property name setColorBlue, built on BlueSetterBase.INSTANCE; the
 * private constructor keeps INSTANCE unique.
 */
package ui.color;

public final class ColorBlueSetter extends ColorSetter {

    public static final ColorBlueSetter INSTANCE = new ColorBlueSetter();

    private static final String propertyName = "setColorBlue";

    private ColorBlueSetter() {
        super(BlueSetterBase.INSTANCE);
    }

    @Override
    public String getPropertyName() {
        return propertyName;
    }
}
