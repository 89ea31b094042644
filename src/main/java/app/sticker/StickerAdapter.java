/*
 * Binds sticker items to grid cells, showing a thumbnail and a check toggle for each real item and
 * hiding cells whose item has selected set. Thumbnails come from the shared cache when usable;
 * otherwise a background thread loads them and hands the bitmap back on the UI thread, where it is
 * shown, saved and cached. Each holder records the id of its current loader thread, and both the
 * loader and its delivery compare against it, so a rebound holder discards an older item's bitmap.
 * Check toggles flip the item's visible flag and notify the selection listener.
 */
package app.sticker;

import app.editor.DrawableIds;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.pending.StickerImage;
import app.pending.StickerItem;
import app.util.BitmapUtils;
import app.util.ThumbnailCache;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter {

    /**
     * Shared by reference with the owning fragment, which refills it in place; adapter positions
     * index straight into it.
     */
    private ArrayList stickers;
    Activity activity;
    int checkedIcon = DrawableIds.checkedIcon;
    int uncheckedIcon = DrawableIds.uncheckedIcon;
    /**
     * Process-wide cache from getInstance, keyed by sticker name.
     */
    final ThumbnailCache imageCache;
    private final SelectionListener selectionListener;

    public StickerAdapter(ArrayList stickers, Activity activity, SelectionListener selectionListener) {
        this.stickers = stickers;
        this.activity = activity;
        this.selectionListener = selectionListener;
        this.imageCache = ThumbnailCache.getInstance();
    }

    /**
     * Only reached for real items, since bindItem routes padding items away; resets the recycled
     * holder's views before filling them for this item.
     */
    private void bindThumbnail(final StickerViewHolder holder, int position) {
        holder.checkIcon.setVisibility(View.VISIBLE);
        holder.overlayIcon.setVisibility(View.GONE);
        final StickerItem item = (StickerItem) stickers.get(position);
        final StickerImage image = item.image;
        // Stays hidden until a bitmap for this item is set, so a recycled holder's previous image
        // does not show in the meantime.
        holder.thumbnail.setVisibility(View.INVISIBLE);

        // The visible flag serves as the checked state of the cell.
        if (item.visible) {
            holder.checkIcon.setImageResource(checkedIcon);
        } else {
            holder.checkIcon.setImageResource(uncheckedIcon);
        }

        Bitmap thumbnail = imageCache.get(image.stickerName);
        if (BitmapUtils.isUsable(thumbnail)) {
            holder.thumbnail.setImageBitmap(thumbnail);
            holder.thumbnail.setVisibility(View.VISIBLE);
            // Java thread ids are positive, so 0 matches no loader and any loader still running
            // for this holder drops its result.
            holder.boundThreadId = 0L;
        } else {
            // The holder remembers the loader thread so stale results are ignored after rebinding
            Thread loaderThread = new Thread(new ThumbnailLoader(this, image, holder));
            holder.boundThreadId = loaderThread.getId();
            loaderThread.start();
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected test keeps padding items inert; a real item's tap publishes its
                // path through the static field and closes the activity.
                if (!item.selected) {
                    StickerImage.STICKER_DIR = image.getPath();
                    activity.finish();
                }
            }
        });

        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consumes the long press on a real item after toggling its check; returning false
                // for padding items lets the press fall through.
                if (!item.selected) {
                    toggleSelection(holder, item);
                    return true;
                }
                return false;
            }
        });

        holder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(holder, item);
            }
        });
    }

    /**
     * Redraws the icon directly instead of rebinding the item, then lets the listener recompute
     * the owner's toolbar state.
     */
    private void toggleSelection(StickerViewHolder holder, StickerItem item) {
        item.visible = !item.visible;
        if (item.visible) {
            holder.checkIcon.setImageResource(checkedIcon);
        } else {
            holder.checkIcon.setImageResource(uncheckedIcon);
        }

        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    /**
     * Items with selected set are padding: their cell keeps its grid slot but is invisible and
     * gets no thumbnail or listeners. A null entry leaves the holder as it was.
     */
    public void bindItem(StickerViewHolder holder, int position) {
        StickerItem item = (StickerItem) stickers.get(position);
        if (item != null) {
            if (item.selected) {
                holder.container.setVisibility(View.INVISIBLE);
            } else {
                holder.container.setVisibility(View.VISIBLE);
                bindThumbnail(holder, position);
            }
        }
    }

    interface SelectionListener {
        void onSelectionChanged();
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView checkIcon;
        ImageView overlayIcon;
        RelativeLayout container;
        /**
         * Id of the thread whose thumbnail this holder awaits, 0 when none is pending; written by
         * binding on the UI thread and read by both loader and delivery.
         */
        long boundThreadId = 0L;

        public StickerViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(IdResources.itemContainer);
            thumbnail = (ImageView) view.findViewById(IdResources.thumbnail);
            checkIcon = (ImageView) view.findViewById(IdResources.checkIcon);
            overlayIcon = (ImageView) view.findViewById(IdResources.overlayIcon);
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.stickerListItem, null);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerViewHolder svh = (StickerViewHolder) holder;
        bindItem(svh, position);
    }

    class ThumbnailLoader implements Runnable {

        final StickerAdapter adapter;
        final StickerImage image;
        final StickerViewHolder holder;

        ThumbnailLoader(StickerAdapter adapter, StickerImage image, StickerViewHolder holder) {
            this.adapter = adapter;
            this.image = image;
            this.holder = holder;
        }

        @Override
        public void run() {
            // The id is checked after loading so a holder rebound during the load skips the UI
            // hop; the delivery checks again because a rebind can happen before the posted task
            // runs.
            long threadId = Thread.currentThread().getId();
            Bitmap bitmap = image.loadThumb(adapter.activity);
            if (holder.boundThreadId == threadId) {
                adapter.activity.runOnUiThread(new ThumbnailDelivery(this, threadId, bitmap));
            }
        }

        class ThumbnailDelivery implements Runnable {

            final ThumbnailLoader loader;
            final long threadId;
            final Bitmap bitmap;

            ThumbnailDelivery(ThumbnailLoader loader, long threadId, Bitmap bitmap) {
                this.loader = loader;
                this.threadId = threadId;
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                // Runs on the UI thread, where rebinding also happens, so this check and the view
                // updates cannot interleave with a rebind.
                StickerViewHolder currentHolder = loader.holder;
                if (currentHolder.boundThreadId == threadId) {
                    currentHolder.thumbnail.setImageBitmap(bitmap);
                    loader.holder.thumbnail.setVisibility(View.VISIBLE);
                    // Only a bitmap that is actually shown gets saved and cached, so a later bind
                    // of this sticker can take the cache path.
                    loader.image.saveThumbAsync(loader.adapter.activity, bitmap);
                    loader.adapter.imageCache.put(loader.image.stickerName, bitmap);
                }
            }
        }
    }
}
