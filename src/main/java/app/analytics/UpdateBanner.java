/*
 * Wraps a banner view that already exists in the activity layout. The constructor finds three text
 * views inside the root and sets any non-null texts, leaving the others as laid out. showDelayed
 * makes the root visible one second later, and each button listener hides the root before running
 * its action.
 */
package app.analytics;

import app.editor.IdResources;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public class UpdateBanner {
    private final Activity activity;
    private String primaryText;
    private String secondaryText;
    private String tertiaryText;
    private View rootView;
    private TextView tertiaryView;
    private TextView secondaryView;
    private TextView primaryView;

    public UpdateBanner(Activity activity, View rootView, String primaryText, String secondaryText, String tertiaryText) {
        this.activity = activity;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.tertiaryText = tertiaryText;

        this.rootView = rootView;
        // A missing id leaves its field null, so setting that view's text or listener would throw.
        tertiaryView = (TextView) rootView.findViewById(IdResources.bannerTertiaryText);
        secondaryView = (TextView) rootView.findViewById(IdResources.bannerSecondaryButton);
        primaryView = (TextView) rootView.findViewById(IdResources.bannerPrimaryButton);

        if (primaryText != null) {
            primaryView.setText(primaryText);
        }
        if (secondaryText != null) {
            secondaryView.setText(secondaryText);
        }
        if (tertiaryText != null) {
            tertiaryView.setText(tertiaryText);
        }
    }

    public void setPrimaryListener(final UpdateBannerListener listener) {
        primaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is hidden before the action runs, so it is gone even if the action
                // throws.
                rootView.setVisibility(View.GONE);
                listener.onAction();
            }
        });
    }

    public void setSecondaryListener(final UpdateBannerListener listener) {
        secondaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.setVisibility(View.GONE);
                listener.onAction();
            }
        });
    }

    public void showDelayed() {
        rootView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The delayed run may fire after the activity has ended; this check skips showing
                // the view then.
                if (!activity.isDestroyed()) {
                    rootView.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);
    }

    public static interface UpdateBannerListener {
        void onAction();
    }
}
