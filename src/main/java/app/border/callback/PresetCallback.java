package app.border.callback;

/**
 * Told when a caption preset has been saved, so a preset list can reload.
 */
public interface PresetCallback {
    void onPresetChanged();
}
