package app.border.callback;

import app.color.store.OverlayElement;

/**
 * The text settings dialog hands back the edited style, for the selected caption or all.
 */
public interface PresetSaveHandler {
    void onStyleChanged(OverlayElement style, boolean updateAll);
}
