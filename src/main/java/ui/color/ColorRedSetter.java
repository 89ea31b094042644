/*
 * Singleton ColorSetter for the property name setColorRed, built on RedSetterBase.INSTANCE; the
 * private constructor keeps INSTANCE unique.
 */
package ui.color;

public final class ColorRedSetter extends ColorSetter {

    public static final ColorRedSetter INSTANCE = new ColorRedSetter();

    private static final String propertyName = "setColorRed";

    private ColorRedSetter() {
        super(RedSetterBase.INSTANCE);
    }

    @Override
    public String getPropertyName() {
        return propertyName;
    }
}
