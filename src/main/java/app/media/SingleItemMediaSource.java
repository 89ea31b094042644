/*
 * Plays one MediaItem through extractor-based media periods and publishes a single-period timeline
 * for it. The nested Factory fills in defaults and builds each source with a DRM session manager
 * obtained for that item. Preparation sets up the DRM manager and publishes a placeholder timeline
 * at once. Each period from createPeriod gets its own data source and extractor, and reports
 * duration, seekability and liveness back through onSourceInfoRefreshed. Those three values and
 * the isPlaceholder flag are the shared state from which notifySourceInfoRefreshed rebuilds the
 * timeline whenever they change.
 */
package app.media;

import android.os.Looper;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManagerProvider;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

import f0.v1_2;

import u0.y_2;

public final class SingleItemMediaSource extends BaseMediaSource implements ExtractorMediaPeriod.Listener {

    /**
     * Synchronized together with setMediaItem, so an item replaced there is seen whole by timeline
     * building and period creation, which both read it through this getter.
     */
    @Override
    public synchronized MediaItem getMediaItem() {
        return mediaItem;
    }

    /**
     * Read on each call rather than cached, so a period created after setMediaItem uses the new
     * item's configuration.
     */
    private MediaItem.LocalConfiguration getLocalConfiguration() {
        return (MediaItem.LocalConfiguration) a0.a_2.e(getMediaItem().c);
    }

    @Override
    public synchronized void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    /**
     * Every constructor chains down to the five-argument one; the shorter forms supply a
     * DefaultDrmSessionManagerProvider, a DefaultLoadErrorHandlingPolicy and a check interval of
     * 1048576 bytes.
     */
    public static final class Factory implements MediaSource.Factory {
        private final c0.d_2.a_2 dataSourceFactory;
        private StreamExtractor.Factory extractorsFactory;
        private h0.o_2 drmSessionManagerProvider;
        private LoadErrorHandlingPolicy loadErrorHandlingPolicy;
        private int continueLoadingCheckIntervalBytes;

        public Factory(c0.d_2.a_2 dataSourceFactory) {
            this(dataSourceFactory, new u0.m_2());
        }

        /**
         * The player id is not used; every call wraps the same extractorsFactory in a new
         * ExtractorAdapter.
         */
        private static StreamExtractor createExtractor(y_2 extractorsFactory, v1_2 playerId) {
            return new ExtractorAdapter(extractorsFactory);
        }

        /**
         * Each call builds an independent source that shares this factory's data source factory,
         * extractor factory and load error policy; only the DRM session manager is requested anew
         * from the provider for the given item.
         */
        public SingleItemMediaSource createMediaSource(MediaItem mediaItem) {
            a0.a_2.e(mediaItem.c);
            return new SingleItemMediaSource(mediaItem, dataSourceFactory, extractorsFactory, drmSessionManagerProvider.a(mediaItem), loadErrorHandlingPolicy, continueLoadingCheckIntervalBytes);
        }

        public Factory(c0.d_2.a_2 dataSourceFactory, y_2 extractorsFactory) {
            // Adapts the y_2 factory to StreamExtractor.Factory, so each create call yields a
            // fresh adapter.
            this(dataSourceFactory, playerId -> createExtractor(extractorsFactory, playerId));
        }

        public Factory(c0.d_2.a_2 dataSourceFactory, StreamExtractor.Factory extractorsFactory) {
            this(dataSourceFactory, extractorsFactory, new DefaultDrmSessionManagerProvider(), new DefaultLoadErrorHandlingPolicy(), 1048576);
        }

        public Factory(
                c0.d_2.a_2 dataSourceFactory,
                StreamExtractor.Factory extractorsFactory,
                h0.o_2 drmSessionManagerProvider,
                LoadErrorHandlingPolicy loadErrorHandlingPolicy,
                int continueLoadingCheckIntervalBytes) {
            this.dataSourceFactory = dataSourceFactory;
            this.extractorsFactory = extractorsFactory;
            this.drmSessionManagerProvider = drmSessionManagerProvider;
            this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
            this.continueLoadingCheckIntervalBytes = continueLoadingCheckIntervalBytes;
        }
    }


    private final StreamExtractor.Factory extractorsFactory;
    private final c0.d_2.a_2 dataSourceFactory;
    private final DrmSessionManager drmSessionManager;
    private final LoadErrorHandlingPolicy loadErrorHandlingPolicy;
    private final int continueLoadingCheckIntervalBytes;
    /**
     * Starts at -9223372036854775807L, the value onSourceInfoRefreshed treats as no duration
     * reported.
     */
    private long timelineDurationUs;
    private boolean isSeekable;
    private boolean isLive;
    /**
     * Set in prepareSourceInternal and attached to every data source created after that; null
     * until then.
     */
    private c0.o_2 transferListener;
    private MediaItem mediaItem;

