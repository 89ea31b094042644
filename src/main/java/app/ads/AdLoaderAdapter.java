/*
 * Builds interstitial, rewarded and banner ad objects for the parent adapter and starts their
 * loads. The constructor wraps the ad-unit string in one RequestFactory, which every ad built here
 * shares with the QueryInfoGenerator placed in inherited field a. Each load method builds its ad
 * from that factory and inherited field d, then passes l_2.a a Runnable that calls load.
 * Interstitial and rewarded ads are put into b under their placement id once their load listener
 * fires. Banners load with no listener and are not stored.
 */
package app.ads;

import adload.AdLoadListener;
import adload.AdRequestConfig;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.f_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;

import adrequest.RequestFactory;

import adunit.AdUnitConfig;

import adformats.BannerAd;
import adformats.InterstitialAd;
import adformats.RewardedAd;

import ads.query.QueryInfoGenerator;

public class AdLoaderAdapter extends k_2 implements f_2 {

    /**
     * Set once in the constructor and passed by reference to the query generator and to every ad
     * object, so they all read the same request configuration.
     */
    private RequestFactory adConfig;

    public AdLoaderAdapter(d_2 unityAds, String adUnitConfig) {
        super(unityAds);
        this.adConfig = new RequestFactory(new AdUnitConfig(adUnitConfig));
        this.a = new QueryInfoGenerator(this.adConfig);
    }

    @Override
    public void c(Context context, final AdRequestConfig requestConfig, h_2 listener) {
        final InterstitialAd interstitial = new InterstitialAd(context, this.adConfig, requestConfig, this.d, listener);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                interstitial.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // The put happens only inside onAdLoaded, so a load that never reports
                        // success adds nothing to b for this placement.
                        AdLoaderAdapter.this.b.put(requestConfig.getPlacementId(), interstitial);
                    }
                });
            }
        });
    }

    @Override
    public void e(Context context, final AdRequestConfig requestConfig, i_2 listener) {
        final RewardedAd rewarded = new RewardedAd(context, this.adConfig, requestConfig, this.d, listener);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                rewarded.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        AdLoaderAdapter.this.b.put(requestConfig.getPlacementId(), rewarded);
                    }
                });
            }
        });
    }

    @Override
    public void f(Context context, RelativeLayout adContainer, AdRequestConfig requestConfig, int width, int height, g_2 listener) {
        BannerAd banner = new BannerAd(context, adContainer, this.adConfig, requestConfig, width, height, this.d, listener);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                // No load listener is given and the banner is never put into b, so unlike the two
                // full-screen formats nothing in this class follows its load result.
                banner.load(null);
            }
        });
    }
}
