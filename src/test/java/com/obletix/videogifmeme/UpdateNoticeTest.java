package com.obletix.videogifmeme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.editor.RemoteConfigInit;
import app.util.LicenseChecker;
import app.util.Prefs;

/**
 * The update notice of the home screen: remote config names a newer version code than the installed
 * one (1), and the home screen announces it once, by notification or, with notifications off, by
 * the in-app banner.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private NotificationManager notifications;

    @Before
    public void setUp() {
        FirebaseRemoteConfig.resetForTests();
        // A fresh process after the splash check: the home screen loads the app data itself.
        LicenseChecker.setChecked(true);
        LicenseChecker.setAppDataLoaded(false);
        // The splash screen loads the remote config defaults before the home screen opens.
        RemoteConfigInit.initRemoteConfig(Robolectric.buildActivity(Activity.class).setup().get());
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        FirebaseRemoteConfig.resetForTests();
        LicenseChecker.setChecked(false);
    }

    private Activity startHome() throws Exception {
        return new AppRunner().start(new Intent(app, MainActivity02.class));
    }

    @Test
    public void newerVersionIsNotifiedOnce() throws Exception {
        FirebaseRemoteConfig.setActivatedValueForTests("notifyUpdateCode", "5");

        startHome();

        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.default_notify_title), notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.default_notify_text), notice.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(5, Prefs.getUpdNotifVersion(app));

        startHome();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void withNotificationsOffTheBannerAnnouncesItAndOpensTheStore() throws Exception {
        FirebaseRemoteConfig.setActivatedValueForTests("notifyUpdateCode", "5");
        shadowOf(notifications).setNotificationsEnabled(false);
        startHome();
        // The banner is shown when the home screen starts with the app data already loaded, so on
        // its next start.
        Activity home = startHome();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View banner = home.findViewById(R.id.updateBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(app.getString(R.string.default_notify_title), ((TextView) banner.findViewById(R.id.bannerTertiaryText)).getText().toString());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(5, Prefs.getUpdNotifVersion(app));

        banner.findViewById(R.id.bannerSecondaryButton).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals("market://details?id=com.obletix.videogifmemepaidgplay", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void installedVersionIsNotAnnounced() throws Exception {
        shadowOf(notifications).setNotificationsEnabled(false);
        startHome();
        Activity home = startHome();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.GONE, home.findViewById(R.id.updateBanner).getVisibility());
        shadowOf(notifications).setNotificationsEnabled(true);
        startHome();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
