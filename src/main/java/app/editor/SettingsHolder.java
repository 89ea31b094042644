/*
 * Keeps editor state for the whole process in static fields: the selected ImageData, a bitmap, and
 * four item lists. Setters store the caller's list reference and getters hand back that same
 * object, so every screen reading a list shares it with whoever set it.
 */
package app.editor;

import android.graphics.Bitmap;

import app.color.store.ImageData;

import java.util.ArrayList;

public abstract class SettingsHolder {

    private static Bitmap bitmap;

    public static ImageData selected = null;
    private static ArrayList recentItems;
    private static ArrayList pendingItems;
    private static ArrayList cachedItems;
    private static ArrayList savedItems;

    /**
     * Empties the lists in place rather than dropping them, so any caller still holding one of
     * these lists sees it empty. Lists that were never set are skipped.
     */
    public static void clearAll(){
        selected = null;
        bitmap = null;
        if (pendingItems!=null){
            pendingItems.clear();
        }
        if (recentItems!=null){
            recentItems.clear();
        }
        if (recentItems!=null){
            recentItems.clear();
        }
        if (cachedItems !=null){
            cachedItems.clear();
        }
        if (savedItems!=null){
            savedItems.clear();
        }
    }

    public static ImageData getSelected() {
        return selected;
    }

    public static ArrayList getRecentItems() {
        return recentItems;
    }

    public static ArrayList getPendingItems() {
        return pendingItems;
    }

    public static ArrayList getCachedItems() {
        return cachedItems;
    }

    public static ArrayList getSavedItems() {
        return savedItems;
    }

    public static void setSelected(ImageData item) {
        SettingsHolder.selected = item;
    }

    public static void setRecentItems(ArrayList recentItems) {
        SettingsHolder.recentItems = recentItems;
    }

    public static void setPendingItems(ArrayList pendingItems) {
        SettingsHolder.pendingItems = pendingItems;
    }

    public static void setCachedItems(ArrayList cachedItems) {
        SettingsHolder.cachedItems = cachedItems;
    }

    public static void setSavedItems(ArrayList savedItems) {
        SettingsHolder.savedItems = savedItems;
    }

}
