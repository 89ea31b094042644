/*
 * Adapts the shared list of GifItem results into thumbnail holders. Each bind loads the item's URL
 * as an animated GIF through Glide and sets a click handler that passes the item to
 * ResultListener. A null entry resets the holder instead. Every bind with a non-null list also
 * reports its position to onScrolledTo, which the listener uses to decide when to page in more
 * results.
 */
package com.obletix.vlipsy.ui;

import app.editor.DrawableIds;
import app.editor.LayoutIds;

import model.GifItem;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class VlipsyResultAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private ArrayList items;
    private final ResultListener listener;


    public VlipsyResultAdapter(Activity activity, ArrayList items, ResultListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }


    /**
     * Cancels any Glide load still aimed at this view and removes the click handler, so a recycled
     * holder shows only the placeholder and cannot fire for an earlier item.
     */
    private void resetHolder(ResultViewHolder holder) {
        com.bumptech.glide.Glide.with(activity).clear(holder.thumbnail);
        holder.thumbnail.setImageResource(DrawableIds.placeholder);
        holder.thumbnail.setOnClickListener(null);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    public void bindHolder(ResultViewHolder holder, int position) {
        if (items != null) {
            // The raw list is cast to GifItem for each entry; the final local lets the click
            // handler below capture it.
            final GifItem item = (GifItem) items.get(position);
            if (item != null) {
                String url = item.getUrl();
                com.bumptech.glide.Glide.with(activity).asGif().load(url)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                        .placeholder(DrawableIds.placeholder)
                        .into(holder.thumbnail);

                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("VlipsyRecyclerAdapter", "itemClicked: " + item.getId());
                        if (listener != null){
                            listener.onItemClicked(item);
                        }
                    }
                });
            } else {
                resetHolder(holder);
            }

            // Reported for null and non-null items alike, so paging depends only on how far the
            // grid has been bound.
            if (listener != null){
                listener.onScrolledTo(position);
            }
        }
    }

    public interface ResultListener{
        void onItemClicked(GifItem gifItem);

        void onScrolledTo(int position);
    }


    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.itemResult, null);
        ResultViewHolder viewHolder = new ResultViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Holders come from onCreateViewHolder, which builds ResultViewHolder, so this cast holds.
        bindHolder((ResultViewHolder) viewHolder, i);
    }
}
