/*
 * Reuses the images screen's rows for MediaSource items of the mixed screen by overriding the
 * adapter's per-item hooks. The source type picks the row title from TYPE_NAMES and decides
 * whether -/+ steps show; only type 2 gets them. A step writes to the item's image source. A
 * thumbnail tap opens the item only while checkable is set.
 */
package adapter;

import android.app.Activity;
import android.graphics.Bitmap;

import com.obletix.videogifmeme.R;

import java.util.ArrayList;

import app.color.store.MediaSource;

/**
 * Rows of the mixed screen, as the images screen's rows: thumbnail (tap opens the item's trim or
 * framing screen when checkable), type and length, -/+ steps for images, and remove.
 */
public class MediaAdapter extends ImageListAdapter {

    /**
     * Indexed by getSourceType(): 0, 1 and 2 give the video, GIF and image names. Any other type
     * throws ArrayIndexOutOfBoundsException when the row binds.
     */
    private static final int[] TYPE_NAMES = {R.string.mixedTypeVideo, R.string.mixedTypeGif, R.string.mixedTypeImage};

    private boolean checkable;

    public MediaAdapter(Activity activity, ArrayList list, ImageListCallback callback) {
        super(activity, list, callback);
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setDraggable(boolean draggable) {
        setDragEnabled(draggable);
    }

    public void setShowDuration(boolean show) {
        setShowDurations(show);
    }

    @Override
    Bitmap thumbnail(Object item) {
        return ((MediaSource) item).getBitmap();
    }

    @Override
    String title(Object item) {
        return activity.getString(TYPE_NAMES[((MediaSource) item).getSourceType()]);
    }

    @Override
    int duration(Object item) {
        return ((MediaSource) item).getDuration();
    }

    /**
     * Only reached for type 2 rows, since other types hide the -/+ buttons.
     */
    @Override
    void setDuration(Object item, int ms) {
        ((MediaSource) item).getImageSource().totalDurationMs = ms;
    }

    @Override
    boolean hasSteps(Object item) {
        // Type 2 is the image entry of TYPE_NAMES.
        return ((MediaSource) item).getSourceType() == 2;
    }

    @Override
    void open(Object item) {
        // When not checkable, a thumbnail tap does nothing.
        if (checkable) {
            ((MediaSource) item).startLoading(activity);
        }
    }
}
