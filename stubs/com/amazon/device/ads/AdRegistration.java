// Stand-in for the Amazon Mobile Ads SDK: nothing is served; the key is only kept.
package com.amazon.device.ads;

public class AdRegistration {
    private static String appKey;

    public static void setAppKey(String key) {
        appKey = key;
    }
}
