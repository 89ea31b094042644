/*
 * Builds interstitial, rewarded and banner ad loaders against one shared AdConfig made from the
 * placement id, and starts each load from a Runnable handed to l_2.a. Interstitial and rewarded
 * loaders are put into b under the request's ad unit id only after their load listener reports
 * success; banner loaders are not stored. The constructor sets a to an AdHelper over the same
 * AdConfig.
 */
package app.unityads;

import app.adloaders.BannerAdLoader;
import app.adloaders.InterstitialAdLoader;
import app.adloaders.RewardedAdLoader;
import app.adrequest.AdRequestConfig;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.f_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;

public class UnityScarAdapter extends k_2 implements f_2 {
  private app.adconfig.AdConfig adConfig;

  public UnityScarAdapter(d_2 factory, String placementId) {
    super(factory);
    // Builds adConfig first so the helper receives the same instance the loaders later use.
    this.adConfig = new app.adconfig.AdConfig(new app.adinfo.AdInfo(placementId));
    this.a = new app.adhelper.AdHelper(this.adConfig);
  }

  @Override
  public void c(final Context context, final AdRequestConfig requestConfig, final h_2 callback) {
    // The loader is created at once, but loading starts only inside the Runnable; the callback and
    // d go to the loader unchanged.
    final InterstitialAdLoader loader = new InterstitialAdLoader(context, this.adConfig, requestConfig, this.d, callback);
    l_2.a(new Runnable() {
      @Override
      public void run() {
        loader.loadAd(new app.adrequest.AdLoadListener() {
          @Override
          public void onAdLoaded() {
            UnityScarAdapter.this.b.put(requestConfig.getAdUnitId(), loader);
          }
        });
      }
    });
  }

  @Override
  public void e(final Context context, final AdRequestConfig requestConfig, final i_2 callback) {
    final RewardedAdLoader loader = new RewardedAdLoader(context, this.adConfig, requestConfig, this.d, callback);
    l_2.a(new Runnable() {
      @Override
      public void run() {
        loader.loadAd(new app.adrequest.AdLoadListener() {
          @Override
          public void onAdLoaded() {
            UnityScarAdapter.this.b.put(requestConfig.getAdUnitId(), loader);
          }
        });
      }
    });
  }

  @Override
  public void f(final Context context, final RelativeLayout adContainer, final AdRequestConfig requestConfig, final int width, final int height, final g_2 callback) {
    final BannerAdLoader loader = new BannerAdLoader(context, adContainer, this.adConfig, requestConfig, width, height, this.d, callback);
    l_2.a(new Runnable() {
      @Override
      public void run() {
        // Passes no listener, so a loaded banner is never recorded in b.
        loader.loadAd(null);
      }
    });
  }
}
