package app.prefs;

import android.app.Activity;
import android.content.Intent;

import app.analytics2.RemoteConfigHelper;
import app.util.FlagChecker;
import app.util.IntentHelper;
import com.obletix.ads.ui.VgmSubPromoActivity;
import com.obletix.ads.ui.ZomboTermsActivity;

/**
 * Static helpers that start the terms, promo and store screens from an activity.
 */
public abstract class ActivityLauncher {
	public static boolean promoEnabled = false;

	/** A screen held back while an interstitial shows; opened when the user returns. */
	private static Intent heldForAd;

	public static void holdForAd(Intent intent) {
		heldForAd = intent;
	}

	/**
	 * Opens the screen held back for an interstitial, if any. Cleared before starting, so it opens
	 * once.
	 */
	public static void openHeldScreen(Activity activity) {
		if (heldForAd != null) {
			Intent intent = heldForAd;
			heldForAd = null;
			activity.startActivity(intent);
		}
	}

	/** Why a screen is launched; a rendered meme may be preceded by an interstitial. */
	public enum MediaRenderSource { MEDIA_RENDER }

	/**
	 * Starts the screen now, or, when the ad-supported build has an interstitial loaded, shows the
	 * ad and holds the screen back until the user returns (see handlePending).
	 */
	public static void launch(Activity activity, Intent intent, MediaRenderSource source) {
		if (FlagChecker.shouldShowAds(activity)) {
			InterstitialAdHelper adHelper = InterstitialAdHelper.getInstance(activity);
			if (adHelper.isAdLoaded()) {
				holdForAd(intent);
				adHelper.showFsAd2(activity);
				return;
			}
		}
		activity.startActivity(intent);
	}

	public static void handlePending(Activity activity) {
		openHeldScreen(activity);
	}

	public static void openTermsScreen(Activity activity) {
		Intent myIntent = new Intent(activity, ZomboTermsActivity.class);
		activity.startActivity(myIntent);
	}

	public static void openPromoScreen(Activity activity, boolean showVideo) {
		Intent myIntent = new Intent(activity, VgmSubPromoActivity.class);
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
