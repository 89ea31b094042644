package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Utility class for store/website navigation links.
 */
public abstract class StoreLinks {

    /**
     * Helper to ensure URL has protocol prefix
     */
    private static String ensureHttpPrefix(String url) {
        if (url.startsWith("http://")) {
            return url;
        }
        if (url.startsWith("https://")) {
            return url;
        }
        return "http://" + url;
    }

    // ========== Website ==========

    /**
     * Create intent for opening website
     */
    public static Intent buildWebsiteIntent(Context ctx) {
        String strUrl = IntentHelper.websiteUrl;
        // FlagChecker chooses between the two URLs at call time. The intent is returned unstarted,
        // so the caller decides how to launch it.
        if (FlagChecker.useAlternateWebsite(ctx)) {
            strUrl = IntentHelper.alternateWebsiteUrl;
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(strUrl));
        return browserIntent;
    }

    /**
     * Open URL in browser
     */
    public static void openUrl(Context ctx, String url) {
        // If no activity can view the URI, startActivity throws ActivityNotFoundException, and
        // this method does not catch it.
        url = StoreLinks.ensureHttpPrefix(url);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        ctx.startActivity(browserIntent);
    }

    // ========== Play Store Links ==========

    /**
     * Open Play Store with fallback to web
     */
    public static void openBrNewsMemesStore(Context activity) {
        try {
            String strUrl = "market://details?id=com.examplestudio.brnewsmemes";
            openMarketLink(activity, strUrl);
        } catch (Exception e) {
            String strUrl = "https://play.google.com/store/apps/details?id=com.examplestudio.brnewsmemes";
            // The https URL already has a scheme, so ensureHttpPrefix returns it unchanged. If
            // this launch also fails, the exception leaves the method.
            openUrl(activity, strUrl);
        }
    }

    /**
     * Open Play Store with fallback to web
     */
    public static void openBackRemoveStore(Context activity) {
        try {
            String strUrl = "market://details?id=com.examplestudio.backremove";
            openMarketLink(activity, strUrl);
        } catch (Exception e) {
            String strUrl = "https://play.google.com/store/apps/details?id=com.examplestudio.backremove";
            openUrl(activity, strUrl);
        }
    }

    /**
     * Open Play Store with fallback to web
     */
    public static void openDemotivPosterStore(Context activity) {
        try {
            String strUrl = "market://details?id=com.examplestudio.demotivpostermeme";
            openMarketLink(activity, strUrl);
        } catch (Exception e) {
            String strUrl = "https://play.google.com/store/apps/details?id=com.examplestudio.demotivpostermeme";
            openUrl(activity, strUrl);
        }
    }

    /**
     * Open Play Store with fallback to web
     */
    public static void openImageCombinerStore(Context activity) {
        try {
            String strUrl = "market://details?id=com.examplestudio.imagecombinerfree";
            openMarketLink(activity, strUrl);
        } catch (Exception e) {
            String strUrl = "https://play.google.com/store/apps/details?id=com.examplestudio.imagecombinerfree";
            openUrl(activity, strUrl);
        }
    }

    /**
     * Open Play Store with fallback to web
     */
    public static void openMemeGeneratorStore(Context activity) {
        try {
            String strUrl = "market://details?id=com.examplestudio.MemeGenerator";
            openMarketLink(activity, strUrl);
        } catch (Exception e) {
            String strUrl = "https://play.google.com/store/apps/details?id=com.examplestudio.MemeGenerator";
            openUrl(activity, strUrl);
        }
    }

    /**
     * Open Play Store with fallback to web
     */
    public static void openMemeFbMessengerStore(Context activity) {
        try {
            String strUrl = "market://details?id=com.examplestudio.memefbmessenger";
            openMarketLink(activity, strUrl);
        } catch (Exception e) {
            String strUrl = "https://play.google.com/store/apps/details?id=com.examplestudio.memefbmessenger";
            openUrl(activity, strUrl);
        }
    }

    // ========== "Our apps" dialog rows, top to bottom ==========

    public static void openFirstLink(Context activity) {
        // These six methods follow the dialog's row order. Swapping their bodies changes which
        // listing each row opens.
        openBrNewsMemesStore(activity);
    }

    public static void openSecondLink(Context activity) {
        openBackRemoveStore(activity);
    }

    public static void openThirdLink(Context activity) {
        openDemotivPosterStore(activity);
    }

    public static void openFourthLink(Context activity) {
        openImageCombinerStore(activity);
    }

    public static void openFifthLink(Context activity) {
        openMemeGeneratorStore(activity);
    }

    public static void openSixthLink(Context activity) {
        openMemeFbMessengerStore(activity);
    }

    /**
     * Open Play Store market link
     */
    public static void openMarketLink(Context activity, String strUrl) {
        // Throws to its caller when nothing resolves the URI, and the store methods rely on that
        // to reach their https fallback.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(strUrl));
        activity.startActivity(browserIntent);
    }
}
