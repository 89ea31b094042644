/*
 * Binds each sticker cell by loading its bitmap on a new thread and posting it to the UI thread,
 * where it is shown only if the holder still belongs to the same sticker. Padding entries and
 * entries with no sticker stay invisible and unclickable. A tap stores the sticker in a static
 * field and finishes the host activity.
 */
package app.sticker;

import app.editor.IdResources;
import app.editor.LayoutIds;
import app.pending.Sticker;
import app.pending.StickerItem;
import app.pending.StickerUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Grid adapter of one sticker pack. Items with selected true are padding and keep their cell
 * invisibly. Tapping a sticker puts it in StickerUtils.currentSticker for the caption editor and
 * closes the sticker screen.
 */
public class StickerPageAdapter extends RecyclerView.Adapter<StickerPageAdapter.Holder> {

    /**
     * This is a raw list, so every element must be a StickerItem or binding throws
     * ClassCastException.
     */
    private final ArrayList stickers;
    private final Activity activity;
    private final boolean favoritePreview;

    public StickerPageAdapter(ArrayList stickers, Activity activity, boolean favoritePreview) {
        this.stickers = stickers;
        this.activity = activity;
        this.favoritePreview = favoritePreview;
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.stickerListItem, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final StickerItem item = (StickerItem) stickers.get(position);
        holder.checkIcon.setVisibility(View.GONE);
        // Clearing the listener matters because holders are recycled: a cell reused for padding
        // would otherwise still open the sticker it showed before.
        if (item.selected || item.sticker == null) {
            holder.itemView.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(null);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        // Clearing the old image stops a recycled cell from showing the previous sticker until the
        // new bitmap arrives.
        holder.thumbnail.setImageBitmap(null);
        final Sticker sticker = item.sticker;
        // bound is written here and read in the posted runnable, both on the UI thread, so no
        // locking is needed.
        holder.bound = sticker;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = sticker.getCachedBitmap(activity);
                // With no bitmap the cell stays blank and nothing is posted.
                if (bitmap == null) return;
                sticker.saveCacheAsync(activity, bitmap);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a holder bound to sticker A is scrolled and rebound to B before
                        // A's load finishes. bound is now B, so A's bitmap is dropped instead of
                        // overwriting B.
                        if (holder.bound == sticker) holder.thumbnail.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StickerUtils.currentSticker = sticker;
                activity.finish();
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final ImageView checkIcon;
        Sticker bound;

        Holder(View view) {
            super(view);
            thumbnail = view.findViewById(IdResources.thumbnail);
            checkIcon = view.findViewById(IdResources.checkIcon);
        }
    }
}
