package app.device;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Device capacity, read once at start-up: the core count and a tier from 1 (weak) to 3 (strong)
 * that callers use to pick bitmap sizes.
 */
public abstract class DeviceInfo {

    private static int coreCount = 0;
    /**
     * 2 until init has run.
     */
    private static int tier = 2;

    public static void init(Context context) {
        int cores = getCoreCount();
        int memoryClass = 0;
        boolean lowRam = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            memoryClass = am.getMemoryClass();
            lowRam = am.isLowRamDevice();
        }
        // Example: 8 cores and a 256 MB heap give tier 3; a low-RAM device is always tier 1.
        if (lowRam || cores <= 2 || memoryClass < 128) {
            tier = 1;
        } else if (cores >= 4 && memoryClass >= 256) {
            tier = 3;
        } else {
            tier = 2;
        }
    }

    public static int getCoreCount() {
        if (coreCount == 0) {
            coreCount = Runtime.getRuntime().availableProcessors();
        }
        return coreCount;
    }

    public static int getTier() {
        return tier;
    }
}
