/*
 * Shows the data-consent screen: a title and explanation built around the app name, a line with a
 * tappable privacy-policy link, and two choices. Accept stores consent status 1 with analytics on,
 * logs a grant event unless the screen was opened from settings, and finishes. Manage options
 * opens ConsentDialog, whose result stores status 1 and the second reported flag as the analytics
 * setting. It then restarts the app or finishes, depending on the EXTRA_RESTART extra.
 */
package com.obletix.dataprotection;

import app.editor.ColorRes;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.StringIds;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.analytics2.AnalyticsHelper;

import app.util.ActivityUtils;
import app.util.Prefs;

import privacy.PrivacyUtils;

import app.util.LicenseChecker;

public class ConsentDataActivity extends AppCompatActivity {

    private Activity activity;
    private ActionBar actionBar;
    /**
     * Both flags are read from Intent extras in onCreate before setupViews, since the click
     * handlers consult them.
     */
    private boolean restartAfterConsent;
    private boolean fromSettings;

    private void setupViews() {
        String appName = getString(StringIds.appName);

        TextView titleView = (TextView) findViewById(IdResources.consentTitleText);
        titleView.setText(appName + " " + getString(StringIds.consentTitleSuffix));

        TextView explainDataView = (TextView) findViewById(IdResources.consentExplainDataText);
        explainDataView.setText(appName + " " + getString(StringIds.consentExplainDataMiddle) + " " + appName + " " + getString(StringIds.consentExplainDataEnd));

        TextView privacyPolicyView = (TextView) findViewById(IdResources.consentPrivacyText);
        // The spaces are attached to begin and end so the clickable span covers the link text
        // alone. If begin is 9 characters and linkText 14, the span runs from 9 to 23.
        String begin = getString(StringIds.privacyTextStart) + " ";
        String linkText = getString(StringIds.privacyPolicy);
        String end = " " + getString(StringIds.privacyTextEnd);
        String line = begin + linkText + end;
        SpannableString ss = new SpannableString(line);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override public void onClick(View widget) { PrivacyUtils.openPrivacyPolicy(activity); }

            @Override public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link color set by super but drops the underline.
                ds.setUnderlineText(false);
            }
        };
        ss.setSpan(clickableSpan, begin.length(), begin.length() + linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyPolicyView.setText(ss);
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
        privacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicyView.setHighlightColor(activity.getResources().getColor(ColorRes.linkHighlight));

        findViewById(IdResources.acceptButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Prefs.setConsentStatus(activity, 1);
                Prefs.setAnalyticsEnabled(activity, true);
                // Preferences are saved before logging, so the choice is kept even if logging
                // fails.
                recordConsentGranted();
                activity.finish();
            }
        });


        findViewById(IdResources.manageOptionsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConsentDialog.show(activity, new ConsentDialog.ConsentListener() {
                    @Override
                    public void onChoiceMade(boolean analyticsOn, boolean statisticsOn) {
                        Prefs.setConsentStatus(activity, 1);
                        // Only the second argument is stored; the consent status is set to 1
                        // whichever options were chosen.
                        Prefs.setAnalyticsEnabled(activity, statisticsOn);

                        if (restartAfterConsent) {
                            LicenseChecker.restartApp(activity);
                        } else {
                            activity.finish();
                        }
                    }
                });
            }
        });

        TextView explainTrackView = (TextView) findViewById(IdResources.consentExplainTrackText);
        titleView.setVisibility(View.GONE);
        explainTrackView.setText(StringIds.consentExplainTrack);
    }

    /**
     * Exceptions are caught and printed so a logging failure cannot stop the accept handler from
     * finishing the activity.
     */
    private void recordConsentGranted() {
        try {
            if (!fromSettings) {
                AnalyticsHelper.logEvent(AnalyticsHelper.getAnalytics(activity), "ConsentGranted02");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is honored only when opened from settings; otherwise the user must choose one of
        // the buttons.
        if (fromSettings) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        AnalyticsHelper.getAnalytics(this);
        ActivityUtils.setup(this);

        // The fullscreen flag is set before setContentView so the first layout already uses the
        // whole screen.
        if (Prefs.isFullScreenMode(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(LayoutIds.activityConsentData);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
            actionBar.setDisplayHomeAsUpEnabled(false);

            // The title is picked by the first requirement that applies, in the order consent,
            // opt-out, notice, with the privacy-policy title as the fallback.
            if (PrivacyUtils.requiresConsent(activity)) {
                actionBar.setTitle(StringIds.consentTitle);
            } else if (PrivacyUtils.requiresOptOut(activity)) {
                actionBar.setTitle(StringIds.optOutTitle);
            } else if (PrivacyUtils.requiresNotice(activity)) {
                actionBar.setTitle(StringIds.noticeTitle);
            } else {
                actionBar.setTitle(StringIds.privacyPolicy);
            }
        }

        restartAfterConsent = getIntent().getBooleanExtra("EXTRA_RESTART", false);
        fromSettings = getIntent().getBooleanExtra("EXTRA_FROM_SETTINGS", false);

        setupViews();
    }
}
