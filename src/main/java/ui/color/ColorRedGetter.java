/*
 * Singleton ColorGetter for the property name getColorRed, built on RedGetterBase.INSTANCE; the
 * private constructor keeps INSTANCE unique.
 */
package ui.color;

public final class ColorRedGetter extends ColorGetter {

    public static final ColorRedGetter INSTANCE = new ColorRedGetter();

    private static final String propertyName = "getColorRed";

    private ColorRedGetter() {
        super(RedGetterBase.INSTANCE);
    }

    @Override
    public String getPropertyName() {
        return propertyName;
    }
}
