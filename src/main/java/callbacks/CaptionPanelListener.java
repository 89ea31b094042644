package callbacks;

import app.color.store.OverlayElement;

/**
 * The caption editor hears from the colour dialog: the edited copy's colours are to be copied
 * into the selected caption.
 */
public interface CaptionPanelListener {
    void onColorChanged(OverlayElement copyFrom);
}
