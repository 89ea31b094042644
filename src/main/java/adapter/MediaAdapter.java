package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obletix.videogifmeme.R;
import com.wonshinhyo.dragrecyclerview.DragRecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import app.color.store.MediaSource;
import app.util.AppUtils;

/**
 * Rows of the mixed screen: thumbnail (tap opens the item's trim or framing screen when checkable),
 * type and length, -/+ steps for images, and remove. Rows are reordered by drag when enabled.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.Holder> implements DragRecyclerView.DragAdapter {

    private static final int[] TYPE_NAMES = {R.string.mixedTypeVideo, R.string.mixedTypeGif, R.string.mixedTypeImage};

    private final Activity activity;
    private final ArrayList list;
    private final ImageListCallback callback;
    private boolean checkable;
    private boolean draggable;
    private boolean showDuration;

    public MediaAdapter(Activity activity, ArrayList list, ImageListCallback callback) {
        this.activity = activity;
        this.list = list;
        this.callback = callback;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /** When set, each row also shows where the item starts in the whole sequence. */
    public void setShowDuration(boolean show) {
        showDuration = show;
        notifyDataSetChanged();
    }

    @Override
    public boolean isDragEnabled() {
        return draggable;
    }

    @Override
    public void onItemMove(int from, int to) {
        if (from < 0 || to < 0 || from >= list.size() || to >= list.size()) return;
        Collections.swap(list, from, to);
        notifyItemMoved(from, to);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MediaSource item = (MediaSource) list.get(position);
        holder.thumb.setImageBitmap(item.getBitmap());
        String title = activity.getString(TYPE_NAMES[item.getSourceType()]);
        if (showDuration) {
            int start = 0;
            for (int i = 0; i < position; i++) start += ((MediaSource) list.get(i)).getDuration();
            title = AppUtils.formatMillisAsSeconds(start) + "  " + title;
        }
        holder.title.setText(title);
        holder.duration.setText(AppUtils.formatMillisAsSeconds(item.getDuration()));
        int steps = item.getSourceType() == 2 ? View.VISIBLE : View.INVISIBLE;
        holder.minus.setVisibility(steps);
        holder.plus.setVisibility(steps);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private void changeDuration(int position, int delta) {
        if (position == RecyclerView.NO_POSITION) return;
        MediaSource item = (MediaSource) list.get(position);
        item.getVideoSource().totalDurationMs = Math.max(ImageListAdapter.MIN_DURATION,
                Math.min(ImageListAdapter.MAX_DURATION, item.getDuration() + delta));
        notifyItemChanged(position);
        callback.onTotalChanged();
    }

    class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView title;
        final TextView duration;
        final View minus;
        final View plus;

        Holder(View v) {
            super(v);
            thumb = v.findViewById(R.id.imageThumb);
            title = v.findViewById(R.id.textImageTitle);
            duration = v.findViewById(R.id.textImageDuration);
            minus = v.findViewById(R.id.buttonDurationMinus);
            plus = v.findViewById(R.id.buttonDurationPlus);
            thumb.setOnClickListener(view -> {
                int p = getAdapterPosition();
                if (checkable && p != RecyclerView.NO_POSITION) ((MediaSource) list.get(p)).startLoading(activity);
            });
            minus.setOnClickListener(view -> changeDuration(getAdapterPosition(), -ImageListAdapter.DURATION_STEP));
            plus.setOnClickListener(view -> changeDuration(getAdapterPosition(), ImageListAdapter.DURATION_STEP));
            v.findViewById(R.id.buttonRemoveImage).setOnClickListener(view -> {
                int p = getAdapterPosition();
                if (p == RecyclerView.NO_POSITION) return;
                list.remove(p);
                notifyItemRemoved(p);
                callback.onSettingsChanged(false);
                callback.onTotalChanged();
            });
        }
    }
}
