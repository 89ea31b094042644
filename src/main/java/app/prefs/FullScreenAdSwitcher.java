/*
 * Keeps full-screen ad state in a single process-wide instance. showAd marks an ad as showing and
 * then, depending on the mode, either loads stickers on a background thread or stores the current
 * time as the share time in Prefs. setAdWatchedNow stores that time without setting the flag.
 * releaseAll drops both this instance and InterstitialAdHelper's, while clearInstance drops only
 * this one.
 */
package app.prefs;

import android.app.Activity;
import android.util.Log;

import app.util.Prefs;
import app.stickers.StickerLoader;

public class FullScreenAdSwitcher {

	private static FullScreenAdSwitcher instance = null;

	private int adState = 0;
	private boolean paused = false;

	private boolean adShowing = false;
	/**
	 * Starts as gif_share and nothing in this class changes it, so showAd records the share time.
	 */
	private FullScreenMode mode = FullScreenMode.gif_share;

	private AppodealHelper.AppodealListener listener;



	public static void releaseAll() {
		if (instance != null) {
			instance = null;
			InterstitialAdHelper.releaseInstance();
		}
	}

	public static FullScreenAdSwitcher getInstance(Activity activity) {
		if (instance == null) {
			instance = new FullScreenAdSwitcher(activity);
		}

		Log.i("FullScreenAdSwitcher", "getAdHelper " + instance.adState);
		return instance;
	}

	public static void clearInstance() {
		if (instance != null) {
			instance = null;
		}
	}

	public boolean isAdShowing() {
		return adShowing;
	}

	public void setAdShowing(boolean adShowing) {
		this.adShowing = adShowing;
	}

	/**
	 * listener is an instance field and is still null when this runs, so each new instance
	 * registers its own empty listener with AppodealHelper.
	 */
	private FullScreenAdSwitcher(Activity activity) {
		adShowing = false;
		paused = false;
		adState = 1;

		if (listener == null) {
			listener = new AppodealHelper.AppodealListener() {
			};
			AppodealHelper.setListener(listener);
		}
	}

	public void showAd(final Activity activity) {
		adShowing = true;

		if (mode == FullScreenMode.sticker) {
			// The thread is started but not joined, so showAd returns before the stickers are
			// loaded.
			new Thread(new Runnable() {

				@Override
				public void run() {
					StickerLoader.loadStickers(activity);
				}

			}).start();

		} else if (mode == FullScreenMode.gif_share) {
			Prefs.setShareTime(activity, System.currentTimeMillis());
		}
	}

	/**
	 * Counts an in-house ad as watched now, as a shown share ad does.
	 */
	public void setAdWatchedNow(Activity activity) {
		Prefs.setShareTime(activity, System.currentTimeMillis());
	}

	public enum FullScreenMode {
		gif_share,
		sticker,
	}
}
