package app.analytics;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The "nothing here" hint of a list screen: an icon and a text added to the given root view,
 * shown while the content view is hidden. A tap on it runs the action listener.
 */
public class EmptyStateView {
    private final View content;
    private final LinearLayout hint;

    public EmptyStateView(View root, View content, View ignored, int textRes, int iconRes, int iconSizeDp) {
        this.content = content;
        hint = new LinearLayout(root.getContext());
        hint.setOrientation(LinearLayout.VERTICAL);
        hint.setGravity(android.view.Gravity.CENTER);
        int size = Math.round(iconSizeDp * root.getResources().getDisplayMetrics().density);
        ImageView icon = new ImageView(root.getContext());
        icon.setImageResource(iconRes);
        hint.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(root.getContext());
        text.setText(textRes);
        hint.addView(text);
        hint.setVisibility(View.GONE);
        if (root instanceof ViewGroup) {
            ((ViewGroup) root).addView(hint, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (content != null) {
            content.getViewTreeObserver().addOnGlobalLayoutListener(this::update);
        }
    }

    private void update() {
        hint.setVisibility(content.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void setActionListener(View.OnClickListener listener) {
        hint.setOnClickListener(listener);
    }
}
