/*
 * Feeds a list of PixabayImage entries into a RecyclerView grid and loads each preview URL through
 * Glide, showing a placeholder drawable until it arrives. The list is shared with whoever created
 * the adapter, so changes to it only show after that owner calls a notify method. Every bind
 * reports its position through ResultListener.onItemRendered. A tap on a non-null entry's
 * thumbnail reports that image through onItemClicked, while null entries get the placeholder and
 * no click handling.
 */
package com.obletix.pixabay.ui;

import app.editor.DrawableIds;
import app.editor.LayoutIds;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;

import imaging.ImageLoadOptions;

import model.PixabayImage;

public class PixabayResultAdapter extends RecyclerView.Adapter {

    private ResultListener listener;
    private Activity activity;
    /**
     * Stored as the same object passed in, so the owner's later edits show here; elements are cast
     * to PixabayImage on bind.
     */
    private ArrayList items;


    public PixabayResultAdapter(ResultListener listener, Activity activity, ArrayList items) {
        this.listener = listener;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows nothing instead of failing.
        int cnt = 0;
        if (items != null) {
            cnt = items.size();
        }
        return cnt;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated with a null parent, so the item layout's root layout params are not resolved
        // against the RecyclerView.
        View view = inflater.inflate(LayoutIds.pixabayItem, null);
        ImageViewHolder holder = new ImageViewHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ImageViewHolder imgHolder = (ImageViewHolder) holder;
        bindItem(imgHolder, i);
    }

    public void bindItem(ImageViewHolder holder, int i) {
        if (items != null) {
            final PixabayImage image = (PixabayImage) items.get(i);

            if (image != null) {
                String url = image.getPreviewUrl();

                RequestBuilder request = (RequestBuilder) Glide.with(activity)
                        .load(url)
                        .diskCacheStrategy(ImageLoadOptions.cacheStrategy);
                // The placeholder covers the recycled holder's old image until the new preview
                // arrives.
                request = (RequestBuilder) request.placeholder(DrawableIds.placeholder);
                request.into(holder.thumbnail);
                // itemClicked when clicking the image.
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("PixabaySearchAdapter", "itemClicked: " + image.getId());
                        if (listener != null) {
                            listener.onItemClicked(image);
                        }
                    }
                });

            } else {
                // A recycled holder may still have an earlier item's pending load and click
                // listener, so a null entry resets both.
                bindPlaceholder(holder);
            }

            // Called for every bound position, null entry or not; the search screen uses it to
            // decide when to request the next page.
            if (listener != null) {
                listener.onItemRendered(i);
            }
        }
    }

    private void bindPlaceholder(ImageViewHolder holder) {
        holder.thumbnail.setImageResource(DrawableIds.placeholder);

        // no click listener
        holder.thumbnail.setOnClickListener(null);
        // clear previous loads
        Glide.with(activity).clear(holder.thumbnail);
    }


    /**
     * Callbacks from the adapter to its owner; both run on the thread that binds views.
     */
    public interface ResultListener {
        public void onItemRendered(int position);
        public void onItemClicked(PixabayImage Image);
    }

}
