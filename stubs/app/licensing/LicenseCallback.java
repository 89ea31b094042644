/*
 * Stand-in for the Google Play Licensing (LVL) client's callback: the result of a licence check.
 */
package app.licensing;

public interface LicenseCallback {
    void onLicensed(int reason);

    void onNotLicensed(int reason);

    void onLicenseError(int errorCode);
}