    @Override
    public MediaPeriod createPeriod(
            MediaSource.MediaPeriodId id, r0.b_2 allocator, long startPositionUs) {
        // A new data source per period, so concurrent periods never share read state.
        c0.d_2 dataSource = this.dataSourceFactory.createDataSource();
        c0.o_2 listener = this.transferListener;
        if (listener != null) {
            dataSource.a(listener);
        }
        MediaItem.LocalConfiguration localConfiguration = getLocalConfiguration();
        // Passing this as the listener is what routes the period's onSourceInfoRefreshed calls
        // back here; the extractor is also created per period for the current player id.
        return new ExtractorMediaPeriod(localConfiguration.b, dataSource, extractorsFactory.create(getPlayerId()), this.drmSessionManager, createDrmEventDispatcher(id), this.loadErrorHandlingPolicy, createEventDispatcher(id), this, allocator, localConfiguration.h, this.continueLoadingCheckIntervalBytes, a0.K_2.E0(localConfiguration.l));
    }

    /**
     * Only periods returned by createPeriod may be passed in; any other MediaPeriod fails the
     * cast.
     */
    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        ((ExtractorMediaPeriod) mediaPeriod).release();
    }


    @Override
    public void maybeThrowSourceInfoRefreshError() {
    }

    @Override
    public void onSourceInfoRefreshed(long j, boolean z, boolean z2) {
        // An unknown duration keeps the last known one: if an earlier report gave 10000000 and
        // this one gives the sentinel, 10000000 stays in place.
        if (j == -9223372036854775807L) {
            j = this.timelineDurationUs;
        }
        // The first report always passes this check because isPlaceholder is still true; a later
        // report with identical values returns here without publishing a new timeline.
        if (!this.isPlaceholder && this.timelineDurationUs == j && this.isSeekable == z && this.isLive == z2) {
            return;
        }
        this.timelineDurationUs = j;
        this.isSeekable = z;
        this.isLive = z2;
        // Cleared before notifying so the timeline published below is the plain, unwrapped one.
        this.isPlaceholder = false;
        notifySourceInfoRefreshed();
    }

    @Override
    protected void prepareSourceInternal(c0.o_2 transferListener) {
        this.transferListener = transferListener;
        // The DRM manager is bound to the preparing thread's Looper and this player's id before
        // prepare is called on it.
        this.drmSessionManager.a((Looper) a0.a_2.e(Looper.myLooper()), getPlayerId());
        this.drmSessionManager.prepare();
        // Publishes the placeholder timeline right away, before any period has reported.
        notifySourceInfoRefreshed();
    }

    @Override
    protected void releaseSourceInternal() {
        // Pairs with the prepare call in prepareSourceInternal.
        this.drmSessionManager.release();
    }


    /**
     * True from construction until the first onSourceInfoRefreshed; decides whether
     * notifySourceInfoRefreshed wraps the timeline.
     */
    private boolean isPlaceholder;

    /**
     * Private, so instances come only from Factory.createMediaSource.
     */
    private SingleItemMediaSource(MediaItem mediaItem, c0.d_2.a_2 dataSourceFactory, StreamExtractor.Factory extractorsFactory, DrmSessionManager drmSessionManager, LoadErrorHandlingPolicy loadErrorHandlingPolicy, int continueLoadingCheckIntervalBytes) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
        this.drmSessionManager = drmSessionManager;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
        this.continueLoadingCheckIntervalBytes = continueLoadingCheckIntervalBytes;
        this.isPlaceholder = true;
        this.timelineDurationUs = -9223372036854775807L;
    }

    private void notifySourceInfoRefreshed() {
        // Built from the three stored fields and the current media item on every call.
        Timeline timeline = new SinglePeriodTimeline(this.timelineDurationUs, this.isSeekable, false, this.isLive, null, getMediaItem());
        // While still a placeholder, the timeline is wrapped so every period lookup sets period.h
        // and every window lookup sets window.n to true after delegating.
        refreshSourceInfo(this.isPlaceholder ? new ForwardingTimeline(timeline) {
            @Override
            public Timeline.Period getPeriod(int periodIndex, Timeline.Period period, boolean setIds) {
                super.getPeriod(periodIndex, period, setIds);
                period.h = true;
                return period;
            }

            @Override
            public Timeline.Window getWindow(int windowIndex, Timeline.Window window, long defaultPositionProjectionUs) {
                super.getWindow(windowIndex, window, defaultPositionProjectionUs);
                window.n = true;
                return window;
            }
        } : timeline);
    }
}
