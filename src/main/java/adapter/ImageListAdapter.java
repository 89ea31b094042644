/*
 * Binds the caller's list to rows of the images screen, reading each item only through a small set
 * of package-level hooks (thumbnail, title, duration, setDuration, hasSteps, open), which here
 * treat items as ImageData and which MediaAdapter overrides for its own items. The rows' -/+ and
 * remove buttons change the list or an item's duration in place, refresh the affected rows and
 * then tell the screen through ImageListCallback. Dragging reaches the list through onItemMove,
 * and only while isDragEnabled returns true. setShowDurations rebinds every row so each title can
 * be prefixed with that row's start time.
 */
package adapter;

import android.app.Activity;
import android.graphics.Bitmap;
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

import app.color.store.ImageData;
import app.util.AppUtils;

/**
 * Rows of the images screen: thumbnail (tap opens the framing screen), title, duration with -/+
 * steps and remove. Rows are reordered by drag when enabled.
 */
public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.Holder> implements DragRecyclerView.DragAdapter {

    /**
     * Each -/+ tap moves a duration by this step, and the result is clamped to
     * MIN_DURATION..MAX_DURATION in milliseconds.
     */
    public static final int DURATION_STEP = 100;
    public static final int MIN_DURATION = 100;
    public static final int MAX_DURATION = 20000;

    final Activity activity;
    /**
     * This is the caller's own list object, so swaps and removals made here change the screen's
     * data directly.
     */
    final ArrayList list;
    private final ImageListCallback callback;
    private boolean dragEnabled;
    private boolean swipeEnabled;
    private boolean showDurations;

    public ImageListAdapter(Activity activity, ArrayList list, ImageListCallback callback) {
        this.activity = activity;
        this.list = list;
        this.callback = callback;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    /** When set, each row also shows where the image starts in the whole sequence. */
    public void setShowDurations(boolean show) {
        showDurations = show;
        // Every row is rebound because each row's start time depends on all the rows above it.
        notifyDataSetChanged();
    }

    @Override
    public boolean isDragEnabled() {
        return dragEnabled;
    }

    @Override
    public void onItemMove(int from, int to) {
        // Moves with either position outside the list are ignored rather than throwing from
        // Collections.swap.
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
        Object item = list.get(position);
        holder.thumb.setImageBitmap(thumbnail(item));
        String title = title(item);
        if (showDurations) {
            int start = 0;
            // The start time is the sum of the durations of all earlier rows. For example, with
            // durations 1000 and 2500 the third row starts at 3500 ms. This is recomputed on every
            // bind.
            for (int i = 0; i < position; i++) start += duration(list.get(i));
            title = AppUtils.formatMillisAsSeconds(start) + "  " + title;
        }
        holder.title.setText(title);
        holder.duration.setText(AppUtils.formatMillisAsSeconds(duration(item)));
        // INVISIBLE keeps the buttons' space in the row, so rows with and without steps stay
        // aligned.
        int steps = hasSteps(item) ? View.VISIBLE : View.INVISIBLE;
        holder.minus.setVisibility(steps);
        holder.plus.setVisibility(steps);
    }

    // What a row shows of its item and does with it; the mixed screen's MediaAdapter answers for its items.
    Bitmap thumbnail(Object item) {
        return ((ImageData) item).thumbnail;
    }

    String title(Object item) {
        return ((ImageData) item).getTitle();
    }

    int duration(Object item) {
        return ((ImageData) item).totalDurationMs;
    }

    void setDuration(Object item, int ms) {
        ((ImageData) item).totalDurationMs = ms;
    }

    boolean hasSteps(Object item) {
        return true;
    }

    void open(Object item) {
        ((ImageData) item).startZoomActivity(activity, false);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * NO_POSITION arrives when the row has left the adapter (for example during a removal
     * animation); the tap is then dropped.
     */
    private void changeDuration(int position, int delta) {
        if (position == RecyclerView.NO_POSITION) return;
        Object item = list.get(position);
        // The new duration is clamped to the allowed range. For example, 150 - 100 = 50 becomes
        // 100, and 19950 + 100 = 20050 becomes 20000. A tap at a limit still rebinds the row and
        // notifies the screen.
        setDuration(item, Math.max(MIN_DURATION, Math.min(MAX_DURATION, duration(item) + delta)));
        notifyItemChanged(position);
        // The screen is told after the item is updated, so any total it recomputes already
        // includes the new value.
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
            thumb.setOnClickListener(view -> {
                // The position is read at tap time rather than at bind time, so it stays right
                // after drags and removals.
                int p = getAdapterPosition();
                if (p != RecyclerView.NO_POSITION) open(list.get(p));
            });
            minus = v.findViewById(R.id.buttonDurationMinus);
            plus = v.findViewById(R.id.buttonDurationPlus);
            minus.setOnClickListener(view -> changeDuration(getAdapterPosition(), -DURATION_STEP));
            plus.setOnClickListener(view -> changeDuration(getAdapterPosition(), DURATION_STEP));
            v.findViewById(R.id.buttonRemoveImage).setOnClickListener(view -> {
                int p = getAdapterPosition();
                if (p == RecyclerView.NO_POSITION) return;
                // An int index selects List.remove(int), removing by position rather than by
                // object.
                list.remove(p);
                notifyItemRemoved(p);
                // false marks that no output size changed; the total is reported separately
                // afterwards.
                callback.onSettingsChanged(false);
                callback.onTotalChanged();
            });
        }
    }
}
