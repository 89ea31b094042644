package app.prefs;

import android.app.Activity;
import android.content.Intent;

import app.analytics2.RemoteConfigHelper;
import app.util.IntentHelper;

/**
 * Static helpers that start the terms, promo and store screens from an activity.
 */
public abstract class ActivityLauncher {
	public static boolean promoEnabled = false;

	public static void openTermsScreen(Activity activity) {
		Intent myIntent = new Intent().setClassName(activity, "com.obletix.ads.ui.ZomboTermsActivity");
		activity.startActivity(myIntent);
	}

	public static void openPromoScreen(Activity activity, boolean showVideo) {
		Intent myIntent = new Intent().setClassName(activity, "com.obletix.ads.ui.VgmSubPromoActivity");
		activity.startActivity(myIntent);
	}

	public static void openSecondaryScreen(Activity activity) {
		IntentHelper.openTarget(activity, IntentHelper.defaultTarget);
	}
	/**
	 * Remote config decides between opening the store target directly and showing the promo screen
	 * first.
	 */
	public static void openNextScreen(Activity activity) {
		if (RemoteConfigHelper.isOpenProStoreDirectly(activity)) {
			openSecondaryScreen(activity);
		} else {
			openPromoScreen(activity, false);
		}
	}

}
