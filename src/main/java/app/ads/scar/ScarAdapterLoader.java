/*
 * Builds interstitial, rewarded and banner ad objects for a request config, each paired with the
 * QueryInfo that queryInfoFactory returns for the config's key, and hands each load call to l_2.a
 * inside a Runnable. The same QueryInfoFactory instance is also passed to the ScarAdapter assigned
 * to super.a, so the adapter and these loaders share it. Interstitial and rewarded ads are put
 * into b under the config key only once their AdLoadListener reports onAdLoaded. Banners load with
 * no listener and are not stored here.
 */
package app.ads.scar;

import scarmodel.AdLoadListener;
import scarmodel.AdRequestConfig;
import scarquery.QueryInfoFactory;
import scarads.ScarBannerAd;
import scarads.ScarInterstitialAd;
import scarads.ScarRewardedAd;
import scarsignals.ScarAdapter;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.f_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;

public class ScarAdapterLoader extends k_2 implements f_2 {
    /**
     * Initialised before the constructor body runs, so the instance given to ScarAdapter is the
     * same one the three load methods query.
     */
    private QueryInfoFactory queryInfoFactory = new QueryInfoFactory();

    public ScarAdapterLoader(d_2 gmaAdsCallback) {
        super(gmaAdsCallback);
        super.a = new ScarAdapter(queryInfoFactory);
    }

    /**
     * Interstitial path: the QueryInfo is looked up by config.getKey() when the ad object is
     * built, before any load starts.
     */
    @Override
    public void c(final Context context, final AdRequestConfig config,
                  final h_2 ScarListener) {
        final ScarInterstitialAd ad =
                new ScarInterstitialAd(
                        context,
                        (QueryInfo) queryInfoFactory.getQueryInfo(config.getKey()),
                        config,
                        d, ScarListener);
        // Loading is wrapped in a Runnable for l_2.a instead of being started on the spot.
        l_2.a(
                new Runnable() {
                    public void run() {
                        ad.load(
                                new AdLoadListener() {
                                    public void onAdLoaded() {
                                        // The ad reaches b only from onAdLoaded, keyed by the same
                                        // config key that was used for the QueryInfo lookup.
                                        b.put(config.getKey(), ad);
                                    }
                                });
                    }
                });
    }

    /**
     * Same flow as the interstitial method, with a ScarRewardedAd and the i_2 listener.
     */
    @Override
    public void e(final Context context, final AdRequestConfig config,
                  final i_2 ScarListener) {
        final ScarRewardedAd ad =
                new ScarRewardedAd(
                        context,
                        (QueryInfo) queryInfoFactory.getQueryInfo(config.getKey()),
                        config,
                        d, ScarListener);
        l_2.a(
                new Runnable() {
                    public void run() {
                        ad.load(
                                new AdLoadListener() {
                                    public void onAdLoaded() {
                                        b.put(config.getKey(), ad);
                                    }
                                });
                    }
                });
    }

    @Override
    public void f(final Context context, final RelativeLayout bannerView,
                  final AdRequestConfig config,
                  int width, int height, final g_2 ScarListener) {
        final ScarBannerAd ad =
                new ScarBannerAd(
                        context,
                        (QueryInfo) queryInfoFactory.getQueryInfo(config.getKey()),
                        bannerView,
                        config,
                        width, height,
                        d, ScarListener);
        l_2.a(
                new Runnable() {
                    public void run() {
                        // A null listener means nothing in this class stores the banner under its
                        // key after loading.
                        ad.load(null);
                    }
                });
    }
}
