/*
 * Reads the bitmap's pixels once into an int array. fill rewrites that array in place using an
 * explicit stack instead of recursion. getImage copies the current array into a new ARGB_8888
 * bitmap. setTolerance only affects later fills, and repeated fills start from the already filled
 * pixels.
 */
package imaging;

import android.graphics.Bitmap;

/**
 * Flood fill with a colour tolerance: from the start pixel, every 4-connected pixel whose ARGB
 * channels each differ from targetColor by at most the tolerance gets newColor (0 = transparent).
 * Works on a copy; getImage returns the filled copy.
 */
public class FloodFiller {
    private final int width;
    private final int height;
    private final int[] pixels;
    private final int targetColor;
    private final int newColor;
    private int tolerance = 0;

    public FloodFiller(Bitmap image, int targetColor, int newColor) {
        this.width = image.getWidth();
        this.height = image.getHeight();
        this.pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        this.targetColor = targetColor;
        this.newColor = newColor;
    }

    public void setTolerance(int tolerance) {
        this.tolerance = tolerance;
    }

    private boolean matches(int color) {
        for (int shift = 0; shift <= 24; shift += 8) {
            int a = (color >>> shift) & 0xFF;
            int b = (targetColor >>> shift) & 0xFF;
            if (Math.abs(a - b) > tolerance) return false;
        }
        return true;
    }

    public void fill(int x, int y) {
        // A start point outside the bitmap leaves the pixels untouched.
        if (x < 0 || y < 0 || x >= width || y >= height) return;
        // Each neighbour is marked seen when it is pushed, not when it is popped. So every index
        // enters the stack at most once, and a stack of width*height slots cannot overflow. This
        // also prevents loops when newColor still matches the target.
        boolean[] seen = new boolean[width * height];
        int[] stack = new int[width * height];
        int top = 0;
        stack[top++] = y * width + x;
        seen[y * width + x] = true;
        while (top > 0) {
            int i = stack[--top];
            // A non-matching pixel acts as a border: it keeps its colour, and its neighbours are
            // not pushed from it.
            if (!matches(pixels[i])) continue;
            pixels[i] = newColor;
            int px = i % width;
            int py = i / width;
            if (px > 0 && !seen[i - 1]) { seen[i - 1] = true; stack[top++] = i - 1; }
            if (px < width - 1 && !seen[i + 1]) { seen[i + 1] = true; stack[top++] = i + 1; }
            if (py > 0 && !seen[i - width]) { seen[i - width] = true; stack[top++] = i - width; }
            if (py < height - 1 && !seen[i + width]) { seen[i + width] = true; stack[top++] = i + width; }
        }
    }

    public Bitmap getImage() {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setHasAlpha(true);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }
}
