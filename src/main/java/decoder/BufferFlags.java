/*
 * Keeps one int of buffer flag bits that callers can set, combine, remove or clear, and answers
 * each named query by testing a fixed mask against them.
 */
package decoder;

import android.media.MediaCodec;

public abstract class BufferFlags {
    private int flags;

    public final void addFlags(int flags) {
        this.flags |= flags;
    }

    public void clearFlags() {
        this.flags = 0;
    }

    public final void removeFlags(int flags) {
        this.flags &= ~flags;
    }

    /**
     * True only when every bit of the mask is set; a mask of 0 always matches.
     */
    protected final boolean hasFlags(int flag) {
        return (flags & flag) == flag;
    }

    public final boolean isLastSampleFlagSet() {
        return hasFlags(268435456);
    }

    public final boolean isDecodeOnly() {
        return hasFlags(Integer.MIN_VALUE);
    }

    public final boolean isEndOfStream() {
        return hasFlags(MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    public final boolean isFirstSample() {
        return hasFlags(134217728);
    }

    public final boolean isKeyFrame() {
        return hasFlags(MediaCodec.BUFFER_FLAG_KEY_FRAME);
    }

    public final boolean isEncrypted() {
        return hasFlags(536870912);
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }
}
