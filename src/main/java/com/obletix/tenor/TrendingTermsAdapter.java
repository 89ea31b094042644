/*
 * Shows trending search terms, each as a text label over an animated GIF loaded with Glide. For
 * each row it measures the label's natural width and then sizes the image, using a fixed height
 * and a width that is never less than a default dimension. When the label is wider than that
 * default, the image grows to the label's width and the GIF is center-cropped to fill it. A tap
 * hands the label's text and the row position to an optional listener.
 */
package com.obletix.tenor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obletix.tenor.dto.TenorTrendingTerms;

import java.util.List;

import resources.TenorDimens;
import common.TenorViewIds;
import common.TenorLayoutIds;

public class TrendingTermsAdapter extends RecyclerView.Adapter {

    private Context context;
    private TrendingTermsAdapter.OnTermClickListener listener;
    private List<TenorTrendingTerms> terms;

    public TrendingTermsAdapter(List<TenorTrendingTerms> terms, Context context) {
        this.terms = terms;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Terms must be non-null; the list is held by reference, not copied.
        return terms.size();
    }

    public void bindTerm(TrendingTermsAdapter.TermViewHolder holder, int position) {
        TenorTrendingTerms term = (TenorTrendingTerms) terms.get(position);
        if (holder != null) {
            holder.termText.setText(term.getSearchterm());
            // UNSPECIFIED lets the TextView report the width its text needs, regardless of the
            // parent's width.
            int spec = View.MeasureSpec.UNSPECIFIED;
            holder.termText.measure(spec, spec);
            int measuredWidth = holder.termText.getMeasuredWidth();
            // getDimension returns pixels as a float, and the cast drops the fraction.
            int widthWidgetDefalt = (int) context.getResources().getDimension(TenorDimens.trendingTermWidth);
            int heightWidgetDefalt = (int) context.getResources().getDimension(TenorDimens.trendingTermHeight);
            android.widget.FrameLayout.LayoutParams params;
            // With a default of 120 px, a label measuring 90 px gets a 120 px image, and one
            // measuring 200 px gets a 200 px image; the height is the default in both cases.
            if(measuredWidth < widthWidgetDefalt) {
                params = new android.widget.FrameLayout
                        .LayoutParams(widthWidgetDefalt, heightWidgetDefalt);
                holder.image.setLayoutParams(params);
                // The narrow case loads the GIF with no transformation.
                Glide.with(context).asGif().load(term.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
            }
            else {
                params = new android.widget.FrameLayout
                        .LayoutParams(measuredWidth, heightWidgetDefalt);
                holder.image.setLayoutParams(params);
                // centerCrop fills the widened area by cropping the GIF instead of leaving bands
                // around it.
                Glide.with(context).asGif().load(term.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(holder.image);
            }
        }
    }

    @Override
    public TrendingTermsAdapter.TermViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = TenorLayoutIds.itemTrendingTerm;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new TrendingTermsAdapter.TermViewHolder(view);
    }

    void setOnTermClickListener(TrendingTermsAdapter.OnTermClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindTerm((TrendingTermsAdapter.TermViewHolder) holder, position);
    }

    public interface OnTermClickListener {
        void onTermClick(View itemView, String item, int position);
    }

    class TermViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView termText;

        public TermViewHolder(View view) {
            super(view);
            termText = view.findViewById(TenorViewIds.text);
            image = view.findViewById(TenorViewIds.image);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // As in the suggestion list, the shown text is sent and the position is passed
                // even when it is NO_POSITION.
                listener.onTermClick(v, termText.getText().toString(), getAdapterPosition());
            }

        }
    }
}
