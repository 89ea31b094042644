/*
 * Undo state built by deep copy: the constructor copies each OverlayElement with
 * OverlayElement.copy, each Layer with Layer.copyLayer and the settings with copySettings, so the
 * snapshot holds its own objects rather than the caller's lists.
 */
package app.color.store;

import java.util.ArrayList;

public class Snapshot {
    public ArrayList overlays;
    public EditorConfig settings;
    public ArrayList markers;
    public int index;

    public Snapshot(ArrayList snapshot, ArrayList markers, int index, EditorConfig settings) {
        this.overlays = new ArrayList();
        this.markers = new ArrayList();
        this.index = 0;
        for (int i = 0; i < snapshot.size(); i++) {
            OverlayElement element = OverlayElement.copy((OverlayElement)snapshot.get(i));
            this.overlays.add(element);
        }
        for (int i = 0; i < markers.size(); i++) {
            Layer layer = Layer.copyLayer((Layer)markers.get(i));
            this.markers.add(layer);
        }
        this.index = index;
        this.settings = settings.copySettings();
    }
}
