/*
 * Static hooks for applying enter and exit transforms to a page controller at a given progress.
 */
package app.pager;

public abstract class PageAnimations {

    public static void applyEnterTransform( PageController ctrl, float progress ) {

    }

    public static void applyExitTransform( PageController ctrl, float progress ) {

    }

}
