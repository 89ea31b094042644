package gif;

import android.graphics.Bitmap;

import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.KMeansQuantizer;
import com.squareup.gifencoder.MedianCutQuantizer;
import com.squareup.gifencoder.NearestColorDitherer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Animated GIF (GIF89a) writer for the render screens: start(stream), then addFrame per bitmap,
 * then finish(). The logical screen takes the size of the first frame. Encoding (colour
 * quantisation to 256 colours, LZW) is done by com.squareup.gifencoder.
 */
public class GifEncoder {

    private OutputStream out;
    private com.squareup.gifencoder.GifEncoder encoder;
    private int quality = 10;
    private int delayMs = 0;
    private int repeat = 0;

    /**
     * Lower is better and slower: 1 to 5 use k-means colour quantisation, above that median cut.
     */
    public void setQuality(int quality) {
        this.quality = quality < 1 ? 1 : quality;
    }

    /**
     * Display time of each frame added from now on, in milliseconds (stored in hundredths).
     */
    public void setDelay(int ms) {
        delayMs = ms;
    }

    /**
     * Loop count written in the file: 0 (default) loops forever, n repeats n times; a negative
     * value is written as 1.
     */
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public boolean start(OutputStream os) {
        out = os;
        encoder = null;
        return os != null;
    }

    public boolean addFrame(Bitmap bitmap) {
        if (out == null || bitmap == null) {
            return false;
        }
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (encoder == null) {
                encoder = new com.squareup.gifencoder.GifEncoder(out, width, height, repeat < 0 ? 1 : repeat);
            }
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] &= 0xFFFFFF;
            }
            ImageOptions options = new ImageOptions();
            options.setColorQuantizer(quality <= 5 ? KMeansQuantizer.INSTANCE : MedianCutQuantizer.INSTANCE);
            options.setDitherer(NearestColorDitherer.INSTANCE);
            options.setDelay(delayMs, TimeUnit.MILLISECONDS);
            encoder.addImage(pixels, width, options);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the GIF trailer and closes the stream.
     */
    public boolean finish() {
        if (out == null) {
            return false;
        }
        try {
            if (encoder != null) {
                encoder.finishEncoding();
            }
            out.close();
            return encoder != null;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            out = null;
            encoder = null;
        }
    }
}
