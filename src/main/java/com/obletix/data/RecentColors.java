/*
 * Keeps a four-slot list of recent ARGB colors, with the newest at index 3, and persists it as an
 * XML properties file under the recent-colors work path. addRecentColor ignores colors within a
 * small per-channel tolerance of any slot; otherwise it shifts the slots toward index 0 and
 * appends. Saving and loading use keys "0" to "3" with decimal color values. Every method assumes
 * the array has at least four elements.
 */
package com.obletix.data;

import android.content.Context;
import android.graphics.Color;

import app.editor.WorkPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Properties;

public class RecentColors {

    /**
     * Matches only when every channel differs by 2 or less; for example, 0xFF102030 and 0xFF112131
     * differ by 1 per channel, so they match.
     */
    public static boolean compareColors(int addColor, int oldColor) {
        int alpha1 = Color.alpha(addColor);
        int red1 = Color.red(addColor);
        int blue1 = Color.blue(addColor);
        int green1 = Color.green(addColor);


        int alpha2 = Color.alpha(oldColor);
        int red2 = Color.red(oldColor);
        int blue2 = Color.blue(oldColor);
        int green2 = Color.green(oldColor);

        int diffAlpha = Math.abs(alpha1 - alpha2);
        int diffRed = Math.abs(red1 - red2);
        int diffGreen = Math.abs(green1 - green2);
        int diffBlue = Math.abs(blue1 - blue2);

        int tolerance = 2;
        if (diffBlue <=tolerance){
            if (diffGreen <=tolerance){
                if (diffRed <=tolerance){
                    if (diffAlpha <=tolerance){
                        return true;
                    }
                }
            }
        }
        return false;
    }
    public static final void addRecentColor(int[] recetColorsArray, int newColor){
        int alpha1 = Color.alpha(newColor);
        int red1 = Color.red(newColor);
        int blue1 = Color.blue(newColor);
        int green1 = Color.green(newColor);

        int foundColor = 0;
        // A near match leaves the array untouched; the matching color is not moved to the newest
        // slot.
        for (int i = 0; i < 4; i++){
            boolean isColorTheSame = compareColors(newColor, recetColorsArray[i]);
            if (isColorTheSame){
                foundColor = 1;
                break;
            }
        }

        // shift older colors out and append the new one at the end
        if (foundColor == 0){
            // Example: [a, b, c, d] plus e becomes [b, c, d, e], and the oldest color at index 0
            // is dropped.
            for (int i = 0; i < 3; i++){
                int j = i+1;
                recetColorsArray[i] = recetColorsArray[j];
            }
            recetColorsArray[3] = newColor;
        }
    }

    /**
     * Errors are printed and swallowed, so a failed save gives the caller no signal.
     */
    public static void saveRecentColors(Context context, String fileName, int[] recetColorsArray) {
        try {
            String workPathString;
            workPathString = WorkPaths.recentColorsPath(context);
            new File(workPathString).mkdirs();
            File file = new File(workPathString, fileName);

            if (file.exists()) {
                file.delete();
                file = new File(workPathString, fileName);
            }

            Properties properties = new Properties();


            for (int i = 0; i < 4; i++) {
                // Colors are stored as signed decimal ints; for example, opaque black is saved as
                // -16777216.
                properties.put(String.valueOf(i), String.valueOf(recetColorsArray[i]));
            }

            FileOutputStream fos = new FileOutputStream(file);
            try {
                properties.storeToXML(fos, null);
                fos.flush();
            } finally {
                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing file leaves the array unchanged. Each key is parsed as the slot index, so a key
     * outside 0..3 throws and ends loading, and slots already read stay written.
     */
    public static void loadRecentColors(Context context, String fileName, int[] recetColorsArray) {
        String workPathString;
        workPathString = WorkPaths.recentColorsPath(context);
        File file = new File(workPathString, fileName);

        Properties properties = new Properties();
        if (file.exists()) {
            try {
                properties.loadFromXML(new FileInputStream(file));
                int colorCount = 0;
                // Iterate over all the properties by
                // looping through all the keys
                Enumeration<?> propertyNames = properties.propertyNames();

                while (propertyNames.hasMoreElements()) {

                    Object propertyName = propertyNames.nextElement();

                    String colorValueString = properties.getProperty((String) propertyName);
                    int colorValue = Integer.parseInt(colorValueString);
                    recetColorsArray[Integer.parseInt((String) propertyName)] = colorValue;
                    colorCount++;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
