/*
 * Produces ad query signals. generate makes a query id for the format and hands off to
 * generateWithQuery. That method builds an AdRequest through the injected factory and starts
 * QueryInfo.generate with the mapped AdFormat. The result arrives later through a QueryCallback
 * that wraps a ListenerAdapter over the coordinator and the result listener.
 */
package ads.query;

import adformat.AdFormatType;

import adsignals.ListenerAdapter;
import adsignals.QueryBase;
import adsignals.QueryRequester;
import adsignals.ResultListener;

import adrequest.RequestFactory;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

public class QueryInfoGenerator extends QueryBase implements QueryRequester {
    private RequestFactory requestFactory;

    public QueryInfoGenerator(RequestFactory requestFactory) {
        this.requestFactory = requestFactory;
    }

    /**
     * BANNER and REWARDED map to the matching AdFormat; every other value, null included, falls
     * through to INTERSTITIAL.
     */
    public AdFormat toAdFormat(AdFormatType adFormatType) {
        if (adFormatType == AdFormatType.BANNER) {
            return AdFormat.BANNER;
        }
        return adFormatType == AdFormatType.REWARDED ? AdFormat.REWARDED : AdFormat.INTERSTITIAL;
    }

    @Override
    public void generate(Context context, final AdFormatType adFormatType, final com.unity3d.scar.adapter.common.a_2 coordinator, ResultListener resultListener) {
        generateWithQuery(context, createQueryId(adFormatType), adFormatType, coordinator, resultListener);
    }

    @Override
    public void generateWithQuery(Context context, String queryId, AdFormatType adFormatType, com.unity3d.scar.adapter.common.a_2 coordinator, ResultListener resultListener) {
        AdRequest request = this.requestFactory.buildAdRequest();
        // Returns at once; the query id travels inside the callback and comes back with the
        // success result.
        QueryInfo.generate(context, toAdFormat(adFormatType), request, new QueryCallback(queryId, new ListenerAdapter(coordinator, resultListener)));
    }
}
