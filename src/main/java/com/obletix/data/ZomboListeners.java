/*
 * Holds an intent extra key and a callback interface for zoom and ratio changes.
 */
package com.obletix.data;

public class ZomboListeners {
    public static final String EXTRA_LISTENER_ID = "EXTRA_LISTENER_ID";

    public interface ThumbnailListener {
        public void zoomChanged();

        public void ratioChanged();
    }
}
