/*
 * Exposes another fixed integer resource identifier as a static constant.
 */
package app.editor;

public abstract class MiscIdResources
{
    public static final int resId = 2132018016;
}
