/*
 * Decides whether and how to announce an app update. notifyUpdateIfAvailable posts a system
 * notification when notifications are allowed, and showUpdateIfAvailable shows an in-app banner
 * only when they are not. Both paths require the tracking gate and the in-app update preference.
 * Both also compare the remote update code with the installed version code and with the last code
 * announced. The last code is a stored preference shared by the two paths. The channel id
 * "update_channel_001" links the channel check to the notification builder.
 */
package app.analytics;

import app.analytics2.RemoteConfigHelper;
import app.analytics2.TrackingGate;
import app.editor.ColorRes;
import app.editor.DrawableIds;
import app.editor.ExtraIdResources;
import app.editor.IdResources;
import app.util.FlagChecker;
import app.util.IntentHelper;
import app.util.Prefs;
import app.util.StoreLinks;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

public abstract class NotificationHelper {

	/**
	 * Both the app-level switch and the update channel must be on.
	 */
	public static boolean areNotificationsAllowed(Context c) {
		return isNotificationsEnabled(c) && isChannelEnabled(c);
	}

	public static boolean isNotificationsEnabled(Context c1) {
		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(c1);
		return notificationManagerCompat.areNotificationsEnabled();
	}
	
	/**
	 * Below API 26 this is always true; otherwise it is false only when the channel exists with
	 * importance NONE, so a channel not yet created counts as enabled.
	 */
	public static boolean isChannelEnabled(Context c) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = NotificationManagerCompat.from(c)
				.getNotificationChannel("update_channel_001");
			if (notificationChannel != null && 
				notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
				return false;
			}
		}
		return true;
	}
	
	public static void notifyUpdateIfAvailable(Context c) {
		if (!areNotificationsAllowed(c)) {
			return;
		}
		if (!TrackingGate.isTrackingAllowed(c)) {
			return;
		}
		if (!Prefs.isInAppUpdNotif(c)) {
			return;
		}
		long currentVersionCode = FlagChecker.getVersionCode(c);
		long latestVersionCode = RemoteConfigHelper.getNotifyUpdateCode(c);

		Log.i("NotificationHelper", "latestVersion: " + latestVersionCode);

		// Notifies only when the remote code beats both the installed and the stored code:
		// installed 40, remote 42, stored 41 shows and stores 42; a later call with remote still
		// 42 shows nothing.
		if (latestVersionCode > currentVersionCode) {
			long prevNotifyCode = Prefs.getUpdNotifVersion(c);
			if (latestVersionCode > prevNotifyCode) {
				// The code is stored before showing, and showUpdateIfAvailable reads the same
				// preference, so one remote code triggers at most one notice across both paths.
				Prefs.setUpdNotifVersion(c, latestVersionCode);
				showUpdateNotification2(c);
			}
		}
	}

	// Shows the in-app banner only when system notifications cannot be used
	public static boolean showUpdateIfAvailable(Activity a) {
		if (areNotificationsAllowed(a)) {
			return false;
		}
		if (!TrackingGate.isTrackingAllowed(a)) {
			return false;
		}
		if (!Prefs.isInAppUpdNotif(a)) {
			return false;
		}
		long currentVersionCode = FlagChecker.getVersionCode(a);
		long latestVersionCode = RemoteConfigHelper.getNotifyUpdateCode(a);

		Log.i("NotificationHelper", "latestVersion: " + latestVersionCode);

		if (latestVersionCode > currentVersionCode) {
			long prevNotifyCode = Prefs.getUpdNotifVersion(a);
			if (latestVersionCode > prevNotifyCode) {
				Prefs.setUpdNotifVersion(a, latestVersionCode);
				showUpdateBanner(a);
				// True only when the banner was scheduled; each early exit returns false.
				return true;
			}
		}
		return false;
	}

	/**
	 * The notice title becomes the banner's tertiary text, while the null button texts keep their
	 * layout text. The secondary button opens the store page; the primary one only hides the
	 * banner, as each button click does.
	 */
	public static void showUpdateBanner(final Activity a) {
		String tertiaryText = RemoteConfigHelper.getNotifyTitle(a);
		
		View rootView = a.findViewById(IdResources.updateBanner);
		
		UpdateBanner updateBanner = new UpdateBanner(a, rootView, null, null, tertiaryText);
		updateBanner.setSecondaryListener(new UpdateBanner.UpdateBannerListener() {
			@Override
			public void onAction() {
				IntentHelper.openStorePage(a);
			}
		});
		updateBanner.setPrimaryListener(new UpdateBanner.UpdateBannerListener() {
			@Override
			public void onAction() {
			}
		});
		updateBanner.showDelayed();
	}
	public static void showUpdateNotification2(Context c) {
		Log.i("NotificationHelper", "showUpdateNotification()");

		Intent defaultIntent = StoreLinks.buildWebsiteIntent(c);
		PendingIntent defaultPendingIntent = null;
		
		// FLAG_IMMUTABLE exists only from API 23, so older versions use FLAG_UPDATE_CURRENT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			defaultPendingIntent = PendingIntent.getActivity(c, 0, defaultIntent, PendingIntent.FLAG_IMMUTABLE);
		} else {
			defaultPendingIntent = PendingIntent.getActivity(c, 0, defaultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		NotificationManager mNotifyMgr = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

		// On API 26 and later the channel is created on each call, before the builder posts to it;
		// its sound is turned off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("update_channel_001", "Update Channel", NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
			mNotifyMgr.createNotificationChannel(channel);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(c, "update_channel_001");
		builder.setDefaults(2);

        String title = RemoteConfigHelper.getNotifyTitle(c);
        String message = RemoteConfigHelper.getNotifyText(c);
		builder.setAutoCancel(true).setSmallIcon(DrawableIds.notificationIcon).setColor(ContextCompat.getColor(c, ColorRes.notificationColor))
			.setContentIntent(defaultPendingIntent).setLargeIcon(BitmapFactory.decodeResource(c.getResources(), ExtraIdResources.resId))
			.setContentTitle(title).setSound(null).setContentText(message);
		
		if (Build.VERSION.SDK_INT >= 24) {
			builder.setPriority(4);
		} else {
			builder.setPriority(1);
		}

		// Posting with an id already shown replaces that notification.
		int notificationId = Prefs.nextNotificationId(c);
		mNotifyMgr.notify(notificationId, builder.build());
	}
}
