/*
 * Defines the extractor contract a media period drives: set up on a reader and URI range, then
 * read, seek, report input position and release.
 */
package app.media;

import android.net.Uri;

import f0.v1_2;

import java.io.IOException;
import java.util.Map;

import u0.u_2;

public interface StreamExtractor {

    /**
     * SingleItemMediaSource calls create once for each period.
     */
    interface Factory {
        StreamExtractor create(v1_2 playerId);
    }

    void init(
            X.l_2 dataReader,
            Uri uri,
            Map map,
            long position,
            long length,
            u_2 extractorOutput) throws IOException;

    void release();

    void disableSeekingOnMp3Streams();

    void seek(long position, long timeUs);

    long getCurrentInputPosition();

    int read(u0.L_2 input) throws IOException;
}
