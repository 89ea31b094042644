/*
 * Shows Tenor GIF items as a grid of tiles, each loading its downsized GIF through Glide with a
 * progress bar that stays visible until the load succeeds or fails. The list arrives as a
 * TenorSuggestion snapshot: updateSuggestions (or its alias submitGifs) keeps the snapshot and
 * hands its items to ListAdapter's background diffing. Every item read goes through the overridden
 * getItem, which reports the position to the kept snapshot. That happens both while binding and
 * when a tile is clicked, and a click passes the item to the registered OnGifClickListener.
 */
package com.obletix.tenor;

import app.paging.TenorSuggestion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obletix.tenor.dto.TenorItem;

import resources.TenorDrawables;
import common.TenorLayoutIds;
import common.TenorViewIds;

public class GifAdapter extends ListAdapter {

    /**
     * Two entries count as the same row when their ids are equal, so a changed GIF keeps its row.
     * TenorItem.equals then decides whether that row must be rebound, and since equals ignores
     * searchQuery, a change to that field alone causes no rebind.
     */
    private static DiffUtil.ItemCallback diffCallback = new DiffUtil.ItemCallback() {
        @Override
        public boolean areContentsTheSame(Object oldItem, Object newItem) {
            return contentsMatch((TenorItem) oldItem, (TenorItem) newItem);
        }

        @Override
        public boolean areItemsTheSame(Object oldItem, Object newItem) {
            return idsMatch((TenorItem) oldItem, (TenorItem) newItem);
        }

        public boolean contentsMatch (TenorItem oldItem, TenorItem newItem) {
            return oldItem.equals(newItem);
        }

        public boolean idsMatch (TenorItem oldItem, TenorItem newItem) {
            return oldItem.getId().equals(newItem.getId());
        }
    };
    /**
     * Used only to inflate item views; the listener below stays null until setOnGifClickListener
     * is called, and clicks are dropped while it is null.
     */
    private Context context;
    private OnGifClickListener listener;

    public GifAdapter(Context context) {
        super(diffCallback);
        this.context = context;
    }


    /**
     * Binds one row by starting an asynchronous Glide load into the holder's ImageView. The
     * placeholder shows while loading and the error drawable on failure, and DiskCacheStrategy.ALL
     * keeps both the fetched data and the decoded result on disk.
     */
    public void loadGif(final GifViewHolder holder, int position) {
        // Reading through the overridden getItem reports this position to the current suggestion
        // snapshot.
        TenorItem item = (TenorItem) getItem(position);
        ImageView imageView = holder.imageView;

        // A recycled holder may still have its bar hidden from an earlier load, so it is shown
        // again before each new request.
        holder.progressBar.setVisibility(View.VISIBLE);
        RequestBuilder<GifDrawable> requestBuilder = Glide.with(holder.itemView.getContext()).asGif().load(item.getGifDownsizedURL()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(TenorDrawables.gifPlaceholder).
                error(TenorDrawables.gifError);
        requestBuilder.listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed (GlideException e, Object model, Target<GifDrawable> target,
                              boolean isFirstResource) {
                holder.progressBar.setVisibility(View.GONE);
                // Returning false lets Glide carry on and put the error drawable into the view;
                // true would mean the listener handled the target itself.
                return false;
            }

            @Override
            public boolean onResourceReady (GifDrawable resource, Object model, Target<GifDrawable> target,
                              DataSource dataSource, boolean isFirstResource) {
                holder.progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView);
    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter has one view type, so viewType is ignored.
        int layout = TenorLayoutIds.itemGif;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new GifViewHolder(view);
    }

    public void setOnGifClickListener(OnGifClickListener listener) {
        this.listener = listener;
    }

    /**
     * Kept only so getItem can report accesses; it becomes null when a null snapshot is submitted.
     */
    private TenorSuggestion suggestion;

    /** Shows a new snapshot of the paged GIF list. */
    public void updateSuggestions(TenorSuggestion suggestion) {
        this.suggestion = suggestion;
        // A null snapshot submits a null list, which empties the adapter.
        submitList(suggestion != null ? suggestion.getItems() : null);
    }

    public void submitGifs(TenorSuggestion suggestion) {
        updateSuggestions(suggestion);
    }

    /** Reading an item reports its position to the paged list, which loads the next page near the end. */
    @Override
    protected Object getItem(int position) {
        Object item = super.getItem(position);
        // With no snapshot set, items are returned without any report.
        if (suggestion != null) {
            suggestion.onItemAccessed(position);
        }
        return item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        loadGif((GifViewHolder) holder, position);
    }

    public interface OnGifClickListener {
        void onGifClick(View itemView, TenorItem item);
    }

    public class GifViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imageView;
        public ProgressBar progressBar;

        public GifViewHolder(View view) {
            super(view);
            imageView = view.findViewById(TenorViewIds.gifImage);
            progressBar = view.findViewById(TenorViewIds.progressBar);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back while the holder is being removed or its position is pending,
            // and the check stops getItem from being called with -1.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onGifClick(v, (TenorItem) getItem(position));
            }
        }
    }
}
