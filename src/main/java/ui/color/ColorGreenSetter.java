/*
 * Singleton ColorSetter for the property name setColorGreen, built on GreenSetterBase.INSTANCE;
 * the private constructor keeps INSTANCE the only instance.
 */
package ui.color;

public final class ColorGreenSetter extends ColorSetter {

    public static final ColorGreenSetter INSTANCE = new ColorGreenSetter();

    private static final String propertyName = "setColorGreen";

    private ColorGreenSetter() {
        super(GreenSetterBase.INSTANCE);
    }

    @Override
    public String getPropertyName() {
        return propertyName;
    }
}
