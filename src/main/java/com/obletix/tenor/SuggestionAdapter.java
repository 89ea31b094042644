/*
 * Binds a list of suggestion strings to rows. Each row is split into prefix, highlighted match and
 * suffix text views around the first occurrence of the current query. The loading and empty labels
 * are shown whole. The owning activity mutates the list and sets the query, then calls
 * notifyDataSetChanged. Row clicks go through the view holder to SuggestionClickListener.
 */
package com.obletix.tenor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import common.TenorLayoutIds;
import common.TenorStringIds;
import common.TenorViewIds;

public class SuggestionAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's list by reference, not a copy, so the caller's edits show up after
     * notifyDataSetChanged.
     */
    private List items;
    private String query;
    private Context context;
    private SuggestionClickListener listener;

    public SuggestionAdapter(List items, Context context, String query) {
        this.items = items;
        this.context = context;
        this.query = query;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Changing the query does not redraw rows; the caller must notify the adapter afterwards.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SuggestionViewHolder) holder, position);
    }

    public void bindItem(SuggestionViewHolder holder, int position) {

        String item = (String) items.get(position);
        if (holder != null) {
            // Placeholders are recognised by their text alone, so a real suggestion equal to a
            // label renders the same way.
            if (item.equals(context.getResources().getString(TenorStringIds.loadingLabel)) || item.equals(context.getResources().getString(TenorStringIds.emptyLabel))) {

                holder.prefixText.setText(item);
                holder.matchText.setText("");
                holder.suffixText.setText("");
            } else {
                // Only the first occurrence is highlighted. With query "cat", "cats" gives index 0
                // → match "cat", suffix "s"; "funny cat" gives index 6 → prefix "funny ", match
                // "cat". An empty query yields index 0, so the whole item lands in the suffix.
                int index = item.indexOf(query);
                if (index == 0 || item.equals(query)) {
                    holder.prefixText.setText("");
                    holder.matchText.setText(query);
                    holder.suffixText.setText(item.substring(query.length()));
                } else if (index == -1) {
                    holder.prefixText.setText(item);
                    holder.matchText.setText("");
                    holder.suffixText.setText("");
                } else {
                    holder.prefixText.setText(item.substring(0, index));
                    holder.matchText.setText(query);
                    holder.suffixText.setText(item.substring(index + query.length()));
                }
            }
        }
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(TenorLayoutIds.suggestionItem, parent, false);
        return new SuggestionViewHolder(view);
    }

    void setClickListener(SuggestionClickListener suggestionClickListener) {
        this.listener = suggestionClickListener;
    }

    public interface SuggestionClickListener {
        void onSuggestionClick(View view, String term, int position);
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView prefixText;
        TextView matchText;
        TextView suffixText;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            prefixText = itemView.findViewById(TenorViewIds.prefixText);
            matchText = itemView.findViewById(TenorViewIds.matchText);
            suffixText = itemView.findViewById(TenorViewIds.suffixText);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION appears while a row is being removed or rebound; such clicks are
            // ignored.
            if (listener != null && items != null && items.size() > 0 && position != RecyclerView.NO_POSITION) {
                listener.onSuggestionClick(view, (String) items.get(position), position);
            }
        }
    }
}
