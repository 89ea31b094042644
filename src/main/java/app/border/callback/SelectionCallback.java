/*
 * Declares a callback that hands over a chosen ColorModel.ColorEntry, an untyped selection list
 * and the BorderSettingsPanel it came from.
 */
package app.border.callback;

import app.panel.BorderSettingsPanel;

import app.model.ColorModel;

import java.util.List;

public interface SelectionCallback {
    void onSelection(ColorModel.ColorEntry entry, List selectedList, BorderSettingsPanel settingsPanel);
}
