/*
 * Stand-in for the Google Play Licensing (LVL) client. There is no licence server here, so every
 * check is refused: the callback always gets onNotLicensed, posted to the main thread as the real
 * client reports after its server round trip.
 */
package app.licensing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class LicenseManager {
    /** LVL's reason code for a refused licence. */
    public static final int NOT_LICENSED = 0x0231;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean stopped;

    public LicenseManager(Activity activity, LicenseContext context, String base64PublicKey) {
    }

    public void start(final LicenseCallback callback) {
        stopped = false;
        handler.post(new Runnable() {
            public void run() {
                if (!stopped) {
                    callback.onNotLicensed(NOT_LICENSED);
                }
            }
        });
    }

    public void stop() {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
    }
}
