/*
 * Opens one fixed web page through StoreLinks. When no app can handle it, a long toast is shown
 * instead of letting the exception escape.
 */
package app.links;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.widget.Toast;

import app.editor.StringIds;
import app.util.IntentHelper;
import app.util.StoreLinks;

/**
 * Opens the licence agreement of the paid plans (terms screen) in the browser.
 */
public abstract class LinkOpener {

    /**
     * The path is appended directly to IntentHelper.websiteUrl, with no separator added here.
     */
    public static final String licenseAgreementUrl = IntentHelper.websiteUrl + "license-agreement";

    public static void openLink(Activity activity) {
        try {
            StoreLinks.openUrl(activity, licenseAgreementUrl);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, StringIds.noBrowserMessage, Toast.LENGTH_LONG).show();
        }
    }
}
