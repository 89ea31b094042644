/*
 * Static entry points for putting captions and stickers on a CaptionPanel. Each loader starts a
 * new thread running BitmapLoadTask or SourceBitmapTask. That task builds a bitmap and posts a
 * display task to the UI thread, which adds the sticker, stores posY as its end value, saves and
 * redraws the panel, and passes the new id to CaptionCallback.onCaptionRemoved. The reset methods
 * re-add saved items from an EditorConfig, clamping their ranges to startFrame.
 */
package app.analytics;

import android.app.Activity;

import app.color.store.EditorConfig;
import app.color.store.Layer;
import app.color.store.OverlayElement;
import app.editor.TextFitter;
import app.pending.Sticker;

import com.obletix.videogifmeme.CaptionPanel;

public abstract class CaptionBitmapLoader {

  /**
   * Returns at once; the panel changes later on the UI thread, and nothing reaches the callback if
   * decoding fails.
   */
  public static void loadFromFile(Activity activity, String filePath, CaptionCallback callback,
      CaptionPanel panel, int posY) {
    Thread imageFromFileThread = new Thread(new BitmapLoadTask(filePath, activity, panel,
        posY, callback));
    imageFromFileThread.start();
  }

  public static void loadFromSource(Activity activity, Sticker emoji, CaptionCallback callback,
      CaptionPanel panel, int posY) {
    Thread imageFromFileThread = new Thread(new SourceBitmapTask(emoji, activity, panel,
        posY, callback));
    imageFromFileThread.start();
  }

  /**
   * Re-adds every undo-stack caption and changes times above maxOffset in place: the start resets
   * to 0 and the end clamps to maxOffset. For example, with maxOffset 100, a range of (150, 120)
   * becomes (0, 100). A null stack does nothing.
   */
  public static void resetCaptionBounds(EditorConfig editConfig, CaptionPanel captionPanel) {
    if (editConfig.undoStack != null) {
      for (int i = 0; i < editConfig.undoStack.size(); i++) {
        OverlayElement caption = (OverlayElement) editConfig.undoStack.get(i);
        if (caption.padding.start > editConfig.startFrame) {
          caption.padding.start = 0;
        }
        if (caption.padding.end > editConfig.startFrame) {
          caption.padding.end = editConfig.startFrame;
        }
        captionPanel.addCaption(caption, true, null);
      }
      // State is saved only when at least one caption was re-added, but the panel is redrawn even
      // for an empty stack.
      if (editConfig.undoStack.size() > 0) {
        captionPanel.saveState(true);
      }
      captionPanel.invalidate();
    }
  }

  /**
   * Clamps cached layers to startFrame: with startFrame 100, (150, 120) becomes (0, 100) and (30,
   * 160) becomes (30, 100). No state is saved, and the panel is redrawn only for a non-empty list;
   * a null list does nothing.
   */
  public static void resetTextBounds(EditorConfig editConfig, CaptionPanel captionPanel) {
    if (editConfig.cachedLayers != null) {
      for (int i = 0; i < editConfig.cachedLayers.size(); i++) {
        Layer sticker = (Layer) editConfig.cachedLayers.get(i);
        if (sticker.adjustments.start > editConfig.startFrame) {
          sticker.adjustments.start = 0;
        }
        if (sticker.adjustments.end > editConfig.startFrame) {
          sticker.adjustments.end = editConfig.startFrame;
        }
        captionPanel.addSticker(sticker);
      }
      if (editConfig.cachedLayers.size() > 0) {
        captionPanel.invalidate();
      }
    }
  }

  /**
   * True only if the caption and its effect exist, the effect is resized, priority is neither 0
   * nor 10, and fittedLineCount reaches requestedLines; fitting 2 of 3 requested lines gives
   * false.
   */
  public static boolean isCaptionReady(OverlayElement configCaption) {
    boolean isCaptionReady = false;
    if (configCaption != null) {
      TextFitter textEffect = configCaption.effect;
      if (textEffect != null) {
        boolean isResized = textEffect.isResized();
        int textColor = configCaption.priority;
        boolean isWhiteBorder = textColor == 10 || textColor == 0;
        boolean isMoreWidth = textEffect.fittedLineCount < textEffect.requestedLines;

        if (isResized && !isWhiteBorder && !isMoreWidth) {
          isCaptionReady = true;
        }
      }
    }
    return isCaptionReady;
  }

  public interface CaptionMarker {

  }

  public interface CaptionCallback {

    public void onSelectionChanged(int rotation);

    public void onItemChanged(int i, boolean ifSelected);

    public void onCaptionSelected(
        OverlayElement config);

    /**
     * The display tasks call this with the id of the sticker they have just added.
     */
    public void onCaptionRemoved(long selectedId);
  }

  public interface ColorCallback {

    public void onColorSelected(int textColor);
  }

  public static class CaptionBounds {

    public int startPosition = 0;
    public int endPosition = 0;
    public int minPosition = 0;
    public int maxPosition = 0;
  }
}
