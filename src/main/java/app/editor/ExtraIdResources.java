/*
 * Exposes one fixed integer resource identifier as a static constant.
 */
package app.editor;

public abstract class ExtraIdResources
{
    public static final int resId = 2131755008;
}
