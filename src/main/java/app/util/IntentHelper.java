package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Web, store and social links. Store links use the market: scheme and fall back to the Play
 * website when no store app can open them.
 */
public abstract class IntentHelper {

    public static final String websiteUrl = "https://www.appmaker.example/";
    public static final String alternateWebsiteUrl = "https://appmaker-000000.example/";

    private static final String paidPackage = "com.obletix.videogifmemepaidgplay";
    private static final String freePackage = "com.obletix.videogifmemefreegplay";
    private static final String developerName = "Example Studio";

    private static final String facebookUrl = "https://www.facebook.com/examplestudio";
    private static final String twitterUrl = "https://twitter.com/examplestudio";
    private static final String instagramUrl = "https://www.instagram.com/examplestudio";
    private static final String newsletterUrl = "https://www.appmaker.example/newsletter";
    private static final String fbGroupUrl = "https://www.facebook.com/groups/examplestudio";

    /**
     * Store page of the paid version, opened when the pro upgrade goes straight to the store.
     */
    public static final String defaultTarget = "market://details?id=" + paidPackage;

    /**
     * Opens a link; a market: link that no store app handles is opened on the Play website.
     */
    public static void openTarget(Context ctx, String target) {
        try {
            StoreLinks.openMarketLink(ctx, target);
        } catch (ActivityNotFoundException e) {
            if (target.startsWith("market://")) {
                StoreLinks.openUrl(ctx, "https://play.google.com/store/apps/" + target.substring("market://".length()));
            }
        }
    }

    /**
     * Store page of the running build (free or paid).
     */
    public static void openStorePage(Context ctx) {
        String packageName = FlagChecker.isFree(ctx) ? freePackage : paidPackage;
        openTarget(ctx, "market://details?id=" + packageName);
    }

    public static void openStoreListing(Context ctx) {
        openStorePage(ctx);
    }

    public static void openDeveloperPage(Context ctx) {
        openTarget(ctx, "market://search?q=pub:" + Uri.encode(developerName));
    }

    public static void openFacebook(Context ctx) {
        openLink(ctx, facebookUrl);
    }

    public static void openTwitter(Context ctx) {
        openLink(ctx, twitterUrl);
    }

    public static void openInstagram(Context ctx) {
        openLink(ctx, instagramUrl);
    }

    public static void openNewsletter(Context ctx) {
        openLink(ctx, newsletterUrl);
    }

    public static void openFbGroup(Context ctx) {
        openLink(ctx, fbGroupUrl);
    }

    private static void openLink(Context ctx, String url) {
        try {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
