/*
 * Fills a horizontal row with ten tappable aspect-ratio labels and keeps exactly one of them
 * highlighted. attach rebuilds the row from scratch: it reads the stored choice from
 * EditorConfig's cropLeft, styles each label by comparing its index with that value, and gives
 * each label a click handler. On a tap the handler restyles every child of the container by its
 * position and then passes the tapped index to the listener. The strip itself never writes the
 * choice back to EditorConfig.
 */
package timeline;

import android.app.Activity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletix.videogifmeme.R;

import app.color.store.EditorConfig;

/**
 * The aspect-ratio chooser strip: one label per EditorConfig.aspectRatioFor index (9 = the images'
 * own size). The chosen one is highlighted and reported to the listener.
 */
public class ThumbnailStrip {

    public interface TimelineChangeListener {
        void onTimelineChanged(int newAspectIndex);
    }

    /**
     * Only nine labels are listed, but the loop also adds a tenth label, taken from a string
     * resource, at index 9.
     */
    private static final String[] LABELS = {"4:3", "16:9", "3:2", "5:4", "1:1", "3:4", "9:16", "2:3", "4:5"};

    public static void attach(LinearLayout container, HorizontalScrollView scroll, Activity activity, TimelineChangeListener listener) {
        // Clearing the row first makes child positions match label indexes, which the click
        // handler depends on.
        container.removeAllViews();
        int selected = EditorConfig.getInstance(false).cropLeft;
        // Twelve density-independent pixels turned into pixels, e.g. 24 px at a density of 2.0.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        // The loop uses <= so that it runs LABELS.length + 1 times, which adds the extra
        // original-size label at the end.
        for (int i = 0; i <= LABELS.length; i++) {
            TextView label = new TextView(activity);
            label.setText(i < LABELS.length ? LABELS[i] : activity.getString(R.string.aspectOriginal));
            label.setPadding(pad, pad, pad, pad);
            label.setSelected(i == selected);
            label.setAlpha(i == selected ? 1f : 0.6f);
            final int index = i;
            // The handler restyles every child by its position, not just the old and new picks, so
            // it also fixes a stale highlight.
            label.setOnClickListener(v -> {
                for (int c = 0; c < container.getChildCount(); c++) {
                    View child = container.getChildAt(c);
                    child.setSelected(c == index);
                    child.setAlpha(c == index ? 1f : 0.6f);
                }
                listener.onTimelineChanged(index);
            });
            container.addView(label);
        }
    }
}
