/*
 * Singleton ColorGetter for the property name getColorAlpha, built on AlphaGetterBase.INSTANCE;
 * the private constructor keeps INSTANCE the only instance.
 */
package ui.color;

public final class ColorAlphaGetter extends ColorGetter {

    public static final ColorAlphaGetter INSTANCE = new ColorAlphaGetter();

    private static final String propertyName = "getColorAlpha";

    private ColorAlphaGetter() {
        super(AlphaGetterBase.INSTANCE);
    }

    @Override
    public String getPropertyName() {
        return propertyName;
    }
}
