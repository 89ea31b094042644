// Stand-in for the Amazon Mobile Ads SDK: targeting options (none are used).
package com.amazon.device.ads;

public class AdTargetingOptions {
}
