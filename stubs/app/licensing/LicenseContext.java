/*
 * Stand-in for the Google Play Licensing (LVL) client: the policy a check runs under.
 */
package app.licensing;

import android.app.Activity;

public class LicenseContext {
    final Activity activity;
    final LicenseParams params;

    public LicenseContext(Activity activity, LicenseParams params) {
        this.activity = activity;
        this.params = params;
    }
}
