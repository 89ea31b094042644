/*
 * Full-screen choice between upgrading and consenting, reported to the caller as the boolean
 * EXTRA_SELECTION (true for upgrade) with RESULT_OK. The title joins two strings around the app
 * name in uppercase, with the name in bold. Back does nothing, so the screen can only be left
 * through one of the two buttons.
 */
package com.obletix.dataprotection;

import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.StringIds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.obletix.ui.ZomboVgmBannerActivity;

import app.analytics2.AnalyticsHelper;

public class ConsentOrProActivity extends ZomboVgmBannerActivity {

    private Activity activity;

    private void setupViews() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        TextView titleView = (TextView) findViewById(IdResources.consentOrProTitle);
        TextView subtitleView = (TextView) findViewById(IdResources.consentOrProSubtitle);

        String upgradePart = getString(StringIds.consentOrProStart);
        String proPart = getString(StringIds.consentOrProEnd);
        // The leading space separates the name from the first part; proPart supplies any space
        // that follows.
        String betweenPart = " " + getString(StringIds.appName).toUpperCase();

        String line = upgradePart + betweenPart + proPart;
        SpannableString spannable = new SpannableString(line);
        // The bold span starts where upgradePart ends and stops where proPart starts, covering the
        // space and name. With an 8-character upgradePart and " APP", it spans 8 to 12.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), upgradePart.length(), line.length() - proPart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(spannable);

        findViewById(IdResources.upgradeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnSelection(true);
            }
        });

        findViewById(IdResources.consentButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnSelection(false);
            }
        });
    }

    /**
     * The result is set before finish so the caller receives it.
     */
    private void returnSelection(boolean upgradeIsPicked) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_SELECTION", upgradeIsPicked);
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        AnalyticsHelper.getAnalytics(this);
        setContentView(LayoutIds.activityConsentOrPro);
        setupViews();
    }

    /**
     * Left empty so back cannot close the screen without a selection.
     */
    @Override
    public void onBackPressed() {
    }
}
