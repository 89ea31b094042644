package app.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

/**
 * Loads drawables through the compat path first and falls back to the framework loader.
 */
public abstract class DrawableLoader {

    /**
     * Cleared for good after the first NoClassDefFoundError, so later calls skip the compat path
     * entirely.
     */
    private static volatile boolean sCompatEnabled = true;

    /**
     * Returns the drawable {@code resId} from {@code context}, styled with {@code theme}.
     *
     * @param context The context from which the drawable is loaded
     * @param resId   The resource identifier of the drawable
     * @param theme   The theme used to style the drawable, may be {@code null}
     */
    public static Drawable getDrawable(Context context, int resId, Resources.Theme theme) {
        return loadDrawable(context, context, resId, theme);
    }

    /**
     * Returns the drawable {@code resId} from {@code resourceContext}, styled with that context's theme.
     *
     * @param context         The context whose package is compared with {@code resourceContext}
     * @param resourceContext The context from which the drawable is loaded
     * @param resId           The resource identifier of the drawable to obtain
     */
    public static Drawable getDrawableWithContext(Context context, Context resourceContext, int resId) {
        return loadDrawable(context, resourceContext, resId, null);
    }

    private static Drawable loadDrawable(Context context, Context resourceContext, int resId, Resources.Theme theme) {
        Drawable result;
        // Read once, so a concurrent reset cannot change the branch mid-call.
        boolean hasAppCompat = sCompatEnabled;
        if (hasAppCompat) {
            try {
                result = loadAppCompatDrawable(resourceContext, resId, theme);
                return result;
            } catch (NoClassDefFoundError e) {
                // The compat classes are absent, so this and every later call use the framework
                // path.
                sCompatEnabled = false;
            } catch (IllegalStateException e) {
                // Only fall back when the drawable comes from another package
                boolean regularContext = context.getPackageName().equals(resourceContext.getPackageName());
                // A failure within the same package is rethrown. Only drawables from another
                // package fall back, and then unthemed.
                if (regularContext) {
                    throw e;
                }
                return androidx.core.content.ContextCompat.getDrawable(resourceContext, resId);
            } catch (Resources.NotFoundException ignored) {
                // ignore
            }
        }
        // A null theme falls back to the resource context's own theme. A NotFoundException from
        // the compat path also lands here.
        return loadFrameworkDrawable(resourceContext, resId, theme == null ? resourceContext.getTheme() : theme);
    }

    private static Drawable loadFrameworkDrawable(Context context, int resId,
            Resources.Theme theme) {
        return ResourcesCompat.getDrawable(context.getResources(), resId, theme);
    }

    private static Drawable loadAppCompatDrawable(Context context, int resId,
            Resources.Theme theme) {
        return app.compat.CompatResources.getDrawable(
                // Wrap the context with the theme when one is given
                theme != null ? new androidx.appcompat.view.ContextThemeWrapper(context, theme) : context,
                resId);
    }

}
