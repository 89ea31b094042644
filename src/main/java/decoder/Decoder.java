package decoder;

/**
 * Declares a decoder cycle of taking and returning input buffers, taking output buffers, flushing
 * and releasing, with buffers typed as Object.
 */
public interface Decoder {

    
    Object dequeueInputBuffer();
    
    void queueInputBuffer(Object inputBuffer);

    
    Object dequeueOutputBuffer();
    
    void flush();
    void release();
}
