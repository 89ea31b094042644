package processing;

import android.graphics.Bitmap;

import imaging.FloodFiller;

/**
 * Automatic background removal. No segmentation model is on the classpath, so it removes the
 * background by colour: from each corner, the area matching that corner's colour is made
 * transparent. threshold (2..100, lower = stronger) sets the colour tolerance.
 */
public class AutoRemover {
    public interface Listener {
        void onSuccess(Bitmap bitmap);

        void onError(Exception e);
    }

    private final Listener listener;

    public AutoRemover(Listener listener) {
        this.listener = listener;
    }

    /**
     * Blocking; call from a worker thread. The result is a new bitmap.
     */
    public void process(Bitmap input, int threshold) {
        try {
            int tolerance = Math.round((100 - threshold) * 80 / 100f) + 4;
            int w = input.getWidth();
            int h = input.getHeight();
            Bitmap result = input.copy(Bitmap.Config.ARGB_8888, false);
            int[][] corners = {{0, 0}, {w - 1, 0}, {0, h - 1}, {w - 1, h - 1}};
            for (int[] c : corners) {
                int color = result.getPixel(c[0], c[1]);
                if (color == 0) continue;
                FloodFiller filler = new FloodFiller(result, color, 0);
                filler.setTolerance(tolerance);
                filler.fill(c[0], c[1]);
                Bitmap next = filler.getImage();
                result.recycle();
                result = next;
            }
            listener.onSuccess(result);
        } catch (Exception e) {
            listener.onError(e);
        }
    }
}
