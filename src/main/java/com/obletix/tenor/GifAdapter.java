package com.obletix.tenor;

import Z0.v_2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.obletix.tenor.dto.TenorItem;

import g2.e_2;

import h2.i_2;

import resources.TenorDrawables;
import resources.TenorLayoutIds;
import resources.TenorViewIds;

public class GifAdapter extends v_2 {

    /**
     * Entries count as the same item when their ids match, and as unchanged only when
     * TenorItem.equals matches; searchQuery is not part of that comparison.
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
    private Context context;
    private OnGifClickListener listener;

    public GifAdapter(Context context) {
        super(diffCallback);
        this.context = context;
    }


    /**
     * Shows the progress bar before the request starts, and each callback below hides it again, so
     * the bar clears on either outcome.
     */
    public void loadGif(final GifViewHolder holder, int position) {
        // Only the downsized URL is loaded into the list; the full and MP4 URLs are not used here.
        TenorItem item = (TenorItem) getItem(position);
        ImageView imageView = holder.imageView;

        // Set visible on every bind because holders are recycled and an earlier load may have left
        // the bar hidden.
        holder.progressBar.setVisibility(View.VISIBLE);
        RequestBuilder<b2.c_2> requestBuilder = Glide.with(holder.itemView.getContext()).k().load(item.getGifDownsizedURL()).l(R1.a_2.a).Y(TenorDrawables.gifPlaceholder).
                n(TenorDrawables.gifError);
        requestBuilder.z0(new e_2<b2.c_2>() {
            @Override
            public boolean a (GlideException e, Object model, i_2<b2.c_2> target,
                              boolean isFirstResource) {
                holder.progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean b (b2.c_2 resource, Object model, i_2<b2.c_2> target,
                              P1.a_2 dataSource, boolean isFirstResource) {
                holder.progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(imageView);
    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = TenorLayoutIds.itemGif;
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new GifViewHolder(view);
    }

    public void setOnGifClickListener(OnGifClickListener listener) {
        this.listener = listener;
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
            // The listener is optional; clicks before setOnGifClickListener is called are ignored.
            if (listener != null) {
                // The item is looked up by the holder's current adapter position, not the position
                // it was bound at.
                listener.onGifClick(v, (TenorItem) getItem(getAdapterPosition()));
            }
        }
    }
}
