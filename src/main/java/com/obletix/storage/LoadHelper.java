/*
 * Runs the startup loads in a fixed order: StartChecker checks and settings, recent colors for the
 * two dialogs, and finally the caption preset cache, so later preset lookups find it already
 * built.
 */
package com.obletix.storage;

import android.content.Context;

import com.obletix.videogifmeme.BorderDialog;
import com.obletix.videogifmeme.StartChecker;
import com.obletix.videogifmeme.TextColorDialog;

public class LoadHelper {
    public static void loadEsetntialData(Context context){
        StartChecker.checkTextureSize(context);
        StartChecker.loadAndSortFonts(context);
        StartChecker.setSeekBarColors(context);
        StartChecker.checkEnableLegacyShareForAndroid4(context);
        StartChecker.checkDisableLegacyShareForAndroid8(context);
        TextColorDialog.loadRecentColors(context);
        BorderDialog.loadRecentColors(context);
        CaptionPresetStorage.getLoadedPresets(context);
    }
}
