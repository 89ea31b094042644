/*
 * Singleton ColorSetter for the property name setColorAlpha, built on AlphaSetterBase.INSTANCE;
 * the private constructor keeps INSTANCE the only instance.
 */
package ui.color;

public final class ColorAlphaSetter extends ColorSetter {

    public static final ColorAlphaSetter INSTANCE = new ColorAlphaSetter();

    private static final String propertyName = "setColorAlpha";

    private ColorAlphaSetter() {
        super(AlphaSetterBase.INSTANCE);
    }

    @Override
    public String getPropertyName() {
        return propertyName;
    }
}
