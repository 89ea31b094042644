package app.border.ui;

/**
 * Slot for a banner ad inside a list page. Ads are not loaded in this build, so it holds no view
 * and show() does nothing.
 */
public abstract class BannerAdView {

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
