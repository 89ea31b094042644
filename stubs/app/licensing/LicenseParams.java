/*
 * Stand-in for the Google Play Licensing (LVL) client: the values the policy's obfuscator is built from.
 */
package app.licensing;

public class LicenseParams {
    final byte[] salt;
    final String packageName;
    final String deviceId;

    public LicenseParams(byte[] salt, String packageName, String deviceId) {
        this.salt = salt;
        this.packageName = packageName;
        this.deviceId = deviceId;
    }
}
