/*
 * Singleton ColorGetter for the property name getColorGreen, built on GreenGetterBase.INSTANCE;
 * the private constructor keeps INSTANCE the only instance.
 */
package ui.color;

public final class ColorGreenGetter extends ColorGetter {

    public static final ColorGreenGetter INSTANCE = new ColorGreenGetter();

    private static final String propertyName = "getColorGreen";

    private ColorGreenGetter() {
        super(GreenGetterBase.INSTANCE);
    }

    @Override
    public String getPropertyName() {
        return propertyName;
    }
}
