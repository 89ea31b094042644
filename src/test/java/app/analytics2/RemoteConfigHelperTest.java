package app.analytics2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.editor.RemoteConfigInit;
import app.util.Prefs;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigHelperTest {

    @Test
    public void initLoadsTheXmlDefaults() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The paid Google Play build allows tracking, so the getters read the remote config, not their fallbacks.
        assertTrue(TrackingGate.isTrackingAllowed(activity));

        RemoteConfigInit.initRemoteConfig(activity);
        shadowOf(Looper.getMainLooper()).idle();

        // Without res/xml/remote_config_defaults.xml these would be 0, false and "" (remote config's own fallbacks).
        assertEquals(10L, RemoteConfigHelper.getInterstitialAdInterval(activity));
        assertTrue(RemoteConfigHelper.isOpenProStoreDirectly(activity));
        assertEquals("YOUR_VLIPSY_API_KEY", RemoteConfigHelper.getVlipsyKey(activity));
        // The fetch completed (without a server) and stamped its time.
        assertTrue(Prefs.getFireConfigTime(activity) > 0);
    }
}
