/*
 * Bridges the Google ads query-info generation callback to a QueryResultListener. It keeps the
 * request id given at construction so that a successful result can be matched to its request.
 */
package ads.query;

import adsignals.QueryResultListener;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

public class QueryCallback extends QueryInfoGenerationCallback {
    private QueryResultListener listener;
    private String requestId;

    public QueryCallback(String requestId, QueryResultListener listener) {
        this.requestId = requestId;
        this.listener = listener;
    }

    @Override // com.google.android.gms.ads.query.QueryInfoGenerationCallback
    public void onFailure(String errorMessage) {
        // Only the error message is forwarded; the request id is not passed on failure.
        this.listener.onFailure(errorMessage);
    }

    @Override // com.google.android.gms.ads.query.QueryInfoGenerationCallback
    public void onSuccess(QueryInfo queryInfo) {
        // The query string and the full QueryInfo are both handed on, together with the stored
        // request id.
        this.listener.onSuccess(this.requestId, queryInfo.getQuery(), queryInfo);
    }
}
