/*
 * Starts an activity's intent right away, unless this is the free version and a Tenor full-screen
 * ad is due and its activity opens. In that case the intent waits in a static slot until
 * launchStoredIntentForAd starts it.
 */
package com.obletix.tenor;

import android.app.Activity;
import android.content.Intent;

import com.obletix.adsclassic.AdDataV3;
import com.obletix.help.AppVersion;

public class TenorActHelper {

	private static Intent storedIntentForAd;

	public static void launchIntentOrStoreForAd(Activity activity, Intent intent) {
		boolean launchNow = true;
		if (AppVersion.isFreeVersion(activity)) {
			if (AdDataV3.timeToShowFsAdTenor && AdDataV3.goToInterstitialAdActivity(activity)) {
				// launched later, once the interstitial ad is done
				storedIntentForAd = intent;
				launchNow = false;
			}
		}
		
		if (launchNow) {
			activity.startActivity(intent);
		}
	}
	
	public static void launchStoredIntentForAd(Activity activity) {
		if (storedIntentForAd != null) {
			Intent storedIntent = storedIntentForAd;
			// The slot is cleared before starting, so a repeated call cannot launch the same
			// intent twice.
			storedIntentForAd = null;
			activity.startActivity(storedIntent);
		}
		
	}
	
}
