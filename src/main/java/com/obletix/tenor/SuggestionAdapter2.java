/*
 * Shows a list of suggestion strings as coloured cards and reports taps to an optional listener.
 * The constructor resolves five card colours once from the given context, and binding gives each
 * row one of them by cycling through them in position order. The strings list is kept by
 * reference, so the adapter shows whatever that list holds when it binds. A tap passes the card's
 * shown text and its adapter position to the listener.
 */
package com.obletix.tenor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import resources.TenorColors;
import common.TenorViewIds;
import common.TenorLayoutIds;

public class SuggestionAdapter2 extends RecyclerView.Adapter {

    private Context context;
    private SuggestionAdapter2.OnSuggestionClickListener listener;
    private List<String> items;
    private List colors;

    public SuggestionAdapter2(List<String> items, Context context) {
        this.items = items;
        this.context = context;
        // Colours are resolved to ARGB ints up front, so binding only indexes into this list.
        colors = new ArrayList();

        colors.add(ContextCompat.getColor(context, TenorColors.suggestionColor1));
        colors.add(ContextCompat.getColor(context, TenorColors.suggestionColor2));
        colors.add(ContextCompat.getColor(context, TenorColors.suggestionColor3));
        colors.add(ContextCompat.getColor(context, TenorColors.suggestionColor4));
        colors.add(ContextCompat.getColor(context, TenorColors.suggestionColor5));
    }

    @Override
    public int getItemCount() {
        // The items list must not be null, since its size is read directly.
        return items.size();
    }

    public void bindSuggestion(SuggestionAdapter2.SuggestionViewHolder holder, int position) {
        String suggestion = (String) items.get(position);
        if (holder != null) {
            holder.text.setText(suggestion);
            // Colours repeat every five rows; for example, position 7 gives 7 % 5 = 2, the third
            // colour.
            holder.card.setCardBackgroundColor(((Integer) colors.get(position % colors.size())).intValue());
        }

    }

    @Override
    public SuggestionAdapter2.SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = TenorLayoutIds.itemSuggestion;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new SuggestionAdapter2.SuggestionViewHolder(view);
    }

    void setOnItemClickListener(SuggestionAdapter2.OnSuggestionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindSuggestion((SuggestionAdapter2.SuggestionViewHolder) holder, position);
    }

    public interface OnSuggestionClickListener {
        void onItemClick(View itemView, String item, int position);
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView text;
        CardView card;

        public SuggestionViewHolder(View view) {
            super(view);
            card = view.findViewById(TenorViewIds.card);
            text = view.findViewById(TenorViewIds.text);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The text is read back from the view rather than the list, and the position is
                // passed as returned, so it is -1 (NO_POSITION) if the holder has lost its place.
                listener.onItemClick(v, text.getText().toString(), getAdapterPosition());
            }

        }
    }
}
