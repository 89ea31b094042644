/*
 * Start-up tasks: texture size checks and font loading are passed to other helpers, and seek bar
 * colors are set from the theme accent. It also runs settings updates that are each meant to
 * happen once. Each update compares a counter stored in SettingsHelper with a constant here, acts
 * only while the stored value is lower, and then stores the constant. Raising a constant makes its
 * update run once more.
 */
package com.obletix.videogifmeme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;

import com.yahoo.mobile.client.android.util.rangeseekbar.SeekBarHelper;
import app.caption.FontRegistry;
import com.obletix.graphics.RenderHelper;
import com.obletix.help.SettingsHelper;

public class StartChecker {

    /**
     * Read once, when the class loads.
     */
    private static int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    /**
     * Compared with the stored counter. A higher value reruns the legacy-share update on devices
     * below Lollipop.
     */
    private static int enableLegacyShareForAndroid4 = 1; //enabele with counter
    private static int resetRemoteCongifCounter = 1; //enabele with counter


    public static void checkTextureSize(Context context) {
        RenderHelper.checkTextureSize(context);
    }

    public static void loadAndSortFonts(Context context) {
        FontRegistry.ensureLoaded(context);
    }

    public static void setSeekBarColors(Context context) {
        TypedValue typedValue = new TypedValue();
        int[] attribureId = new int[] { R.attr.colorAccent };
        TypedArray a = context.obtainStyledAttributes(typedValue.data, attribureId);
        // Falls back to transparent when the attribute has no color. The array is recycled right
        // after reading, as TypedArray requires.
        int accentColor = a.getColor(0, Color.TRANSPARENT);
        a.recycle();

        Resources resources = context.getResources();
        SeekBarHelper.seekBarActiveColor = accentColor;
        SeekBarHelper.seekBarInactiveColor = resources.getColor(R.color.zomboSeekBarGrey);
    }

    public static void checkEnableLegacyShareForAndroid4(Context context) {
        // Runs only below API 21 (Lollipop).
        if (currentapiVersion < Build.VERSION_CODES.LOLLIPOP) {
            int anableLegacyShareVersionPrefs = SettingsHelper.getEnableLegacyShareForAndroid4(context);
            if (anableLegacyShareVersionPrefs < enableLegacyShareForAndroid4) {
                SettingsHelper.setLegacyShare03(context, true);
                SettingsHelper.setEnableLegacyShareForAndroid4(context, enableLegacyShareForAndroid4);
            }
        }
    }

    public static void checkDisableLegacyShareForAndroid8(Context context) {
        // On API 26 (Oreo) and above, legacy sharing is switched off on every call, with no
        // counter.
        if (currentapiVersion >= Build.VERSION_CODES.O) {
            SettingsHelper.setLegacyShare03(context, false);
        }
    }


    public static void checkRemoteConfigTimeReset(Context context) {
        int remoteConfigTimeReset = SettingsHelper.getRemoteConfigTimeReset(context);
        if (remoteConfigTimeReset < resetRemoteCongifCounter) {
            SettingsHelper.setRemoteConfigTimeReset(context, resetRemoteCongifCounter);
            // The stored fire time is set to 0 once for each counter value.
            SettingsHelper.setFireRemoteConfigTime(context, 0L);
        }
    }



}
