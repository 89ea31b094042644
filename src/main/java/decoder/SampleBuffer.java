/*
 * Adds a sample timestamp, size and last-sample marker to the flag set; clearFlags resets all of
 * them, and subclasses define release.
 */
package decoder;

public abstract class SampleBuffer extends BufferFlags {

    public long timeUs;

    public int size;
    public boolean isLast;

    public SampleBuffer() {

    }

    @Override
    public void clearFlags() {
        super.clearFlags();
        timeUs = 0;
        size = 0;
        isLast = false;
    }
    public abstract void release();

    public interface ReleaseListener {
        void onReleased(SampleBuffer buffer);
    }
}
