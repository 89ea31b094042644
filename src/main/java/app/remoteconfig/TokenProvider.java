/*
 * Supplies a token string on request through a single method.
 */
package app.remoteconfig;

public interface TokenProvider {
    String getToken();
}
