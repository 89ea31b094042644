// Stand-in for the Amazon Mobile Ads SDK: properties of a loaded ad (none loads).
package com.amazon.device.ads;

public class AdProperties {
    public enum AdType { IMAGE_BANNER }

    public AdType getAdType() {
        return AdType.IMAGE_BANNER;
    }
}
